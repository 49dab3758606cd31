/*
 * Robolectric tests that drive the visitor's and the shop owner's chat screens against the stub
 * chat server, with each side checking what the other shows. Helpers save a logged-in user through
 * StaticClasses.SaveUser, build screens with a "ShopId" extra, follow the intent a screen started,
 * and read rows back out of RecyclerViews. Asynchronous results are awaited with waitUntil from
 * the base class. pair() sets the shared fields user and admin, so only the tests that call it may
 * use them; it has to save the owner only after the visitor's screen is open.
 */
package ir.velsania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import app.StaticClasses;
import ir.velsania.app.ui.chat.ChatAdminActivity;
import ir.velsania.app.ui.chat.ChatListAdminActivity;
import ir.velsania.app.ui.chat.ChatUserActivity;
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

import stub.ChatServer;
import stub.ShopServer;

/**
 * Chats between a visitor and a shop's admin, over the stub's chat server. Shop 1 (owned by
 * user 1) takes chats, shop 2 doesn't; the stub's data holds two older chats of shop 1, one of them
 * Sara's (user 2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class ChatTest extends StubTestBase {
    /**
     * Display name of shop 1: logIn puts it on user 1, and the tests compare the chat title and
     * the side-menu entry against it.
     */
    static final String SHOP1 = "دیجی\u200cکالا نمونه";

    /**
     * Set by pair() to the visitor's and the owner's screens of the same chat; they stay null in
     * tests that don't call it.
     */
    ChatUserActivity user;
    ChatAdminActivity admin;

    /**
     * Tests call this each time they read the server's uploads or followers, rather than keeping a
     * reference.
     */
    static ChatServer chatServer() {
        return ChatServer.start(ShopServer.start());
    }

    /**
     * Screens opened after this act for the saved user.
     */
    static void logIn(long id, String name, String email, String mobile, String pass) {
        tbluser u = new tbluser();
        u.id = id;
        u.fullname = name;
        u.email = email;
        u.mobile = mobile;
        u.pass = pass;
        // Only id 1 gets shop "1" and its name, which makes that user the owner of shop 1; any
        // other id owns no shop.
        if (id == 1) {
            u.shopsId = "1";
            u.shopsName = SHOP1;
        }
        StaticClasses.SaveUser(u, RuntimeEnvironment.getApplication());
    }

    static void logInOwner() {
        logIn(1, "علی رضایی", "ali@example.com", "09121234567", "f2b14f68eb995facb3a1c35287b778d5bd785511");
    }

    /**
     * Builds the activity through setup(), i.e. create, start, resume and visible; the id goes in
     * as a long under "ShopId".
     */
    static <T extends Activity> T screen(Class<T> type, long shopId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        i.putExtra("ShopId", shopId);
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /**
     * Replays the intent the screen last started, so its extras reach the new activity; a started
     * activity of another class fails the assertion.
     */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static ChatUserActivity loaded(ChatUserActivity u) {
        // Finishing also ends the wait, so a screen that refuses the chat and closes doesn't hang
        // the test.
        waitUntil(() -> u.isFinishing() || u.findViewById(R.id.ChatUser_RelativeLoading).getVisibility() == View.GONE);
        return u;
    }

    /**
     * Opens product 101 and waits until a known seller row has been bound, so the rows' chat
     * buttons can be read; row 0 is the seller whose chat the tests open with shop 1.
     */
    static RecyclerView sellersOf101() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class);
        i.putExtra("PrdId", 101L);
        i.putExtra("PrdName", "گوشی سامسونگ گلکسی A54");
        ProductActivity p = Robolectric.buildActivity(ProductActivity.class, i).setup().get();
        RecyclerView sellers = p.findViewById(R.id.FragSeller_SellersRecycler);
        waitUntil(() -> texts(sellers).contains("موبایل پارس (اصفهان)"));
        return sellers;
    }

    static void say(Activity a, int edit, int send, String text) {
        ((EditText) a.findViewById(edit)).setText(text);
        a.findViewById(send).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<String> column(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int k = 0; k < list.getChildCount(); k++)
            out.add(((TextView) list.getChildAt(k).findViewById(id)).getText().toString());
        return out;
    }

    /** Whether the bubble of a message shows the "seen" tick. */
    static boolean seen(RecyclerView list, String message) {
        // The first row whose text equals the message decides; it yields false if no shown row has
        // that text.
        for (int k = 0; k < list.getChildCount(); k++) {
            View row = list.getChildAt(k);
            if (((TextView) row.findViewById(R.id.lv_chat_TvText)).getText().toString().equals(message)) {
                // Index 2 of the compound drawables is the one at the end of the time label, where
                // the tick sits.
                Drawable tick = ((TextView) row.findViewById(R.id.lv_chat_TvTime)).getCompoundDrawables()[2];
                // The drawable is matched by the resource it was inflated from, so a missing or
                // different tick counts as not seen.
                return tick != null && shadowOf(tick).getCreatedFromResId() == R.drawable.chat_seen;
            }
        }
        return false;
    }

    /**
     * Waits for at least one row, so a shop with no chats would time out here instead of returning
     * an empty list.
     */
    static RecyclerView adminRows(long shopId) {
        ChatListAdminActivity list = screen(ChatListAdminActivity.class, shopId);
        RecyclerView rows = list.findViewById(R.id.ChatLstAdmin_Recycler);
        waitUntil(() -> rows.isShown() && rows.getChildCount() > 0);
        return rows;
    }

    /**
     * A visitor writes to shop 1 from the chat button of a seller row of product 101; the shop's
     * owner then opens that chat, the newest, from his list of the shop's chats.
     */
    void pair(String first) {
        RecyclerView sellers = sellersOf101();
        // The visitor taps the chat button of the first seller row, which leads to the visitor's
        // chat screen of shop 1.
        sellers.getChildAt(0).findViewById(R.id.Rc_ShopItem_Chat).performClick();
        user = loaded(follow((Activity) sellers.getContext(), ChatUserActivity.class));
        say(user, R.id.ChatUser_TxtText, R.id.ChatUser_BtnSend, first);
        RecyclerView userList = user.findViewById(R.id.ChatUser_ChatRecycler);
        waitUntil(() -> texts(userList).contains(first));
        // Nobody has the chat open yet, so the first message must still lack the tick.
        assertFalse(seen(userList, first));

        // The owner is saved only after the visitor's screen is up; the admin list and chat opened
        // below act for user 1.
        logInOwner();
        RecyclerView rows = adminRows(1);
        // Row 0 is expected to be the newest chat, the one just started.
        assertTrue(texts(rows.getChildAt(0)).contains(first));
        rows.getChildAt(0).performClick();
        admin = follow((Activity) rows.getContext(), ChatAdminActivity.class);
        RecyclerView adminList = admin.findViewById(R.id.ChatAdmin_ChatRecycler);
        // the admin has the chat open: the message is seen on the visitor's side
        waitUntil(() -> texts(adminList).contains(first) && seen(userList, first));
    }

    @Test
    public void visitorsMessageReachesTheAdminsOpenChatAndEachMessageShowsOnBothSides() {
        pair("سلام، A54 سفید هم دارید؟");
        // The header shows the shop's name and, as subtitle, its opening hours.
        assertEquals(SHOP1, text(user, R.id.ChatUser_TvTitle));
        assertEquals("شنبه تا پنجشنبه ۹ تا ۲۱", text(user, R.id.ChatUser_TvSubTitle));
        RecyclerView userList = user.findViewById(R.id.ChatUser_ChatRecycler), adminList = admin.findViewById(R.id.ChatAdmin_ChatRecycler);

        say(user, R.id.ChatUser_TxtText, R.id.ChatUser_BtnSend, "قیمت نهایی چند است؟");
        waitUntil(() -> texts(adminList).contains("قیمت نهایی چند است؟") && seen(userList, "قیمت نهایی چند است؟"));
        // The visitor's input is emptied after sending.
        assertEquals("", text(user, R.id.ChatUser_TxtText));

        say(admin, R.id.ChatAdmin_TxtText, R.id.ChatAdmin_BtnSend, "بله، ۱۶٫۸ میلیون تومان");
        waitUntil(() -> texts(userList).contains("بله، ۱۶٫۸ میلیون تومان") && seen(adminList, "بله، ۱۶٫۸ میلیون تومان"));
        // the admin's input empties once its message has come back
        assertEquals("", text(admin, R.id.ChatAdmin_TxtText));
        // The admin's list holds the messages oldest first, both sides' messages interleaved in
        // sending order.
        assertEquals(List.of("سلام، A54 سفید هم دارید؟", "قیمت نهایی چند است؟", "بله، ۱۶٫۸ میلیون تومان"),
                column(adminList, R.id.lv_chat_TvText));
    }

    @Test
    public void pickedPictureIsCroppedUploadedAndShownAsAnImageMessage() throws Exception {
        ChatUserActivity u = loaded(screen(ChatUserActivity.class, 1));
        u.findViewById(R.id.ChatUser_BtnAttach).performClick();
        // The attach button starts the crop screen for a result; the test builds that screen
        // itself from the same intent.
        Intent crop = shadowOf(u).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        Intent pick = shadowOf(cropper).getNextStartedActivityForResult().intent;
        // The cropper in turn asks for a picture to pick, answered below with a file written to
        // the cache.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // the gallery gives a 1200 x 800 photo
        File photo = new File(u.getCacheDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(1200, 800, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The crop button is the third child of the crop screen's root view; the label check
        // guards against picking the wrong child.
        ViewGroup page = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        Button cut = (Button) page.getChildAt(2);
        assertEquals("انتخاب", cut.getText().toString());
        cut.performClick();
        assertTrue(cropper.isFinishing());
        // Hands the cropper's result code and data back to the chat screen as if the crop screen
        // had returned.
        shadowOf(u).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        RecyclerView list = u.findViewById(R.id.ChatUser_ChatRecycler);
        waitUntil(() -> list.getChildCount() > 0
                && list.getChildAt(list.getChildCount() - 1).findViewById(R.id.lv_chat_CardImage).getVisibility() == View.VISIBLE);
        // the stub keeps the middle square of the photo
        String path = "uploads/" + chatServer().uploads.size() + ".jpg";
        BufferedImage kept = ImageIO.read(new ByteArrayInputStream(chatServer().uploads.get(path)));
        assertEquals(800, kept.getWidth());
        assertEquals(800, kept.getHeight());
        // tapping the picture opens it full size
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.lv_chat_ImgImage).performClick();
        Intent zoom = shadowOf(u).getNextStartedActivity();
        assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
        // The full-size screen gets the server's base address followed by the upload's path under
        // "URL".
        assertEquals("https://chat.shop.example/" + path, zoom.getStringExtra("URL"));
    }

    @Test
    public void typingShowsOnTheOtherSide() {
        pair("این لپ‌تاپ گارانتی دارد؟");
        EditText answer = admin.findViewById(R.id.ChatAdmin_TxtText), question = user.findViewById(R.id.ChatUser_TxtText);
        // one notice a second at most goes out while someone keeps typing
        waitUntil(() -> {
            // Each poll types one more letter, so typing goes on until the other side's subtitle
            // shows the notice.
            answer.append("ب");
            return text(user, R.id.ChatUser_TvSubTitle).equals("پاسخگو در حال تایپ...");
        });
        waitUntil(() -> {
            question.append("ب");
            return text(admin, R.id.ChatAdmin_TvSubTitle).equals("کاربر در حال تایپ...");
        });
    }

    @Test
    public void adminClosesTheChatAndTheVisitorsScreenEnds() {
        pair("تخفیف هم می‌دهید؟");
        // The delete item of the admin's menu ends the chat for both screens.
        shadowOf(admin).clickMenuItem(R.id.mnu_chat_admin_delete);
        waitUntil(() -> admin.isFinishing() && user.isFinishing());
        assertEquals("گفتگو به پایان رسید.", ShadowToast.getTextOfLatestToast());
        // the chat is gone from the shop's list, and the visitor's next visit starts anew
        assertFalse(texts(adminRows(1)).contains("تخفیف هم می‌دهید؟"));
        ChatUserActivity again = loaded(screen(ChatUserActivity.class, 1));
        assertFalse(texts(again.findViewById(R.id.ChatUser_ChatRecycler)).contains("تخفیف هم می‌دهید؟"));
    }

    @Test
    public void newMessageMovesItsChatToTheTopOfTheAdminsListOpenedFromTheSideMenu() {
        logInOwner();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.Main_TopUserIcon).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        RecyclerView entries = menu.findViewById(R.id.SideRecycle);
        waitUntil(() -> texts(entries).contains("چت آنلاین " + SHOP1));
        // Follower count of shop 1 before its chat list opens; the wait below sees the list
        // register as a follower.
        int followers = chatServer().followers(1);
        for (int k = 0; k < entries.getChildCount(); k++)
            if (texts(entries.getChildAt(k)).contains("چت آنلاین " + SHOP1)) entries.getChildAt(k).findViewById(R.id.RcSide_ClickArea).performClick();
        ChatListAdminActivity list = follow(main, ChatListAdminActivity.class);
        RecyclerView rows = list.findViewById(R.id.ChatLstAdmin_Recycler);
        // Waiting for both the older chats and the new follower makes sure Sara's message below
        // reaches the open list as a live update.
        waitUntil(() -> rows.getChildCount() > 1 && chatServer().followers(1) > followers);
        // Before her new message, Sara's chat is not at the top.
        assertNotEquals("سارا محمدی", column(rows, R.id.rc_ChatList_Username).get(0));

        // Sara, logged in, writes again in her chat with the shop
        logIn(2, "سارا محمدی", "sara@example.com", "09351234567", "ab2bf873e7a77f787d5c8b53d196c659cd146497");
        ChatUserActivity sara = loaded(screen(ChatUserActivity.class, 1));
        RecyclerView saraList = sara.findViewById(R.id.ChatUser_ChatRecycler);
        // Her screen loads her older chat with the shop, including the shop's earlier reply.
        assertTrue(texts(saraList).contains("بله، با پست."));
        say(sara, R.id.ChatUser_TxtText, R.id.ChatUser_BtnSend, "کی به دستم می‌رسد؟");
        waitUntil(() -> column(rows, R.id.rc_ChatList_Username).get(0).equals("سارا محمدی"));
        // The moved row shows the new-message label instead of the message text.
        assertEquals("پیام جدید", column(rows, R.id.rc_ChatList_LastMessage).get(0));
        // The chat moves to the top rather than being added a second time.
        assertEquals(1, Collections.frequency(column(rows, R.id.rc_ChatList_Username), "سارا محمدی"));
    }

    @Test
    public void onlyTheShopsOwnerWithHisPasswordSeesItsChats() {
        logInOwner();
        // User 1 owns shop 1, not shop 2, so the server refuses and the list stays empty.
        ChatListAdminActivity other = screen(ChatListAdminActivity.class, 2);
        waitUntil(() -> "شما مدیر این فروشگاه نیستید.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) other.findViewById(R.id.ChatLstAdmin_Recycler)).getAdapter().getItemCount());
        // The in-memory user gets a wrong password, so even shop 1's list is refused with a
        // request to log in again.
        StaticClasses.TheUser.pass = "0000";
        screen(ChatListAdminActivity.class, 1);
        waitUntil(() -> "لطفا دوباره وارد شوید.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shopThatTakesNoChatsHasNoChatButtonAndRefusesAChat() {
        RecyclerView sellers = sellersOf101();
        // The third seller row is shop 2, which takes no chats, so only its chat button is hidden.
        assertEquals(List.of(View.VISIBLE, View.VISIBLE, View.GONE), List.of(
                sellers.getChildAt(0).findViewById(R.id.Rc_ShopItem_Chat).getVisibility(),
                sellers.getChildAt(1).findViewById(R.id.Rc_ShopItem_Chat).getVisibility(),
                sellers.getChildAt(2).findViewById(R.id.Rc_ShopItem_Chat).getVisibility()));
        ChatUserActivity u = loaded(screen(ChatUserActivity.class, 2));
        // Opened directly, shop 2's chat screen closes itself with a toast.
        assertTrue(u.isFinishing());
        assertEquals("این فروشگاه گفتگوی آنلاین ندارد.", ShadowToast.getTextOfLatestToast());
    }

    /** Whether the chat server holds a message with the text. */
    static boolean stored(String text) {
        // Reads the stub's chat data under the shop server's lock, so it doesn't interleave with
        // code that holds the same lock.
        synchronized (ShopServer.start()) {
            return ShopServer.start().data.getAsJsonArray("chats").toString().contains(text);
        }
    }

    @Test
    public void visitorsMessageThatComesBackBeforeTheChatHasLoadedShowsOnceItHas() throws Exception {
        String mine = "سلام، این گوشی دو سیم کارت است؟";
        // The screen is only created here, not started, so it has not finished loading the chat
        // when the message goes out.
        ActivityController<ChatUserActivity> c = Robolectric.buildActivity(ChatUserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatUserActivity.class).putExtra("ShopId", 1L));
        ChatUserActivity u = c.create().get();
        say(u, R.id.ChatUser_TxtText, R.id.ChatUser_BtnSend, mine);
        // the message is stored and its echo on its way before the screen handles any reply
        long end = System.currentTimeMillis() + 20000;
        while (!stored(mine) && System.currentTimeMillis() < end) Thread.sleep(10);
        Thread.sleep(500);
        // Only now does the screen start, resume and finish loading.
        loaded(c.start().resume().visible().get());
        RecyclerView list = u.findViewById(R.id.ChatUser_ChatRecycler);
        waitUntil(() -> column(list, R.id.lv_chat_TvText).contains(mine));
        // The early echo must show exactly once: neither lost while loading nor duplicated by the
        // loaded history.
        assertEquals(1, Collections.frequency(column(list, R.id.lv_chat_TvText), mine));
    }
}
