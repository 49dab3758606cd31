/*
 * Robolectric tests drive ProductActivity and the screens it starts (full seller list, properties,
 * comments and gallery) against the ShopServer stub, and also bind single seller rows and sort
 * with the seller comparators directly. The helpers open a product with the same extras a card
 * sends, wait on the page's background loads through waitUntil, pop the last started intent to
 * build the next screen, and read texts out of list rows. Tests share the saved user in
 * StaticClasses, the stub's data (which sends append to) and the static
 * ProductActivity.mMemoryCache. A test that sends something reads the last row of the stub table
 * back as the row it just sent.
 */
package ir.velsania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import RecyclerViews.PrdRecycler;
import RecyclerViews.PropertiesRecycler;
import RecyclerViews.ShopItemsRecycler;
import app.StaticClasses;
import ir.velsania.app.prd.CommentsActivity;
import ir.velsania.app.prd.PropertiesActivity;
import ir.velsania.app.prd.SellerListFullActivity;
import json.tblItem;
import json.tblshopproduct;
import json.tbluser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.ShopServer;

/** The product page and the screens it opens, against the stub's items 101 (3 sellers), 103, 104 and 105. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class ProductTest extends StubTestBase {

    /** Opens a product as a product card does, and waits until its details and sellers are shown. */
    static ProductActivity open(long id) {
        // The PrdName extra is only what the card passes; the first test expects the loaded title
        // in Prd_TxtTitle, so the page shows the fetched name rather than this extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class);
        i.putExtra("PrdId", id);
        i.putExtra("PrdName", "name from the card");
        // setup() runs the activity to the resumed, visible state, but its data arrives later from
        // the stub, so callers must wait before asserting.
        ProductActivity act = Robolectric.buildActivity(ProductActivity.class, i).setup().get();
        // Each part of the page comes from its own request, so the wait covers the title, the
        // sellers list and the comments list together. Waiting on only one of them would let later
        // assertions race the others.
        waitUntil(() -> act.Prd_TxtTitle.length() > 0 && act.TheSellersList != null && act.TheCommentsList != null);
        return act;
    }

    /** Logs in user 1 of the stub's data, as the saved user the app reads at start. */
    static void logIn() {
        // The id must match user 1 in the stub data, because the watch and comment checks read uid
        // 1 back. The pass value is stored exactly as given.
        tbluser u = new tbluser();
        u.id = 1;
        u.fullname = "علی رضایی";
        u.email = "ali@example.com";
        u.pass = "f2b14f68eb995facb3a1c35287b778d5bd785511";
        // Call this before opening a screen: each activity reads the saved user when it starts.
        StaticClasses.SaveUser(u, RuntimeEnvironment.getApplication());
    }

    /** Starts the screen that the activity asked for last. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call returns
        // the next start. The intent is passed unchanged to the new screen, so its extras reach
        // it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The texts of one id in each row of a list, in order. */
    static List<String> column(RecyclerView list, int id) {
        // Only attached children are read, which means the rows laid out in the w400dp-h800dp
        // window. Rows scrolled off screen are not included.
        List<String> out = new ArrayList<>();
        for (int k = 0; k < list.getChildCount(); k++)
            out.add(((TextView) list.getChildAt(k).findViewById(id)).getText().toString());
        return out;
    }

    /** Types a text into the shown CommentDialog and sends it. */
    static void send(String text) {
        // The report dialog and the comment dialog both use the DialogPrdComment ids, so this
        // helper fills either one. The isShowing check makes sure the text goes into the dialog
        // that is actually up.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.DialogPrdComment_TxtComment)).setText(text);
        d.findViewById(R.id.DialogPrdComment_BtnSend).performClick();
    }

    /**
     * ShopServer.start() returns the running stub. The rows come from its live data, so a row the
     * app has just sent shows up at the end.
     */
    static List<JsonObject> stubRows(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : ShopServer.start().data.getAsJsonArray(name)) out.add(e.getAsJsonObject());
        return out;
    }

    @Test
    public void productOpensWithTitlePriceAndSellers() {
        ProductActivity act = open(101);
        assertEquals("گوشی سامسونگ گلکسی A54", act.Prd_TxtTitle.getText().toString());
        assertEquals("Samsung Galaxy A54 128GB", act.Prd_TxtTitle2.getText().toString());
        // The lowest offer is 16,500,000 and the highest is 17,100,000. Both get Persian digits,
        // thousands separators and the unit, and the "to" label is visible because the two differ.
        assertEquals("۱۶,۵۰۰,۰۰۰ تومان", act.Prd_PriceFrom.getText().toString());
        assertEquals("۱۷,۱۰۰,۰۰۰ تومان", act.Prd_PriceTo.getText().toString());
        assertEquals(View.VISIBLE, act.Prd_PriceTopTo.getVisibility());
        assertEquals("فروشندگان (۳ مورد)", act.FragSeller_SellersCount.getText().toString());
        assertEquals(View.GONE, act.FragSellerFakeShimmer.getVisibility());
        RecyclerView sellers = act.FragSeller_SellersRecycler;
        // Rows are bound on a later layout pass, after the list data is set, so the test waits for
        // all three.
        waitUntil(() -> sellers.getChildCount() == 3);
        assertEquals(Arrays.asList("دیجی\u200cکالا نمونه (تهران)", "دیجی\u200cکالا نمونه (تهران)", "موبایل پارس (اصفهان)"),
                column(sellers, R.id.Rc_ShopItem_TxtShopTitle));
        // Row prices carry no unit text, unlike the header range, and the rows run from the
        // cheapest up.
        assertEquals(Arrays.asList("۱۶,۵۰۰,۰۰۰", "۱۶,۸۰۰,۰۰۰", "۱۷,۱۰۰,۰۰۰"), column(sellers, R.id.Rc_ShopItem_TxtPrice));
        // the breadcrumb of its category
        waitUntil(() -> act.FragSeller_Breadcrumb.getChildCount() > 0);
        assertTrue(texts(act.FragSeller_Breadcrumb).contains("گوشی موبایل"));
    }

    @Test
    public void fullSellersListSortsInEachOrder() {
        ProductActivity act = open(101);
        assertEquals(View.VISIBLE, act.FragSeller_BtnShowAll.getVisibility());
        act.FragSeller_BtnShowAll.performClick();
        SellerListFullActivity full = follow(act, SellerListFullActivity.class);
        RecyclerView list = full.findViewById(R.id.SellerList_Recycler);
        TabLayout tabs = full.findViewById(R.id.SellerList_TabLayout);
        // There are three tabs: the default special-offer order, price and rating. The idle lets
        // the first sort and rebind run.
        assertEquals(3, tabs.getTabCount());
        shadowOf(Looper.getMainLooper()).idle();
        // default: the special offer first, then by price, highest first
        assertEquals(Arrays.asList("۱۶,۵۰۰,۰۰۰", "۱۷,۱۰۰,۰۰۰", "۱۶,۸۰۰,۰۰۰"), column(list, R.id.Rc_ShopItem_TxtPrice));
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Tab 1 sorts by price, lowest first.
        assertEquals(Arrays.asList("۱۶,۵۰۰,۰۰۰", "۱۶,۸۰۰,۰۰۰", "۱۷,۱۰۰,۰۰۰"), column(list, R.id.Rc_ShopItem_TxtPrice));
        // by rating: shop 1 (4.7 stars) before shop 2 (2.5), then the higher price first
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("۱۶,۸۰۰,۰۰۰", "۱۶,۵۰۰,۰۰۰", "۱۷,۱۰۰,۰۰۰"), column(list, R.id.Rc_ShopItem_TxtPrice));
        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Going back to tab 0 gives the default order again, so each tab sorts afresh when
        // selected and does not reuse the last order.
        assertEquals(Arrays.asList("۱۶,۵۰۰,۰۰۰", "۱۷,۱۰۰,۰۰۰", "۱۶,۸۰۰,۰۰۰"), column(list, R.id.Rc_ShopItem_TxtPrice));
    }

    @Test
    public void fullPropertiesListShowsEveryRow() {
        ProductActivity act = open(101);
        // 3 groups with 8 properties: the page shows 9 rows, skipping the first group's head
        waitUntil(() -> act.FragPrp_PrpRecycler.getChildCount() == 9);
        // The "no properties" text stays hidden once rows exist.
        assertEquals(View.GONE, act.Prd_TxtNoPrp.getVisibility());
        // Position 0 is a property row, not a head, because the page drops the first group's head.
        // Property names end with a colon.
        assertEquals("ابعاد:", ((TextView) act.FragPrp_PrpRecycler.getChildAt(0).findViewById(R.id.Rc_Prp_PName)).getText().toString());
        act.Prd_TvShowAllProperties.performClick();
        PropertiesActivity all = follow(act, PropertiesActivity.class);
        RecyclerView list = all.findViewById(R.id.PrpFull_Recycler);
        waitUntil(() -> list.getChildCount() > 0);
        // 11 = 3 group heads + 8 properties. Unlike the page, the full screen keeps the first
        // group's head.
        assertEquals(11, list.getAdapter().getItemCount());
        // "<br/>" in a value becomes a new line
        assertTrue(texts(list).containsAll(Arrays.asList("مشخصات کلی", "صفحه نمایش", "Super AMOLED\n۱۲۰ هرتز")));
        // Only the attached rows can be read, so the last positions must be scrolled into view
        // before their texts exist.
        list.scrollToPosition(10);
        waitUntil(() -> texts(list).containsAll(Arrays.asList("باتری و شارژ", "شارژ بی\u200cسیم:", "ندارد")));
        // The title is a fixed prefix followed by the loaded product name.
        assertEquals("مشخصات فنی گوشی سامسونگ گلکسی A54", all.getTitle().toString());
    }

    @Test
    public void commentsListPagesAndALoggedInUsersCommentReachesTheStub() {
        // Item 103 has more than ten comments, so the page fills its ten-row strip.
        ProductActivity act = open(103);
        RecyclerView inline = act.FragComment_CommentsRecycler;
        waitUntil(() -> inline.getChildCount() == 10);
        assertEquals("رضا", ((TextView) inline.getChildAt(0).findViewById(R.id.Rc_Cm_TvUserName)).getText().toString());
        act.Prd_TvShowAllComments.performClick();
        CommentsActivity all = follow(act, CommentsActivity.class);
        RecyclerView list = all.findViewById(R.id.CommentFull_Recycler);
        // the first ten came with the screen; the next page, with the oldest comment, is fetched
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(10);
        waitUntil(() -> texts(list).contains("دوربین بسیار خوبی دارد"));

        // Log in before opening item 101, so the page reads the saved user at start.
        logIn();
        ProductActivity page = open(101);
        // Item 101 has exactly two comments in the stub.
        waitUntil(() -> page.FragComment_CommentsRecycler.getChildCount() == 2);
        // "<br/>" in a comment becomes a new line; a reply names the comment it answers
        assertTrue(texts(page.FragComment_CommentsRecycler).containsAll(Arrays.asList("گوشی خوبی است.\nباتری عالی", "در پاسخ به: مریم")));
        // The card opens the comment dialog. The idle lets it show before send() looks for it.
        page.findViewById(R.id.FragComment_CardNewComment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        send("نظر تازه درباره گلکسی");
        // The page shows Prd_Loading during the send and hides it when the answer arrives, so this
        // waits for the round trip to finish.
        waitUntil(() -> page.Prd_Loading.getVisibility() == View.GONE);
        // The last row of the stub's comments table is the one just sent. The stub field names
        // differ from the app's: commenttext, item and uid.
        JsonObject sent = stubRows("comments").get(stubRows("comments").size() - 1);
        assertEquals("نظر تازه درباره گلکسی", sent.get("commenttext").getAsString());
        assertEquals(101, sent.get("item").getAsLong());
        assertEquals(1, sent.get("uid").getAsLong());
        // After a send, a message dialog replaces the comment dialog. Only its opening words are
        // checked.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.Dialog_ok_text)).getText().toString().startsWith("با تشکر"));
    }

    @Test
    public void newsAndWantedAdRowsOpenTheirLinks() {
        ProductActivity act = open(101);
        // The page has two news rows and at least one wanted-ad row, each loaded by its own
        // request.
        waitUntil(() -> act.FragPrp_PrpOutNews.getChildCount() == 2 && act.FragSeller_NiazRecycler.getChildCount() > 0);
        assertEquals(View.VISIBLE, act.FragPrp_TvOutNews.getVisibility());
        // Intents started during loading are cleared, so the next started intent is the one the
        // click makes.
        shadowOf(act).clearNextStartedActivities();
        // The second news row opens its own link with ACTION_VIEW, in whatever app handles it.
        act.FragPrp_PrpOutNews.getChildAt(1).performClick();
        Intent news = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, news.getAction());
        assertEquals("https://shop.example/news/2", news.getDataString());
        // a wanted ad's path goes after the site's scheme and host
        act.FragSeller_NiazRecycler.getChildAt(0).performClick();
        assertEquals("https://velsania.ir/niaz/1", shadowOf(act).getNextStartedActivity().getDataString());
    }

    @Test
    public void watchHeartTogglesForALoggedInUser() {
        logIn();
        ProductActivity act = open(101);
        ImageView heart = act.findViewById(R.id.ImgLikeStatus);
        // Unwatched is drawn with this gray and watched with red, both as SRC_IN filters on the
        // heart.
        int gray = act.getResources().getColor(R.color.Gray_Text_Lighter);
        // user 1 doesn't watch item 101 at first
        waitUntil(() -> new PorterDuffColorFilter(gray, PorterDuff.Mode.SRC_IN).equals(heart.getColorFilter()));
        // The heart turns red as soon as it is clicked, before the stub answers. The following
        // wait then checks that the stub's watch map records item 101 for user 1.
        act.Prd_BtnLike.performClick();
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), heart.getColorFilter());
        waitUntil(() -> ShopServer.start().watch.get(1L).contains(101L));
        // A second click turns the heart gray again and removes the item from the stub's set.
        act.Prd_BtnLike.performClick();
        assertEquals(new PorterDuffColorFilter(gray, PorterDuff.Mode.SRC_IN), heart.getColorFilter());
        waitUntil(() -> !ShopServer.start().watch.get(1L).contains(101L));
    }

    @Test
    public void loggedOutUserIsSentToLogIn() {
        ProductActivity act = open(101);
        // Without a saved user, the like button starts LoginActivity straight away.
        act.Prd_BtnLike.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // The comment card first shows a question dialog. Only its OK button leads to
        // LoginActivity.
        act.findViewById(R.id.FragComment_CardNewComment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.Dialog_ok_btn_ok).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryOpensAtTheTappedImage() {
        ProductActivity act = open(101);
        ViewPager pager = act.Prd_ViewPager;
        // the main image and two thumbnails
        waitUntil(() -> pager.getAdapter() != null && pager.getWidth() > 0 && pager.getChildCount() >= 2);
        assertEquals(3, pager.getAdapter().getCount());
        View second = null;
        // ViewPager's child order does not follow page order, so page 1 is found as the child
        // whose left edge equals the pager width. Page 0 sits at 0.
        for (int k = 0; k < pager.getChildCount(); k++)
            if (pager.getChildAt(k).getLeft() == pager.getWidth()) second = pager.getChildAt(k);
        assertNotNull(second);
        second.findViewById(R.id.view_slider_image).performClick();
        GalleryActivity gallery = follow(act, GalleryActivity.class);
        ViewPager zoom = gallery.findViewById(R.id.Gallery_ViewPager);
        assertEquals(3, zoom.getAdapter().getCount());
        // The gallery opens at the tapped page, index 1, and holds the same three images.
        assertEquals(1, zoom.getCurrentItem());
        assertEquals("تصاویر محصول: گوشی سامسونگ گلکسی A54", gallery.getTitle().toString());
    }

    @Test
    public void reportOnAnOfferReachesTheStub() {
        ProductActivity act = open(101);
        RecyclerView sellers = act.FragSeller_SellersRecycler;
        waitUntil(() -> sellers.getChildCount() == 3);
        // The first row is the cheapest offer, and the stub stores its id as exitemid 5001.
        sellers.getChildAt(0).findViewById(R.id.Rc_ShopItem_LinearReport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog report = ShadowDialog.getLatestDialog();
        send("قیمت سایت فرق دارد");
        // The report dialog closes only after the stub has answered.
        waitUntil(() -> !report.isShowing());
        JsonObject sent = stubRows("reports").get(stubRows("reports").size() - 1);
        assertEquals(5001, sent.get("exitemid").getAsLong());
        assertEquals("قیمت سایت فرق دارد", sent.get("comment").getAsString());
        // The report's confirmation is a toast, not a message dialog as with comments.
        assertEquals("با تشکر، گزارش شما با موفقیت ثبت شد.", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------ the rules the jobs rest on

    @Test
    public void priceTextsForOneSellerAndForNone() {
        // item 104 has one offer: a single price without the range labels
        ProductActivity one = open(104);
        // With one offer, only the "from" price is shown, and both the range label and the title
        // are hidden.
        assertEquals("۸,۹۰۰,۰۰۰ تومان", one.Prd_PriceFrom.getText().toString());
        assertEquals(View.GONE, one.Prd_PriceTopTo.getVisibility());
        assertEquals(View.GONE, one.Prd_PriceTitle.getVisibility());
        // item 105 has none: shown as unavailable, with no last price
        ProductActivity none = open(105);
        // With no offers, the title text switches to the unavailable message and both prices are
        // hidden.
        assertEquals("موجود نمی باشد", none.Prd_PriceTitle.getText().toString());
        assertEquals(View.VISIBLE, none.Prd_PriceTitle.getVisibility());
        assertEquals(View.GONE, none.Prd_PriceFrom.getVisibility());
        assertEquals(View.GONE, none.Prd_PriceTo.getVisibility());
    }

    /**
     * The builder sets only the fields a seller row reads. Garanty is empty, so any guarantee-line
     * text comes from the lock or invalid flags.
     */
    static tblshopproduct offer(long price, long oldPrice, boolean locked, boolean invalid, double rate) {
        tblshopproduct o = new tblshopproduct();
        o.Shoptitle = "shop";
        o.Shoplocation = "city";
        o.Garanty = "";
        o.Price = price;
        o.pprice = oldPrice;
        o.Islock = locked;
        o.notvalidprice = invalid;
        o.notshopsite = false;
        o.shoprate = rate;
        return o;
    }

    /** Binds one offer into a seller row as the lists do. */
    static View row(Activity act, tblshopproduct o) {
        // The adapter is built as the lists build it. onCreateViewHolder gets a detached
        // FrameLayout as parent, and position 0 is bound without any RecyclerView, so only the
        // binding code runs.
        ShopItemsRecycler a = new ShopItemsRecycler(Collections.singletonList(o), act, R.layout.recycler_shop_items, 1);
        ShopItemsRecycler.DataObjectHolder h = a.onCreateViewHolder(new FrameLayout(act), 0);
        a.onBindViewHolder(h, 0);
        return h.itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void sellerRowPriceDiscountAndWarningTexts() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // 200,000 down to 150,000 toman: 25% off, the old price struck through
        View r = row(act, offer(1500000, 2000000, false, false, 4.66));
        assertEquals("۱۵۰,۰۰۰", text(r, R.id.Rc_ShopItem_TxtPrice));
        assertEquals("۲۰۰,۰۰۰", text(r, R.id.Rc_ShopItem_TxtOldPrice));
        assertEquals("٪۲۵", text(r, R.id.Rc_ShopItem_TxtDiscountPercent));
        assertEquals(View.VISIBLE, r.findViewById(R.id.Rc_ShopItem_CardOffPercent).getVisibility());
        assertEquals("امتیاز: (۴.۷) از ۵", text(r, R.id.Rc_ShopItem_TxtRate));
        assertEquals(View.GONE, r.findViewById(R.id.Rc_ShopItem_TxtGuaranty).getVisibility());
        // a discount under 1% still reads 1%
        assertEquals("٪۱", text(row(act, offer(997000, 1000000, false, false, 0)), R.id.Rc_ShopItem_TxtDiscountPercent));
        // no discount badge when the old price is not higher, nor without a price
        View plain = row(act, offer(1000000, 900000, false, false, 0));
        assertEquals(View.GONE, plain.findViewById(R.id.Rc_ShopItem_CardOffPercent).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.Rc_ShopItem_TxtRate).getVisibility());
        // A zero price leaves the price empty, hides the unit and shows no badge, even though the
        // old price is set.
        View noPrice = row(act, offer(0, 900000, false, false, 0));
        assertEquals("", text(noPrice, R.id.Rc_ShopItem_TxtPrice));
        assertEquals(View.GONE, noPrice.findViewById(R.id.Rc_ShopItem_TxtPriceUnit).getVisibility());
        assertEquals(View.GONE, noPrice.findViewById(R.id.Rc_ShopItem_CardOffPercent).getVisibility());
        // locked wins over an invalid price; both dim the row
        View locked = row(act, offer(1000000, 0, true, true, 0));
        assertEquals("ناموجود", text(locked, R.id.Rc_ShopItem_TxtGuaranty));
        // The whole main layout is dimmed to alpha 0.6.
        assertEquals(0.6f, locked.findViewById(R.id.Rc_ShopItem_LayoutMain).getAlpha(), 0.001);
        assertEquals("قیمت این کالا ممکن است نامعتبر باشد", text(row(act, offer(1000000, 0, false, true, 0)), R.id.Rc_ShopItem_TxtGuaranty));
    }

    /**
     * Only the fields the comparators read are set. Id is there so the sort result can be read
     * back as ids.
     */
    static tblshopproduct seller(long id, long price, long special, double rate, boolean locked) {
        tblshopproduct o = new tblshopproduct();
        o.Id = id;
        o.Price = price;
        o.specialprice = special;
        o.shoprate = rate;
        o.Islock = locked;
        return o;
    }

    /**
     * The offers are sorted in a copy and returned as ids in their final order. Collections.sort
     * is stable, so offers the comparator rates as equal keep their input order.
     */
    static List<Long> sorted(Comparator<tblshopproduct> c, tblshopproduct... sellers) {
        List<tblshopproduct> l = new ArrayList<>(Arrays.asList(sellers));
        Collections.sort(l, c);
        List<Long> ids = new ArrayList<>();
        for (tblshopproduct s : l) ids.add(s.Id);
        return ids;
    }

    @Test
    public void sellerComparatorsPutLockedOffersLastAndBreakTies() {
        tblshopproduct lockedCheap = seller(1, 100, 900, 5, true);
        tblshopproduct a = seller(2, 300, 0, 4, false);
        tblshopproduct b = seller(3, 200, 0, 4, false);
        tblshopproduct special = seller(4, 400, 400, 1, false);
        // Seller 4 has a special price and comes first. 2 (300) and 3 (200) follow by price,
        // highest first. Locked seller 1 is last even though it has a special price of 900.
        assertEquals(Arrays.asList(4L, 2L, 3L, 1L), sorted(new SellerListFullActivity.SpecialCompare(), lockedCheap, a, b, special));
        // By price, lowest first: 3 (200), 2 (300), 4 (400). Locked seller 1 is last despite its
        // price of 100.
        assertEquals(Arrays.asList(3L, 2L, 4L, 1L), sorted(new SellerListFullActivity.PriceCompare(), lockedCheap, a, b, special));
        // equal ratings: the higher price first
        assertEquals(Arrays.asList(2L, 3L, 4L, 1L), sorted(new SellerListFullActivity.StarCompare(), lockedCheap, a, b, special));
    }

    @Test
    public void sliderArrowsMoveOnePageAPress() {
        ProductActivity act = open(101);
        ViewPager pager = act.Prd_ViewPager;
        waitUntil(() -> pager.getAdapter() != null);
        List<Integer> pages = new ArrayList<>();
        // Each arrow press is followed by reading the current page, so the list records where each
        // press lands.
        for (View arrow : Arrays.asList(act.Prd_ImgSlideRight, act.Prd_ImgSlideRight, act.Prd_ImgSlideRight, act.Prd_ImgSlideLeft)) {
            arrow.performClick();
            pages.add(pager.getCurrentItem());
        }
        // 3 pages: on to 1 and 2, round to 0, and back to 2
        assertEquals(Arrays.asList(1, 2, 0, 2), pages);
    }

    /** The running java.util.Timer threads that are not in the set. */
    static Set<Thread> timersSince(Set<Thread> before) {
        // java.util.Timer names its thread "Timer-" plus a number when no name is given. Threads
        // from the snapshot are left out, so only timers started since then count.
        Set<Thread> out = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().startsWith("Timer-") && t.isAlive() && !before.contains(t)) out.add(t);
        return out;
    }

    @Test
    public void reloadReplacesTheSliderTimerAndClosingStopsIt() {
        // The snapshot leaves out timer threads still running from earlier tests.
        Set<Thread> before = timersSince(Collections.emptySet());
        logIn();
        // The controller is kept so the activity can later be paused, stopped and destroyed.
        ActivityController<ProductActivity> c = Robolectric.buildActivity(ProductActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra("PrdId", 104L).putExtra("PrdName", "name from the card")).setup();
        ProductActivity act = c.get();
        waitUntil(() -> act.Prd_ViewPager.getAdapter() != null);
        // The first adapter is kept so a reload can be spotted as a new adapter instance.
        PagerAdapter first = act.Prd_ViewPager.getAdapter();
        // a sent comment's message reloads the product
        act.findViewById(R.id.FragComment_CardNewComment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        send("نظر و بارگذاری دوباره");
        // The OK button only exists once the message dialog has replaced the comment dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.Dialog_ok_btn_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.Dialog_ok_btn_ok).performClick();
        waitUntil(() -> act.Prd_ViewPager.getAdapter() != first);
        // Exactly one new timer runs after the reload, so the reload replaced the slider's timer
        // instead of adding a second one.
        waitUntil(() -> timersSince(before).size() == 1);
        c.pause().stop().destroy();
        // Destroying the activity leaves no slider timer alive.
        waitUntil(() -> timersSince(before).isEmpty());
    }

    @Test
    public void failedCommentSendHidesTheLoadingAndShowsTheDialogAgain() {
        logIn();
        ProductActivity act = open(103);
        waitUntil(() -> act.FragComment_CommentsRecycler.getChildCount() > 0);
        act.Prd_TvShowAllComments.performClick();
        CommentsActivity all = follow(act, CommentsActivity.class);
        // With the comments table removed, the stub fails every call that reads it, so both sends
        // fail.
        ShopTest.without("comments", () -> {
            act.findViewById(R.id.FragComment_CardNewComment).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            send("این نظر نمی رسد");
            // After the failure the comment dialog is shown again, so the user can retry.
            waitUntil(d::isShowing);
            assertEquals(View.GONE, act.Prd_Loading.getVisibility());

            // The full comments screen, opened earlier, has its own send path and its own
            // Cm_Loading, so it is checked the same way.
            all.findViewById(R.id.CommentFull_CardNewComment).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d2 = ShadowDialog.getLatestDialog();
            send("این نظر هم نمی رسد");
            waitUntil(d2::isShowing);
            assertEquals(View.GONE, all.findViewById(R.id.Cm_Loading).getVisibility());
        });
    }

    @Test
    public void withoutASpecialOfferTheListOpensSortedByPrice() {
        // A fresh cache drops entries left by earlier tests. The screen then shows these three
        // offers, so it lists what this key holds. None of them has a special price.
        ProductActivity.mMemoryCache = new LruCache<>(64);
        ProductActivity.mMemoryCache.put(ProductActivity.PrdFullListCacheKey, new Gson().toJson(Arrays.asList(
                offer(3000000, 0, false, false, 4), offer(1000000, 0, false, false, 4), offer(2000000, 0, false, false, 4))));
        SellerListFullActivity full = Robolectric.buildActivity(SellerListFullActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SellerListFullActivity.class).putExtra("PrdId", 101L).putExtra("PrdName", "A54")).setup().get();
        TabLayout tabs = full.findViewById(R.id.SellerList_TabLayout);
        // Without a special offer, the first tab is the price tab.
        assertEquals("قیمت", tabs.getTabAt(0).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // The list opens lowest first: 1,000,000 → 100,000, then 200,000 and 300,000.
        assertEquals(Arrays.asList("۱۰۰,۰۰۰", "۲۰۰,۰۰۰", "۳۰۰,۰۰۰"), column(full.findViewById(R.id.SellerList_Recycler), R.id.Rc_ShopItem_TxtPrice));
    }

    // ------------------------------------------------ recycled rows

    /** Shows placeholders in a list, then its own rows again, as a list does while it loads. */
    static void placeholdersThenRows(RecyclerView list, RecyclerView.Adapter<?> placeholders) {
        // swapAdapter with false keeps the current views, so the placeholder rows' views can be
        // reused when the real adapter comes back. That is the case being checked: a real bind
        // must undo every placeholder setting.
        RecyclerView.Adapter<?> rows = list.getAdapter();
        list.swapAdapter(placeholders, false);
        shadowOf(Looper.getMainLooper()).idle();
        list.swapAdapter(rows, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void realRowsKeepNoPlaceholderLookWhereAPlaceholderWasRecycled() {
        ProductActivity act = open(101);
        RecyclerView sellers = act.FragSeller_SellersRecycler;
        waitUntil(() -> sellers.getChildCount() == 3);
        // The placeholders come from the page's own placeholder list, so their rows have the same
        // layout as the real rows.
        placeholdersThenRows(sellers, act.FragSellerFakeRecycler.getAdapter());
        assertEquals(3, sellers.getChildCount());
        for (int k = 0; k < 3; k++) {
            // A null background and the unit text set again show that the real bind cleared the
            // placeholder look.
            assertNull(sellers.getChildAt(k).findViewById(R.id.Rc_ShopItem_TxtPrice).getBackground());
            assertEquals("تومان", text(sellers.getChildAt(k), R.id.Rc_ShopItem_TxtPriceUnit));
        }
        RecyclerView similar = act.FragSeller_SimilarRecycler;
        waitUntil(() -> similar.getChildCount() > 0);
        // Two items built with true serve as placeholders for the similar-items list.
        placeholdersThenRows(similar, new PrdRecycler(Arrays.asList(new tblItem(true), new tblItem(true)), act, R.layout.recycler_item_similar, 0));
        View card = similar.getChildAt(0);
        assertNull(card.findViewById(R.id.MainIndexNewRecycler_Price).getBackground());
        assertEquals(act.getString(R.string.main_money_unit), text(card, R.id.MainIndexNewRecycler_MoneyUnit));
    }

    @Test
    public void propertyRowReusedForAGroupHeadShowsTheHeadAlone() {
        ProductActivity act = open(101);
        waitUntil(() -> act.FragPrp_PrpRecycler.getChildCount() == 9);
        PropertiesRecycler props = (PropertiesRecycler) act.FragPrp_PrpRecycler.getAdapter();
        // One holder is bound twice, as when a recycled row is reused.
        PropertiesRecycler.DataObjectHolder h = props.onCreateViewHolder(act.FragPrp_PrpRecycler, 0);
        // the first group's "ابعاد", then the second group's head
        props.onBindViewHolder(h, 0);
        props.onBindViewHolder(h, 2);
        // The property name and value from the first bind must leave the row, so only the head's
        // text remains.
        assertEquals(Arrays.asList("صفحه نمایش"), texts(h.itemView));
    }
}
