package app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.graphics.ColorUtils;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import Dialogs.DialogWithInterface;
import chat.DownloadChat;
import ir.velsania.app.ProductActivity;
import ir.velsania.app.R;
import json.tblappmsg;
import json.tbluser;

/**
 * Shared state and helpers of the whole app. Everything kept across launches (the user, the chat
 * token, the night-mode choice) lives in the private preferences named PREFS.
 */
public class StaticClasses {
    static final String PREFS = "velsania";
    static final String PREF_NIGHT = "night_mode";
    /** Never null: an empty user (id 0) stands for nobody logged in. */
    public static tbluser TheUser = new tbluser();
    public static String TheVelsaniaNotificationToken = "";
    public static int ErrorInternet = 0;

    static SharedPreferences Prefs(Context c) {
        return c.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    //***************************************** USER *****************************************
    /** The saved user (Gson JSON in the preferences), or an empty one when none is saved. */
    public static tbluser GetCurrentUser(Context c) {
        try {
            tbluser u = new Gson().fromJson(Prefs(c).getString("user", ""), tbluser.class);
            if (u != null) return u;
        } catch (Exception e) { }
        return new tbluser();
    }
    public static void SaveUser(tbluser user, Context c) {
        Prefs(c).edit().putString("user", new Gson().toJson(user)).apply();
        TheUser = user;
    }
    public static void ClearSavedUser(Context c) {
        Prefs(c).edit().remove("user").apply();
        TheUser = new tbluser();
    }

    //***************************************** IDS AND CRYPTO *****************************************
    public static String GetAndroidId(Context c) {
        try {
            String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) { return ""; }
    }
    /** The device's chat identity: made once, then kept in the preferences. */
    public static String GetChatToken(Context c) {
        SharedPreferences p = Prefs(c);
        String t = p.getString("chat_token", "");
        if (t.isEmpty()) {
            t = UUID.randomUUID().toString().replace("-", "");
            p.edit().putString("chat_token", t).apply();
        }
        return t;
    }
    public static String Base64EncodeURL(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }
    /** AES-CBC with the SHA-256 of key (first 16 bytes); Base64 of IV + cipher text. */
    public static String EncryptAes(String plain, String key) {
        try {
            byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher ci = Cipher.getInstance("AES/CBC/PKCS5Padding");
            ci.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
            byte[] enc = ci.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] all = Arrays.copyOf(iv, 16 + enc.length);
            System.arraycopy(enc, 0, all, 16, enc.length);
            return Base64.encodeToString(all, Base64.NO_WRAP);
        } catch (Exception e) { return ""; }
    }
    /** Lowercase hex SHA-1 of the UTF-8 bytes; "" on failure. */
    public static String GenerateHash_SHA1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            return sb.toString();
        } catch (Exception e) { return ""; }
    }

    //***************************************** UI *****************************************
    public static void SetTopBarColor(Window w, Resources r) {
        SetTopBarColor(w, r, R.color.colorPrimary);
    }
    /** Colours the status bar; a light colour gets dark status icons. */
    public static void SetTopBarColor(Window w, Resources r, int colorRes) {
        int color = r.getColor(colorRes);
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= 23 && ColorUtils.calculateLuminance(color) > 0.5)
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
    public static boolean IsNightMode(Resources r) {
        return (r.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
    /** Saves the choice (appController applies it at start) and applies it now. */
    public static void SetNightMode(boolean on, Activity act) {
        Prefs(act).edit().putBoolean(PREF_NIGHT, on).apply();
        AppCompatDelegate.setDefaultNightMode(on ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }
    /** Product cards per row: one per 160dp of screen width, at least one. */
    public static int CalculateNumberOfColumns(Context c) {
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        return Math.max(1, (int) (dm.widthPixels / dm.density / 160));
    }

    //***************************************** LINKS *****************************************
    /** InApp: a custom tab; otherwise the browser. The title is not used. */
    public static void OpenCustomTab(Activity act, String url, String title, boolean InApp) {
        try {
            if (InApp) new CustomTabsIntent.Builder().build().launchUrl(act, Uri.parse(url));
            else act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) { Log.e("OpenCustomTab", "" + e); }
    }
    public static void OpenUrl(Context c, String url) {
        try {
            c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) { Log.e("OpenUrl", "" + e); }
    }
    public static boolean IsValidUrl(String url) {
        return URLUtil.isNetworkUrl(url) && Patterns.WEB_URL.matcher(url).matches();
    }
    public static void ShareThis(String url, String title, Activity act) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, title);
        i.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
        act.startActivity(Intent.createChooser(i, "اشتراک گذاری:"));
    }
    /**
     * The push-registration reply, read as a tblappmsg: its message is shown, and OK opens the
     * link (okactionurl for a question, else urladdress); backing out of a question opens
     * cancelaction. A reply without a message opens its link at once. Anything else is ignored.
     */
    public static void OpenByParam(final Activity act, String reply) {
        try {
            final tblappmsg m = new Gson().fromJson(reply, tblappmsg.class);
            if (m == null) return;
            final boolean question = Boolean.TRUE.equals(m.isquestion);
            final String link = question ? m.okactionurl : m.urladdress;
            if (m.message == null || m.message.trim().isEmpty()) {
                OpenLink(act, link);
                return;
            }
            DialogWithInterface d = new DialogWithInterface(act, m.message, m.title == null ? "پیام سیستم" : m.title,
                    new DialogWithInterface.BtnClickedInter() {
                        @Override
                        public void BtnClicked(int which) { OpenLink(act, link); }
                    });
            if (question) d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) { OpenLink(act, m.cancelaction); }
            });
            d.show();
        } catch (Exception e) { Log.e("OpenByParam", "" + e); }
    }
    /** A product link as the app builds them (.../erd/e.<Base64EncodeURL(id)>/) opens the product. */
    static void OpenLink(Activity act, String url) {
        if (url == null) return;
        int p = url.indexOf("/erd/e.");
        if (p >= 0) {
            try {
                String code = url.substring(p + 7).replace("/", "").trim();
                long id = Long.parseLong(new String(Base64.decode(code, Base64.URL_SAFE), StandardCharsets.UTF_8).trim());
                act.startActivity(new Intent(act, ProductActivity.class).putExtra("PrdId", id));
                return;
            } catch (Exception e) { }
        }
        if (IsValidUrl(url)) OpenCustomTab(act, url, null, true);
    }

    //***************************************** CHAT SERVER *****************************************
    /** Tells the chat server that this user opened the chat ChatId ("0": new) with the shop. */
    public static void SendNotificationToChatServer_User(Activity act, long ShopId, String ChatId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("chatid", ChatId);
        PostToChat("notify/user", act, ShopId, params);
    }
    /** Tells the chat server that the shop's admin is on line. */
    public static void SendNotificationToChatServer_Admin(long ShopId) {
        PostToChat("notify/admin", appController.getInstance(), ShopId, new HashMap<String, String>());
    }
    /** A notice to the chat server, whose reply is not needed. */
    static void PostToChat(String action, Context c, long ShopId, HashMap<String, String> params) {
        params.put("token", GetChatToken(c));
        params.put("did", GetAndroidId(c));
        params.put("shopid", "" + ShopId);
        new DownloadChat(new DownloadChat.DownloadChatInterface() {
            @Override
            public void OnDownloadTextSuccess(String ResultText) { }
            @Override
            public void OnDownloadError(String ErrorMessage) { Log.e("ChatNotify", "" + ErrorMessage); }
        }).Send(action, params);
    }

    //***************************************** TEXT *****************************************
    /** Cuts text to max characters, adding "..." when Dots and cut. */
    public static String Summary(String text, int max, boolean Dots) {
        if (text == null) return "";
        if (text.length() <= max) return text;
        return text.substring(0, max) + (Dots ? "..." : "");
    }
    /** Persian and Arabic-Indic digits to ASCII ones. */
    public static String EnglishDigit(String s) {
        if (s == null) return "";
        char[] ch = s.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            if (ch[i] >= '\u06F0' && ch[i] <= '\u06F9') ch[i] = (char) ('0' + ch[i] - '\u06F0');
            else if (ch[i] >= '\u0660' && ch[i] <= '\u0669') ch[i] = (char) ('0' + ch[i] - '\u0660');
        }
        return new String(ch);
    }
    public static double Round(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
    /** A server time ("yyyy-MM-dd HH:mm:ss", with "T" or "/" also read); now when unreadable. */
    public static Date GetDate(String s) {
        for (String f : new String[]{"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss"}) {
            try { return new SimpleDateFormat(f, Locale.US).parse(s); } catch (Exception e) { }
        }
        return new Date();
    }
    /** An elapsed time as Persian text, e.g. "۳ ساعت پیش". */
    public static String GetDateDiff(long millis) {
        long n = millis / 60000;
        if (n < 1) return "چند لحظه پیش";
        String[] units = {"دقیقه", "ساعت", "روز", "ماه", "سال"};
        long[] steps = {60, 24, 30, 12};
        int u = 0;
        while (u < steps.length && n >= steps[u]) n /= steps[u++];
        return FarsiHelper.toPersianNumber(n + " " + units[u] + " پیش");
    }
}
