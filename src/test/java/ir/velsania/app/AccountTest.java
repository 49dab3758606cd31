/*
 * Robolectric tests that drive the account screens (login, the Google sign-in return link,
 * registration, forgotten password), log-off and session recheck, push registration and pushed
 * messages, the side menu and the user panel, the about page, the recently-seen list and the
 * offline screen. They run against ShopServer, whose data, codes, captchas, pushes and seen maps
 * are seeded and read directly. Users go straight into the server's "users" array with a hashed
 * password, and a login is imitated by saving the user as the app does. Outcomes that need the
 * server are polled with waitUntil; the ones that happen on the click itself are asserted at once.
 */
package ir.velsania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import app.StaticClasses;
import ir.velsania.app.ui.user.Fragment_User;
import json.tbluser;
import stub.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Account screens, push registration, the side menu's entries, about, user lists, offline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class AccountTest extends StubTestBase {

    /**
     * Each stubUser or registration takes a new value from this counter, so the ids and the
     * e-mails built from them do not repeat within a run.
     */
    static final AtomicLong NEXT_ID = new AtomicLong(9000);

    /** A user added to the stub's data, with the password given, as the app saves it after a login. */
    static tbluser stubUser(String password) {
        tbluser u = new tbluser();
        u.id = NEXT_ID.incrementAndGet();
        u.fullname = "کاربر آزمایشی";
        u.email = "user" + u.id + "@example.com";
        // Hashed the way the app stores a password after a login, so the saved user matches what
        // the server holds.
        u.pass = StaticClasses.GenerateHash_SHA1(password);
        // Added to the "users" array that ShopServer checks logins against.
        ShopServer.start().data.getAsJsonArray("users").add(new Gson().toJsonTree(u));
        return u;
    }

    static void login(tbluser u) {
        // Skips the login screen and stores the user the way a real login would.
        StaticClasses.SaveUser(u, RuntimeEnvironment.getApplication());
    }

    static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    static void click(Activity act, int id) {
        act.findViewById(id).performClick();
    }

    /**
     * Pops the next started intent and gives its class name, or "action data" for an implicit
     * intent, or null when nothing was started; each call consumes one intent.
     */
    static String started(Activity act) {
        Intent i = shadowOf(act).getNextStartedActivity();
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getData();
    }

    static void toast(String text) {
        // Waits until the latest toast text equals the given text exactly.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the side-menu row titled title. */
    static void tapRow(RecyclerView menu, String title) {
        // Only rows that the RecyclerView has attached as children are searched.
        MainTest.rows(menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.RcSide_Title)).getText().toString())) {
                row.findViewById(R.id.RcSide_ClickArea).performClick();
                return;
            }
        }
        // Fails the test when no attached row has the title.
        throw new AssertionError("no row " + title);
    }

    static RecyclerView openSideMenu(MainActivity act) {
        click(act, R.id.Main_TopUserIcon);
        // The side menu is the latest dialog; its RecyclerView is looked up there.
        return ShadowDialog.getLatestDialog().findViewById(R.id.SideRecycle);
    }

    @Test
    public void loginWithWrongThenRightPassword() {
        tbluser u = stubUser("secret12");
        LoginActivity act = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("redirecttouserpanel", 1)).setup().get();

        // Too short: refused before asking the server.
        type(act, R.id.Login_TxtEmail, "ab");
        type(act, R.id.Login_TxtPassword, "123");
        click(act, R.id.Login_BtnLogin);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("اطلاعات وارد شده صحیح نمی باشد."));
        // The loading view stays hidden, which shows that no request was sent for the too-short
        // input.
        assertEquals(View.GONE, act.findViewById(R.id.Login_Loading).getVisibility());

        type(act, R.id.Login_TxtEmail, u.email);
        // A valid-looking but wrong password reaches the server; the screen stays open and no user
        // is saved.
        type(act, R.id.Login_TxtPassword, "secret13");
        click(act, R.id.Login_BtnLogin);
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("اطلاعات وارد شده صحیح نمی باشد در صورتی"));
        assertFalse(act.isFinishing());
        assertEquals(0, StaticClasses.TheUser.id);

        // The spaces around the right password are expected to be trimmed before hashing, so this
        // login succeeds.
        type(act, R.id.Login_TxtPassword, " secret12 ");
        click(act, R.id.Login_BtnLogin);
        waitUntil(act::isFinishing);
        assertEquals(u.id, StaticClasses.TheUser.id);
        assertEquals(u.email, StaticClasses.GetCurrentUser(act).email);
        // The saved user keeps the same hash that was put into the server.
        assertEquals(u.pass, StaticClasses.GetCurrentUser(act).pass);
        assertEquals(MainActivity.class.getName(), started(act));
    }

    @Test
    public void googleSignInPageAndItsReturnLink() throws Exception {
        tbluser u = stubUser("secret12");
        LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(act, R.id.Login_CvGoogleLogin);
        // The sign-in page opens as a VIEW intent in the browser, not inside the app.
        assertEquals("android.intent.action.VIEW https://velsania.ir/googleauth.aspx?fromapp=1", started(act));

        // The page (the stub's stand-in) sends a known user back to the app's return link.
        HttpURLConnection c = (HttpURLConnection) new URL("https://velsania.ir/googleauth.aspx?fromapp=1&email="
                + URLEncoder.encode(u.email, "UTF-8") + "&pass=secret12").openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getHeaderField("Location")));
        // Resolving the link shows that the manifest routes the return link to LoginActivity.
        assertEquals(LoginActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);

        // Opened with that link, LoginActivity logs the user in, starts MainActivity and finishes.
        LoginActivity back = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        waitUntil(back::isFinishing);
        assertEquals(u.id, StaticClasses.TheUser.id);
        assertEquals(MainActivity.class.getName(), started(back));
    }

    @Test
    public void aReturnLinkWithoutAUserLeavesTheLoginForm() {
        // A return link without user parameters must not close the screen; the password field
        // shows that the form is still there.
        LoginActivity act = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("velsania://login"))).setup().get();
        assertFalse(act.isFinishing());
        assertTrue(act.findViewById(R.id.Login_TxtPassword).isShown());
    }

    /** The keyboard gets a text field for the registration's e-mail and for shown passwords. */
    @Test
    public void registrationFieldsKeepATextKeyboard() {
        RegisterActivity act = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(act, R.id.cvregisterbyemail);
        assertEquals(InputType.TYPE_CLASS_TEXT, keyboardClass(act.findViewById(R.id.Reg_TxtEmailMobile)));
        click(act, R.id.Reg_ChkShowPassword);
        assertEquals(InputType.TYPE_CLASS_TEXT, keyboardClass(act.findViewById(R.id.Reg_TxtPassword)));
        assertEquals(InputType.TYPE_CLASS_TEXT, keyboardClass(act.findViewById(R.id.Reg_TxtPassword2)));
    }

    /**
     * Asks the field which input type it would give a keyboard and keeps only the class bits
     * (text, number, phone, datetime).
     */
    static int keyboardClass(View field) {
        EditorInfo info = new EditorInfo();
        field.onCreateInputConnection(info);
        // Example: TYPE_CLASS_TEXT combined with the e-mail variation masks down to
        // TYPE_CLASS_TEXT.
        return info.inputType & InputType.TYPE_MASK_CLASS;
    }

    @Test
    public void registrationThroughItsFourSteps() {
        RegisterActivity act = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("redirecttouserpanel", true)).setup().get();
        assertTrue(act.findViewById(R.id.llstep1).isShown());
        assertFalse(act.findViewById(R.id.llstep2).isShown());

        click(act, R.id.cvregisterbyemail);
        assertTrue(act.findViewById(R.id.llstep2).isShown());
        String email = "new" + NEXT_ID.incrementAndGet() + "@example.com";
        type(act, R.id.Reg_TxtEmailMobile, email);
        click(act, R.id.Reg_BtnRegisterStep2);
        // Step 2 sends the address to the server, so step 3 appears only after its reply.
        waitUntil(() -> act.findViewById(R.id.llstep3).isShown());

        // The confirmation code the server stored for this address.
        String code = ShopServer.start().codes.get(email);
        // Whichever of the two fixed codes differs from the real one is typed, so this attempt is
        // always wrong.
        type(act, R.id.Reg_TxtConfirmCode, code.equals("11111") ? "22222" : "11111");
        click(act, R.id.Reg_BtnRegisterStep3);
        toast("کد تایید وارد شده صحیح نیست");
        assertTrue(act.findViewById(R.id.llstep3).isShown());
        type(act, R.id.Reg_TxtConfirmCode, code);
        click(act, R.id.Reg_BtnRegisterStep3);
        waitUntil(() -> act.findViewById(R.id.llstep4).isShown());

        type(act, R.id.Reg_TxtFullName, "مریم احمدی");
        type(act, R.id.Reg_TxtPassword, "secret12");
        type(act, R.id.Reg_TxtPassword2, "secret21");
        click(act, R.id.Reg_BtnRegisterStep4);
        // Mismatched passwords set an error on the repeat field before anything is sent.
        assertNotNull(((EditText) act.findViewById(R.id.Reg_TxtPassword2)).getError());
        type(act, R.id.Reg_TxtPassword2, "secret12");
        click(act, R.id.Reg_BtnRegisterStep4);
        // Step 4 registers, then logs in.
        waitUntil(act::isFinishing);
        assertTrue(StaticClasses.TheUser.id > 0);
        assertEquals(email, StaticClasses.GetCurrentUser(act).email);
        assertEquals("مریم احمدی", StaticClasses.TheUser.fullname);
    }

    @Test
    public void forgottenPasswordWithWrongAndRightCaptcha() {
        tbluser u = stubUser("secret12");
        ForgotPassActivity act = Robolectric.buildActivity(ForgotPassActivity.class).setup().get();
        ImageView captcha = act.findViewById(R.id.Forgot_ImgCaptcha);
        waitUntil(() -> captcha.getDrawable() != null);
        // Waiting for the image first makes sure the captcha for this device id was requested, so
        // its answer is in the server's map.
        String answer = ShopServer.start().captchas.get(StaticClasses.GetAndroidId(act));

        type(act, R.id.Forgot_TxtEmail, u.email);
        // Appending a digit makes the answer wrong.
        type(act, R.id.Forgot_TxtCaptcha, answer + "1");
        click(act, R.id.Forgot_BtnSend);
        toast("کد وارد شده اشتباه است.");

        // The right captcha with an unknown address gets the not-registered toast; the test relies
        // on the same answer being accepted again on the next attempt.
        type(act, R.id.Forgot_TxtEmail, "nobody@example.com");
        type(act, R.id.Forgot_TxtCaptcha, answer);
        click(act, R.id.Forgot_BtnSend);
        toast("ایمیل یا شماره وارد شده ثبت نشده است.");
        assertFalse(act.isFinishing());

        type(act, R.id.Forgot_TxtEmail, u.email);
        click(act, R.id.Forgot_BtnSend);
        toast("رمز ورود برای شما ارسال گردید.");
        assertTrue(act.isFinishing());
        // A successful request leaves a code stored under the address.
        assertNotNull(ShopServer.start().codes.get(u.email));
        // The address stays out of the analytics hits.
        for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("Analytics")) assertFalse(hit.msg, hit.msg.contains(u.email));
    }

    @Test
    public void logOffFromTheSideMenuAfterLoggingIn() {
        // The controller is kept so that the activity can be paused and resumed later.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity act = c.get();
        tapRow(openSideMenu(act), "ورود و ثبت نام");
        assertEquals(LoginActivity.class.getName(), started(act));
        // Logged in there, then back here.
        login(stubUser("secret12"));
        c.pause().resume();

        tapRow(openSideMenu(act), "خروج از حساب");
        // Logging off first asks for confirmation in an alert dialog.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("آیا میخواهید از حساب کاربری خود خارج شوید؟ ", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper after the click, before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, StaticClasses.TheUser.id);
        assertEquals(0, StaticClasses.GetCurrentUser(act).id);
        Intent again = shadowOf(act).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        // MainActivity restarts with CLEAR_TOP, and the current instance finishes.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(act.isFinishing());
    }

    @Test
    public void recheckLogsOffAUserTheStubDropped() {
        tbluser u = stubUser("secret12");
        // The saved hash no longer matches the server's, so the session check at startup fails,
        // toasts, logs the user off and restarts MainActivity.
        u.pass = StaticClasses.GenerateHash_SHA1("changed elsewhere");
        login(u);
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(act::isFinishing);
        assertEquals("نشست کاربری شما منقضی شده است، لطفا دوباره وارد شوید...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, StaticClasses.GetCurrentUser(act).id);
        assertEquals(MainActivity.class.getName(), started(act));
    }

    @Test
    public void pushRegistrationReachesTheStub() throws Exception {
        // As in a new process: no Firebase app made yet and no token sent.
        java.lang.reflect.Field apps = com.google.firebase.FirebaseApp.class.getDeclaredField("Apps");
        apps.setAccessible(true);
        ((Map<?, ?>) apps.get(null)).clear();
        // Emptied so the wait below can see a freshly received token.
        StaticClasses.TheVelsaniaNotificationToken = "";
        tbluser u = stubUser("secret12");
        login(u);
        // A message the stub keeps for this user comes back with the registration and shows.
        ShopServer.start().data.getAsJsonArray("appmsgs").add(new Gson().toJsonTree(Map.of("id", 9, "uid", u.id,
                "title", "پیام فروشگاه", "message", "پیام آزمایشی", "delivered", List.of())));

        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        String did = StaticClasses.GetAndroidId(act);
        // Waits until the app holds a token and the server has received a registration for this
        // device id carrying that same token as Instanceid.
        waitUntil(() -> !StaticClasses.TheVelsaniaNotificationToken.isEmpty() && ShopServer.start().pushes.containsKey(did)
                && StaticClasses.TheVelsaniaNotificationToken.equals(ShopServer.start().pushes.get(did).get("Instanceid")));
        Map<String, String> sent = ShopServer.start().pushes.get(did);
        assertEquals("" + StaticClasses.TheUser.id, sent.get("uid"));
        assertEquals("android#", sent.get("tags"));
        assertEquals("True", sent.get("isopenbyuser"));
        // The stored message comes back with the registration and is shown in a dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("پیام آزمایشی"));
    }

    @Test
    public void openByParamActsOnThePushReply() {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stub's usual reply carries no message: nothing shows, nothing opens.
        StaticClasses.OpenByParam(act, "{\"id\":0,\"title\":\"\",\"message\":\"\",\"urladdress\":\"\",\"isquestion\":false}");
        // A reply that is not JSON is ignored as well.
        StaticClasses.OpenByParam(act, "ok");
        // Neither call started anything.
        assertNull(started(act));

        // A product link whose path segment is "103" in URL-safe Base64 without line breaks; the
        // product page is expected to open with that id.
        String product = "https://store.example/erd/e." + Base64.encodeToString("103".getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP) + "/";
        StaticClasses.OpenByParam(act, "{\"title\":\"پیشنهاد\",\"message\":\"قیمت کاهش یافت\",\"urladdress\":\"" + product + "\"}");
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog shows the title, the message and the button text, in that order.
        assertEquals(List.of("پیشنهاد", "قیمت کاهش یافت", "تایید"), texts(d.getWindow().getDecorView()));
        d.findViewById(R.id.Dialog_ok_btn_ok).performClick();
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(103L, i.getLongExtra("PrdId", 0));

        // With an empty message the link opens at once in a VIEW intent, with no dialog.
        StaticClasses.OpenByParam(act, "{\"message\":\"\",\"urladdress\":\"https://shop.example/campaign/1\"}");
        assertEquals("android.intent.action.VIEW https://shop.example/campaign/1", started(act));
    }

    @Test
    public void sideMenuEntriesOpenTheirScreens() {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView menu = openSideMenu(act);
        // Logged out, the lists ask for a login first.
        tapRow(menu, "لیست پیگیری قیمت");
        assertEquals(LoginActivity.class.getName(), started(act));
        tapRow(menu, "آخرین مشاهدات");
        assertEquals(LoginActivity.class.getName(), started(act));

        // The same menu instance is reused after logging in; its rows now open the lists instead
        // of the login.
        login(stubUser("secret12"));
        tapRow(menu, "لیست پیگیری قیمت");
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName() + " userlist", i.getComponent().getClassName() + " " + i.getStringExtra("mod"));
        tapRow(menu, "آخرین مشاهدات");
        assertEquals("lastseen", shadowOf(act).getNextStartedActivity().getStringExtra("mod"));
        tapRow(menu, "جستجوی قیمت ها");
        i = shadowOf(act).getNextStartedActivity();
        assertEquals(LstActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("searchmod", false));
        tapRow(menu, "پربازدیدترین ها");
        i = shadowOf(act).getNextStartedActivity();
        // The most-viewed entry opens the list screen with catid 0 and that title.
        assertEquals(LstActivity.class.getName() + " 0 پربازدید ترین ها",
                i.getComponent().getClassName() + " " + i.getLongExtra("catid", -1) + " " + i.getStringExtra("cattitle"));
        tapRow(menu, "ارسال اپلیکیشن");
        // The started intent carries the send intent in EXTRA_INTENT, the way a chooser does.
        Intent send = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
        // The shared text ends with the app's package id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=ir.velsania.app"));
        tapRow(menu, "ثبت فروشگاه");
        assertEquals("android.intent.action.VIEW https://shop-portal.example/ShopRequest", started(act));
        tapRow(menu, "درباره ما");
        assertEquals(AboutActivity.class.getName(), started(act));
    }

    @Test
    public void aboutPage() {
        AboutActivity act = Robolectric.buildActivity(AboutActivity.class).setup().get();
        List<String> shown = texts(act.getWindow().getDecorView());
        // The first text in the window is the toolbar title, the second the about text.
        assertEquals("درباره ما", shown.get(0));
        assertTrue(shown.get(1).startsWith("ولسانیا راهنمای خرید"));
        androidx.appcompat.widget.Toolbar bar = act.findViewById(R.id.toolbar);
        // The navigation icon is the toolbar's ImageButton child, and clicking it must finish the
        // activity.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) bar.getChildAt(i).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void recentlySeenItemsAreListed() {
        login(stubUser("secret12"));
        // Opening a product while logged in records it on the server as seen by this user.
        Robolectric.buildActivity(ProductActivity.class, new Intent().putExtra("PrdId", 106L).putExtra("PrdName", "تبلت")).setup();
        waitUntil(() -> ShopServer.start().seen.containsKey("" + StaticClasses.TheUser.id));

        UserListActivity act = Robolectric.buildActivity(UserListActivity.class, new Intent().putExtra("mod", "lastseen")).setup().get();
        assertEquals("آخرین مشاهدات", act.getTitle().toString());
        RecyclerView grid = act.findViewById(R.id.FragFav_Recycler);
        waitUntil(() -> texts(grid).contains("تبلت سامسونگ گلکسی تب A8"));
        // Exactly one item is listed, the one just opened.
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void offlineScreenAndItsRecheck() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, MainActivity sends the user to the offline screen and finishes.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(OfflineActivity.class.getName(), started(main));
        assertTrue(main.isFinishing());

        OfflineActivity act = Robolectric.buildActivity(OfflineActivity.class).setup().get();
        click(act, R.id.BtnRecheck);
        // A recheck while still offline toasts and keeps the screen open.
        assertEquals("هنوز به اینترنت متصل نیستید.", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        click(act, R.id.BtnCheckSetting);
        // The settings button opens the Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());

        // Restores the original network, or builds a connected Wi-Fi one when there was none.
        shadowOf(cm).setActiveNetworkInfo(online != null ? online
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        click(act, R.id.BtnRecheck);
        assertEquals(MainActivity.class.getName(), started(act));
        assertTrue(act.isFinishing());
    }

    @Test
    public void userPanelNightModeSwitch() {
        // AboutActivity only hosts the user fragment here.
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views can be found right away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Fragment_User()).commitNow();
        RecyclerView menu = host.findViewById(R.id.FragUser_SideRecycle);
        try {
            // The row title carries the current state, off, and tapping it switches night mode on
            // and stores the flag.
            tapRow(menu, "حالت تاریک: خاموش");
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
            assertTrue(host.getSharedPreferences("velsania", 0).getBoolean("night_mode", false));
        } finally {
            // The default night mode is process-wide, so it is reset even when an assertion fails,
            // keeping it out of later tests.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }
}
