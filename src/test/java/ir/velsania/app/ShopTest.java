/*
 * Robolectric tests drive ShopDetailActivity and ShopCommentActivity against the ShopServer stub:
 * the shop's details, rating bars, tab scrolling and comment paging, plus sending comments,
 * replies and ratings. The helpers open a screen with ShopId and ShopTitle extras, save a stub
 * user as the logged-in one, copy stub tables under a lock on the stub, fill and send the rating
 * dialog, and poll for a message dialog by its text. The @After method clears the saved user, so
 * each test starts logged out unless it logs in. without() removes a stub table for the length of
 * one step so the calls that read it fail; ProductTest uses it as well.
 */
package ir.velsania.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.StaticClasses;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import json.tbluser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.ShopServer;

/**
 * The shop page and the shop's comments, against the stub. Shop 1 is only read; what is
 * sent goes to shop 2, so the tests hold in any order.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends StubTestBase {

    /**
     * The message dialog shown after a comment is accepted. Its OK button reloads the list.
     */
    static final String THANKS = "با تشکر، نظر شما با موفقیت ارسال گردید و پس از تایید نمایش داده خواهد شد.";

    @After
    public void logOut() {
        // A saved user outlives the activity, so it is cleared here; otherwise the next test would
        // start logged in.
        StaticClasses.ClearSavedUser(RuntimeEnvironment.getApplication());
    }

    static <T extends Activity> T open(Class<T> screen, long shopId) {
        // ShopTitle is a placeholder; the first test expects the loaded shop name as the title.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ShopId", shopId).putExtra("ShopTitle", "فروشگاه");
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** The comments screen of a shop, once its first page has shown. */
    static ShopCommentActivity comments(long shopId) {
        ShopCommentActivity a = open(ShopCommentActivity.class, shopId);
        RecyclerView list = a.findViewById(R.id.ShopCommentFull_Recycler);
        // At least one row means the first page has arrived and been laid out.
        waitUntil(() -> list.getChildCount() > 0);
        return a;
    }

    /** Logs in as LoginActivity does, with the stub's user. */
    static void logIn(long uid) {
        // The id, full name and pass are copied from the stub's user row. If no row has this id,
        // nothing is saved and the user stays logged out.
        for (JsonObject u : stubList("users"))
            if (u.get("id").getAsLong() == uid) {
                tbluser user = new tbluser();
                user.id = uid;
                user.fullname = u.get("fullname").getAsString();
                user.pass = u.get("pass").getAsString();
                StaticClasses.SaveUser(user, RuntimeEnvironment.getApplication());
            }
    }

    static List<JsonObject> stubList(String name) {
        List<JsonObject> l = new ArrayList<>();
        // The rows are copied under the same lock that without() and the email change use, so the
        // copy never sees a table half changed. getAsJsonObject returns the stub's own objects, so
        // changing one changes the stub.
        synchronized (ShopServer.start()) {
            ShopServer.start().data.getAsJsonArray(name).forEach(e -> l.add(e.getAsJsonObject()));
        }
        return l;
    }

    static List<JsonObject> stubComments(long shopId) {
        List<JsonObject> l = new ArrayList<>();
        // Only comments whose shop field matches are kept, in stub order, so the last one is the
        // newest sent.
        for (JsonObject c : stubList("shopcomments")) if (c.get("shop").getAsLong() == shopId) l.add(c);
        return l;
    }

    /** Fills the shop comment dialog and presses send. */
    static void send(Dialog d, int stars, String text) {
        ((RatingBar) d.findViewById(R.id.DialogComment_RatingRate)).setRating(stars);
        ((EditText) d.findViewById(R.id.DialogComment_TxtComment)).setText(text);
        // The rating is set before the text. A rating of 0 is used to check that a send without
        // stars is refused.
        d.findViewById(R.id.DialogComment_BtnSend).performClick();
    }

    /** Waits for the message dialog with this text, and returns it. */
    static Dialog message(String text) {
        // A one-slot array lets the lambda hand the match back.
        Dialog[] found = new Dialog[1];
        waitUntil(() -> {
            // Every poll scans all dialogs shown so far and keeps the last one still showing with
            // this text, since an earlier dialog may have been dismissed.
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the screen's frames for this long: each draws (which moves a smooth scroll on) and tells of scrolls. */
    static void frames(Activity a, int millis) {
        // The decor must be laid out, because Bitmap.createBitmap throws on a zero width or
        // height. Each pass advances the main looper by one 16 ms frame, so 1000 ms makes 63
        // passes (t = 0 … 992).
        View root = a.getWindow().getDecorView();
        Canvas c = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(c);
            ReflectionHelpers.callInstanceMethod(root.getViewTreeObserver(), "dispatchOnScrollChanged");
        }
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void shopOpensFromAProductsSellerWithTitleRowsAndRatingBars() {
        Intent toProduct = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra("PrdId", 101L).putExtra("PrdName", "A54");
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, toProduct).setup().get();
        RecyclerView sellers = product.FragSeller_SellersRecycler;
        waitUntil(() -> sellers.getChildCount() > 0);
        sellers.getChildAt(0).findViewById(R.id.Rc_ShopItem_TxtShopTitle).performClick();
        Intent next = shadowOf(product).getNextStartedActivity();
        // The seller row's shop title opens shop 1 and passes its id as a long ShopId extra.
        assertEquals(1, next.getLongExtra("ShopId", 0));
        ShopDetailActivity a = Robolectric.buildActivity(ShopDetailActivity.class, next).setup().get();
        RecyclerView rows = a.findViewById(R.id.ShopDp_ShopInfoList), bars = a.findViewById(R.id.ShowDp_RatingInfo);
        // The info rows and the five rating bars each come from their own load, so the test waits
        // for both.
        waitUntil(() -> rows.getChildCount() > 0 && bars.getChildCount() == 5);

        // The title and name come from the loaded shop, not the ShopTitle extra.
        assertEquals("دیجی‌کالا نمونه", a.getTitle().toString());
        assertEquals("دیجی‌کالا نمونه", text(a.getWindow().getDecorView(), R.id.ShopDp_TvShopName));
        assertEquals("(۳ نفر)", text(a.getWindow().getDecorView(), R.id.ShopDp_TvRateCount));
        List<String> shown = texts(rows);
        // Info rows go label first and value next, so each value is read one place after its
        // label.
        assertEquals("تهران", shown.get(shown.indexOf("موقعیت") + 1));
        assertEquals("فعال", shown.get(shown.indexOf("وضعیت فروشگاه") + 1));
        // The status row is last, and the active status is colored green.
        TextView status = (TextView) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.Rc_ShowInfo_Text);
        assertEquals(ContextCompat.getColor(a, R.color.Green), status.getCurrentTextColor());
        assertEquals("۰۲۱۱۲۳۴۵۶۷۸", text(a.getWindow().getDecorView(), R.id.ShopDp_TvPhone));
        assertEquals("info@digi.example", text(a.getWindow().getDecorView(), R.id.ShopDp_TvEmail));
        // The phone is shown in Persian digits but dialed as a tel: URI with ASCII digits, through
        // ACTION_DIAL.
        a.findViewById(R.id.ShopDp_TvPhone).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02112345678", dial.getData().toString());

        // The stub's ratings of shop 1 are 5, 4 and 5: rows run from 5 stars down, each bar scaled
        // to the largest count (220dp at 100%).
        String[] counts = {"۲ نفر", "۱ نفر", "۰ نفر", "۰ نفر", "۰ نفر"};
        // Two five-star ratings are the largest count, which gives the full 220. One four-star
        // rating gives 1/2 × 220 = 110, and the empty levels give 0. At Robolectric's default
        // density, one dp is one pixel.
        int[] widths = {220, 110, 0, 0, 0};
        for (int i = 0; i < 5; i++) {
            View bar = bars.getChildAt(i);
            assertEquals(5 - i, (int) ((RatingBar) bar.findViewById(R.id.RatingMore_Rating)).getRating());
            assertEquals(counts[i], text(bar, R.id.RatingMore_TxtCount));
            assertEquals(widths[i], bar.findViewById(R.id.RatingMore_TheRatePercent).getLayoutParams().width);
        }
    }

    @Test
    public void commentStripShowsLatestAndShowAllOpensComments() {
        ShopDetailActivity a = open(ShopDetailActivity.class, 1);
        RecyclerView strip = a.findViewById(R.id.ShopDp_CommentsRecycler);
        waitUntil(() -> strip.getChildCount() > 0);
        // The strip holds as many comments as shop 1 has in the stub.
        assertEquals(stubComments(1).size(), strip.getAdapter().getItemCount());
        assertEquals("قیمت مناسب", text(strip.getChildAt(0), R.id.Rc_ShopCm_TvComment));

        TextView all = a.findViewById(R.id.ShopDp_TvShowAllComments);
        // The show-all link is drawn in red and passes the same ShopId on to the comments screen.
        assertEquals(ContextCompat.getColor(a, R.color.Red), all.getCurrentTextColor());
        all.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ShopCommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getLongExtra("ShopId", 0));
    }

    @Test
    public void commentsPageThenNextPageOnScroll() {
        ShopCommentActivity a = comments(2);
        RecyclerView list = a.findViewById(R.id.ShopCommentFull_Recycler);
        // The first page holds ten comments, and the shimmer is hidden once it has arrived.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.ShopCommentFull_Shimmer1).getVisibility());

        // Scrolling far past the end reaches the last row, which makes the screen fetch the next
        // page.
        list.scrollBy(0, 10000);
        int all = stubComments(2).size();
        waitUntil(() -> list.getAdapter().getItemCount() == all);
        // the oldest comment, on page 2
        assertEquals("پاسخگویی کند بود", a.TheCommentList.get(all - 1).text);
    }

    @Test
    public void newFourStarCommentReachesStubAndShowsAfterReload() {
        logIn(1);
        ShopCommentActivity a = comments(2);
        a.findViewById(R.id.ShopCommentFull_CardNewComment).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // A new comment opens the dialog with its plain title. A reply uses a title that names the
        // comment's author.
        assertEquals("لطفا نظر خود را بنویسید.", text(d.getWindow().getDecorView(), R.id.DialogCommentReport_TvTitle));
        send(d, 4, "خرید خوبی بود");

        Dialog thanks = message(THANKS);
        // The comment dialog is already closed when the thanks dialog shows.
        assertFalse(d.isShowing());
        List<JsonObject> sent = stubComments(2);
        JsonObject last = sent.get(sent.size() - 1);
        assertEquals("خرید خوبی بود", last.get("text").getAsString());
        assertEquals(1, last.get("uid").getAsLong());
        // A reply of 0 marks a top-level comment.
        assertEquals(0, last.get("reply").getAsLong());
        // The rating goes to a separate ratings table, so both the comment row and a matching
        // rating row must exist.
        boolean rated = false;
        for (JsonObject r : stubList("ratings"))
            rated |= r.get("shop").getAsLong() == 2 && r.get("uid").getAsLong() == 1 && r.get("rate").getAsLong() == 4;
        assertTrue(rated);

        // OK on the thanks dialog reloads the list. Newest first, the new comment is row 0, with
        // its stars and the stub user's name.
        thanks.findViewById(R.id.Dialog_ok_btn_ok).performClick();
        RecyclerView list = a.findViewById(R.id.ShopCommentFull_Recycler);
        waitUntil(() -> list.getChildCount() > 0 && text(list.getChildAt(0), R.id.Rc_ShopCm_TvComment).equals("خرید خوبی بود"));
        assertEquals(4, (int) ((RatingBar) list.getChildAt(0).findViewById(R.id.Rc_ShopCm_Rating)).getRating());
        assertEquals("علی رضایی", text(list.getChildAt(0), R.id.Rc_ShopCm_TvUserName));
    }

    @Test
    public void replyReachesStubAndShowsWithTheQuotedComment() {
        logIn(1);
        ShopCommentActivity a = comments(2);
        RecyclerView list = a.findViewById(R.id.ShopCommentFull_Recycler);
        View first = list.getChildAt(0);
        // The replied comment's id, name and text are captured before sending, because the reload
        // replaces the list.
        long repliedId = a.TheCommentList.get(0).commentid;
        String repliedName = a.TheCommentList.get(0).name, repliedText = a.TheCommentList.get(0).text;
        first.findViewById(R.id.Rc_ShopCm_ImgReply).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("ارسال پاسخ به: " + repliedName, text(d.getWindow().getDecorView(), R.id.DialogCommentReport_TvTitle));
        send(d, 5, "ممنون از نظر شما");

        message(THANKS).findViewById(R.id.Dialog_ok_btn_ok).performClick();
        List<JsonObject> sent = stubComments(2);
        // The stub row's reply field holds the id of the comment it answers.
        assertEquals(repliedId, sent.get(sent.size() - 1).get("reply").getAsLong());
        waitUntil(() -> text(list.getChildAt(0), R.id.Rc_ShopCm_TvComment).equals("ممنون از نظر شما"));
        View row = list.getChildAt(0);
        // A reply row shows a quote card with the replied comment's author and text.
        assertEquals(View.VISIBLE, row.findViewById(R.id.Rc_ShopCm_CardHasReply).getVisibility());
        assertEquals("در پاسخ به: " + repliedName, text(row, R.id.Rc_ShopCm_ReplyToName));
        assertEquals(repliedText, text(row, R.id.Rc_ShopCm_ReplyToText));
    }

    @Test
    public void unconfirmedUserIsToldAndNothingIsKept() {
        logIn(2);
        // The count is taken before sending, to prove the refused comment added no row.
        int before = stubComments(2).size();
        ShopCommentActivity a = comments(2);
        a.findViewById(R.id.ShopCommentFull_CardNewComment).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        send(d, 3, "نظر کاربر تایید نشده");

        // An unconfirmed user gets both the message dialog and a toast, and the comment dialog
        // stays open.
        message("جهت ارسال نظرات برای فروشگاه ها، بایستی شماره موبایل و آدرس ایمیل شما تایید شده باشد.");
        waitUntil(() -> "حساب کاربری شما تایید نشده است.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isShowing());
        assertEquals(before, stubComments(2).size());
    }

    @Test
    public void loginPageWhenNobodyIsLoggedIn() {
        ShopCommentActivity a = comments(2);
        a.findViewById(R.id.ShopCommentFull_CardNewComment).performClick();
        // Logged out, the new-comment card shows this message instead of the dialog, and its OK
        // button starts LoginActivity.
        message("برای ثبت نظر خود، باید ابتدا در ایمالز ثبت نام کنید. این کار به آسانی انجام می شود و تنها یک دقیقه زمان نیاز دارد.")
                .findViewById(R.id.Dialog_ok_btn_ok).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ rules they rest on

    @Test
    public void tabScrollsToItsSectionAndTheActiveTabFollowsTheScroll() {
        ShopDetailActivity a = open(ShopDetailActivity.class, 1);
        RecyclerView rows = a.findViewById(R.id.ShopDp_ShopInfoList), tabs = a.findViewById(R.id.ShopDp_RecyclerTAB);
        RecyclerView strip = a.findViewById(R.id.ShopDp_CommentsRecycler);
        // Three tabs, the info rows and the comment strip must all be laid out, or section
        // positions would still move.
        waitUntil(() -> rows.getChildCount() > 0 && tabs.getChildCount() == 3 && strip.getChildCount() > 0);
        ViewGroup scroll = a.findViewById(R.id.ShopDp_NestedScroll);

        // the section's top less 120px, or as far as the page goes
        tabs.getChildAt(1).findViewById(R.id.recycler_PrdTabs_LinearBack).performClick();
        // One second of frames lets the smooth scroll finish before its position is read.
        frames(a, 1000);
        // end is the furthest the NestedScrollView can scroll: the content height less the view
        // height.
        int end = scroll.getChildAt(0).getHeight() - scroll.getHeight();
        // If the call-info section's top is 900 and end is 700, the scroll stops at min(780, 700)
        // = 700.
        assertEquals(Math.min(a.findViewById(R.id.ShopDp_CallInfo).getTop() - 120, end), scroll.getScrollY());
        assertTrue(a.TabItems.get(1).IsActive);

        // The test waits for AllowCheckScroll before scrolling by hand, so the active tab is
        // expected to follow the scroll only once it is set.
        waitUntil(() -> a.AllowCheckScroll);
        scroll.scrollTo(0, 0);
        // One frame dispatches the scroll change, which moves the active tab back to the first
        // section.
        frames(a, 16);
        assertTrue(a.TabItems.get(0).IsActive);
        assertFalse(a.TabItems.get(1).IsActive);
    }

    @Test
    public void repliesAreQuotedInTheFullListOnly() {
        ShopDetailActivity detail = open(ShopDetailActivity.class, 1);
        RecyclerView strip = detail.findViewById(R.id.ShopDp_CommentsRecycler);
        ShopCommentActivity a = comments(1);
        // Both screens show the same comments of shop 1, so row 1 is the same reply in each.
        waitUntil(() -> strip.getChildCount() > 1);
        RecyclerView list = a.findViewById(R.id.ShopCommentFull_Recycler);
        // comment 2 (the seller's) replies to comment 1; newest first, it is the second row
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.Rc_ShopCm_CardHasReply).getVisibility());
        assertEquals(View.GONE, strip.getChildAt(1).findViewById(R.id.Rc_ShopCm_CardHasReply).getVisibility());
    }

    @Test
    public void commentIsNotSentWithoutStarsOrText() {
        logIn(1);
        ShopCommentActivity a = comments(2);
        a.findViewById(R.id.ShopCommentFull_CardNewComment).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Neither send may start a request: the first has no stars, and the second's text is one
        // letter padded with spaces.
        send(d, 0, "بدون ستاره");
        send(d, 3, " x ");
        assertTrue(d.isShowing());
        // The progress bar never showed, so both refusals happen before any call.
        assertEquals(View.GONE, a.findViewById(R.id.ShopCommentFull_ProgressBar).getVisibility());
    }

    @Test
    public void unknownShopHasNoCommentsAndARefusedSendKeepsTheDialog() {
        logIn(1);
        // The stub has no shop 77, so the list is empty and a toast says so.
        ShopCommentActivity a = open(ShopCommentActivity.class, 77);
        waitUntil(() -> "هیچ نظری ثبت نشده است.".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.ShopCommentFull_CardNewComment).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        send(d, 2, "فروشگاه ناشناس");
        // The stub refuses the send for the unknown shop. The error message shows and the dialog
        // stays for another try.
        message("خطایی در ارسال نظرات شما رخ داده است.");
        assertTrue(d.isShowing());
        assertEquals(View.GONE, a.findViewById(R.id.ShopCommentFull_ProgressBar).getVisibility());
    }

    @Test
    public void screensCloseWithoutAShopId() {
        // A ShopId of 0 makes both screens finish at once.
        assertTrue(open(ShopDetailActivity.class, 0).isFinishing());
        assertTrue(open(ShopCommentActivity.class, 0).isFinishing());
    }

    /** Runs the step with the stub's table gone, so that the calls that read it fail (500). */
    static void without(String table, Runnable step) {
        JsonElement t;
        synchronized (ShopServer.start()) {
            // The removed table is kept so it can be put back.
            t = ShopServer.start().data.remove(table);
        }
        try {
            step.run();
        } finally {
            synchronized (ShopServer.start()) {
                ShopServer.start().data.add(table, t);
            }
        }
    }

    @Test
    public void mailAppOpensOnlyWhenTheAddressIsTapped() {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.example";
        mail.activityInfo.name = "mail.example.Compose";
        // A mail app is registered for mailto: SENDTO, so the email tap resolves to a handler.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
        // shop 2, with a plain address for this test
        JsonObject shop = null;
        // This is the stub's own object, so adding the property changes what the screen loads.
        for (JsonObject s : stubList("shops")) if (s.get("id").getAsLong() == 2) shop = s;
        synchronized (ShopServer.start()) {
            shop.addProperty("email", "sales@pars.example");
        }
        try {
            ShopDetailActivity a = open(ShopDetailActivity.class, 2);
            waitUntil(() -> text(a.getWindow().getDecorView(), R.id.ShopDp_TvEmail).length() > 0);
            // Loading the page starts nothing: mail opens only on a tap.
            assertNull(shadowOf(a).getNextStartedActivity());
            a.findViewById(R.id.ShopDp_TvEmail).performClick();
            Intent compose = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, compose.getAction());
            // The address goes in EXTRA_EMAIL as a one-element array.
            assertArrayEquals(new String[]{"sales@pars.example"}, compose.getStringArrayExtra(Intent.EXTRA_EMAIL));
        } finally {
            synchronized (ShopServer.start()) {
                // The address is reset in finally, even if an assertion fails, so later tests load
                // shop 2 as before.
                shop.addProperty("email", "");
            }
        }
    }

    @Test
    public void failedListStopsTheShimmerAndAFailedRateReopensTheDialog() {
        logIn(1);
        ActivityController<ShopCommentActivity> c = Robolectric.buildActivity(ShopCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopCommentActivity.class).putExtra("ShopId", 2L).putExtra("ShopTitle", "فروشگاه"));
        without("shopcomments", () -> {
            c.setup();
            // The shimmer stops even though the list failed.
            waitUntil(() -> c.get().findViewById(R.id.ShopCommentFull_Shimmer1).getVisibility() == View.GONE);
        });
        assertEquals("خطا در دریافت اطلاعات...", ShadowToast.getTextOfLatestToast());

        // the comment is kept, its rate fails: the dialog comes back with the text for another try
        c.get().findViewById(R.id.ShopCommentFull_CardNewComment).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // With only the ratings table removed, the comment is stored and the rating call fails.
        without("ratings", () -> {
            send(d, 4, "امتیاز ارسال نشد");
            // The dialog reappears with the typed text, for another try.
            waitUntil(d::isShowing);
        });
        assertEquals("امتیاز ارسال نشد", ((EditText) d.findViewById(R.id.DialogComment_TxtComment)).getText().toString());
        assertEquals(View.GONE, c.get().findViewById(R.id.ShopCommentFull_ProgressBar).getVisibility());
    }

    @Test
    public void commentsKeepNoPlaceholderGreyWhereAPlaceholderWasRecycled() {
        ShopCommentActivity a = comments(2);
        RecyclerView list = a.findViewById(R.id.ShopCommentFull_Recycler);
        // The shop's own placeholder list supplies the placeholder rows, so their views match the
        // real comment rows.
        ProductTest.placeholdersThenRows(list, a.ShopCommentFull_FakeRecycler.getAdapter());
        assertTrue(list.getChildCount() > 0);
        for (int k = 0; k < list.getChildCount(); k++)
            assertNull(list.getChildAt(k).findViewById(R.id.Rc_ShopCm_TvComment).getBackground());
    }
}
