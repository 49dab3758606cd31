package chat;

import Dialogs.DialogWithInterface;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the chat session values and the activity used to report chat errors in a dialog, and is
 * the real-time client of the chat server: a WebSocket to ServerUrl that lives as long as its
 * activity. Each call goes out as one JSON object named by "op"; each event comes back as
 * {"e": callback name, "a": [its arguments]} and is raised on the activity's main thread.
 */
public class ChatCustomer {
    boolean iCanSend=false;
    final String ConnectionError="اتصال به سرور برقرار نیست...";

    public String TheMainChatID="0";
    final String TAG="ChatClient";
    String _token,_PrdName,_userId;
    DialogWithInterface msg;
    TheChatInterface inter;
    Activity Act;
    boolean isAdmin;
    public ChatCustomer(Activity act,String Token,String PrdName,String userId,TheChatInterface theChatInterface,boolean IS_ADMIN)
    {
        _token=Token;
        _userId=userId;
        Act=act;
        inter=theChatInterface;
        isAdmin=IS_ADMIN;
        Log.e(TAG, "new ChatCustomer() : UserId: "+_userId );
    }

    /** The chat server's real-time address. */
    static final String ServerUrl = "wss://chat.shop.example:8443/";
    WebSocketClient Socket;
    /** Set once the activity is destroyed, or the connection is lost: nothing more is sent or raised. */
    boolean Stopped = false;
    /** What was sent before the server answered the hello; it goes out in order once it has. */
    final List<String> Pending = new ArrayList<>();

    public void Start() {
        // The screens start the chat from a reply; a screen already gone by then opens no connection.
        if (Act.isDestroyed())
            return;
        Socket = new WebSocketClient(URI.create(ServerUrl)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                SayHello();
            }

            @Override
            public void onMessage(String message) {
                Receive(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.e(TAG, "closed: " + code + " " + reason);
                iCanSend = false;
                if (!Stopped) {
                    Stopped = true;
                    ShowToastError(ConnectionError);
                }
            }

            @Override
            public void onError(Exception ex) {
                Log.e(TAG, "connection error: " + ex);
            }
        };
        // The connection is closed with the screen that made it.
        Act.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity != Act)
                    return;
                Stopped = true;
                Act.getApplication().unregisterActivityLifecycleCallbacks(this);
                Socket.close();
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        });
        Socket.connect();
    }

    /** Tells the server who is connecting; a user may name the chat it resumes. */
    public void SayHello()
    {
        JsonObject o = Op("hello");
        o.addProperty("token", _token);
        o.addProperty("user", _userId);
        o.addProperty("admin", isAdmin);
        o.addProperty("chat", TheMainChatID);
        Socket.send(o.toString());
    }

    /** An admin's heartbeat for its shop (WebId: the shop's webId). */
    public void iAmOnline(String WebId)
    {
        JsonObject o = Op("online");
        o.addProperty("web", WebId);
        Send(o);
    }

    public void AdminIsTyping(String TheChat)
    {
        JsonObject o = Op("adminTyping");
        o.addProperty("chat", TheChat);
        Send(o);
    }

    /**
     * The callers use the arguments as: sender's name, text, picture path, shop id, the user's
     * chat id ("0": new), unused, the product link, and the admin's chat id ("0" for a user).
     */
    public void SendNew(String SenderName,String Message,String ImagePath, String ShopId, String ChatId, String Unused, String ProductUrl, String AdminChatId) {
        JsonObject o = Op("send");
        o.addProperty("name", SenderName);
        o.addProperty("text", Message);
        o.addProperty("image", ImagePath);
        o.addProperty("shop", ShopId);
        o.addProperty("chat", ChatId);
        o.addProperty("url", ProductUrl);
        o.addProperty("adminChat", AdminChatId);
        Send(o);
    }

    public void UserIsTyping() {
        JsonObject o = Op("userTyping");
        o.addProperty("chat", TheMainChatID);
        Send(o);
    }

    /** An admin follows the new chats of its shop (WebId: the shop's webId). */
    public void AddToAdmins(String WebId) {
        JsonObject o = Op("admins");
        o.addProperty("web", WebId);
        Send(o);
    }

    /** An admin opens one chat (ChatId: its id). */
    public void AddToGroup(String ChatId)
    {
        JsonObject o = Op("group");
        o.addProperty("chat", ChatId);
        Send(o);
    }

    static JsonObject Op(String op) {
        JsonObject o = new JsonObject();
        o.addProperty("op", op);
        return o;
    }

    synchronized void Send(JsonObject o) {
        if (Stopped)
            return;
        if (iCanSend)
            Socket.send(o.toString());
        else
            Pending.add(o.toString());
    }

    /** Raises a server event on the main thread, with its arguments in the order the screens read them. */
    void Receive(String message) {
        JsonObject m = JsonParser.parseString(message).getAsJsonObject();
        final String e = m.get("e").getAsString();
        JsonArray arr = m.getAsJsonArray("a");
        final String[] a = new String[arr.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = arr.get(i).getAsString();
        if (e.equals("Admin_ConnectionStarted")) {
            synchronized (this) {
                iCanSend = true;
                for (String p : Pending)
                    Socket.send(p);
                Pending.clear();
            }
        }
        Act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Stopped)
                    return;
                switch (e) {
                    case "Admin_ConnectionStarted": inter.Admin_ConnectionStarted(); break;
                    case "AddNewMsg": inter.AddNewMsg(a[0], a[1], a[2], a[3], a[4], a[5], a[6]); break;
                    case "ScrollToEnd": inter.ScrollToEnd(); break;
                    case "SeenAll": inter.SeenAll(); break;
                    case "SeenShod": inter.SeenShod(Long.parseLong(a[0])); break;
                    case "UserTyping": inter.UserTyping(); break;
                    case "AdminTyping": inter.AdminTyping(); break;
                    case "ChatFinished": inter.ChatFinished(); break;
                    case "Admin_BecomeOnline": inter.Admin_BecomeOnline(a[0], a[1], a[2], a[3], a[4], a[5], a[6]); break;
                }
            }
        });
    }

    public void ShowToastError(String msgContent)
    {
        // The dialog is built on the UI thread, so this method may be called from any thread.
        Act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one error dialog exists at a time. While one is showing, later messages are
                // dropped, not queued.
                if (msg==null||!msg.isShowing())
                {
                    msg=new DialogWithInterface(Act,msgContent,"پیام سیستم", new DialogWithInterface.BtnClickedInter() {
                        @Override
                        public void BtnClicked(int itemId) {
                            // Only button id 1 does anything here: it recreates the activity so
                            // the screen starts over.
                            if (itemId==1)
                            {
                                Act.recreate();
                            }
                        }
                    });
                    // The window background is made transparent so only the dialog's own layout is
                    // visible.
                    msg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    msg.show();
                }
            }
        });

    }
    /**
     * Callbacks through which chat events are passed to the hosting screen. The Admin_ methods
     * serve the admin side.
     */
    public interface TheChatInterface
    {
        void ShowMessage(String message);
        void SeenAll();
        void MakeRefresh();
        void AddNewMsg(String chatId, String messageId, String byMe,String text, String image, String date,String seen);
        void SeenShod(long messageId);
        public void Admin_ConnectionStarted();
        public void Admin_BecomeOnline(String uniqueCode,String name,String ip,String url,String userAgent,String logo,String first);
        public void Admin_BecomeOffline(String uniqueCode);
        public void Admin_IpChanged(String uniqueCode,String ipAddress);
        public void Admin_uAgentChanged(String uniqueCode,String userAgent);
        public void Admin_UrlChanged(String uniqueCode,String url,String title);
        public void Admin_UpdateName(String uniqueCode,String name,String logo);
        public void Admin_LoadChat(long chatId);
        void UserTyping();
        void AdminTyping();
        void GoRedirect(String NewUrl);
        void ScrollToEnd();
        void ChatFinished();

    }


}
