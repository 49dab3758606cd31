package chat;

import android.util.Log;

import app.GZipRequest;
import app.StaticClasses;
import app.appController;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat server's HTTP calls (ImageUploader's and StaticClasses' notices too). Each posts a form
 * to https://chat.shop.example/api/<action> and hands the reply text (JSON, parsed by the caller)
 * to the interface on the main thread.
 */
public class DownloadChat {
    final String TAG = "DownloadChat";
    private DownloadChatInterface inter;

    public interface DownloadChatInterface {
        void OnDownloadTextSuccess(String ResultText);

        void OnDownloadError(String ErrorMessage);
    }

    public DownloadChat(DownloadChatInterface contractClass) {
        inter = contractClass;
    }

    /** The shop's chat header (StartChatApiJson). */
    public void StartChatApi(long ShopId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("shopid", "" + ShopId);
        Send("startchat", params);
    }

    /** The messages of this device's chat with the shop, or of ChatId when not 0 (a list of ChatMessageJson). */
    public void LoadChatMessagesList(String TheToken, long ShopId, long ChatId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", TheToken);
        params.put("shopid", "" + ShopId);
        params.put("chatid", "" + ChatId);
        Send("messages", params);
    }

    /** This device's chats, one page (a list of ChatListShowJson). */
    public void LoadChatList(String TheToken, int PageNum) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", TheToken);
        params.put("page", "" + PageNum);
        Send("chatlist", params);
    }

    /** A shop's open chats for its admin, one page (ChatAdminViewJson). */
    public void LoadChatsAdmin(int pageNum, String userId, long ShopId, String mobile, String email, String pass) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "" + pageNum);
        params.put("adminid", userId);
        params.put("shopid", "" + ShopId);
        params.put("mobile", mobile);
        params.put("email", email);
        params.put("pass", pass);
        Send("adminchats", params);
    }

    /** One chat for the shop's admin (ChatPageForAdminJson). */
    public void ShopAdminChat(long ChatId, long AdminUserId, String mobile, String email, String TheToken, String pass) {
        HashMap<String, String> params = new HashMap<>();
        params.put("chatid", "" + ChatId);
        params.put("adminid", "" + AdminUserId);
        params.put("mobile", mobile);
        params.put("email", email);
        params.put("token", TheToken);
        params.put("pass", pass);
        Send("adminchat", params);
    }

    /** The admin ends a chat (ChatMsgBoxJson). */
    public void CloseChat(long ChatId, long WebId, long AdminUserId, long ShopId, String mobile, String email, String TheToken, String pass) {
        HashMap<String, String> params = new HashMap<>();
        params.put("chatid", "" + ChatId);
        params.put("webid", "" + WebId);
        params.put("adminid", "" + AdminUserId);
        params.put("shopid", "" + ShopId);
        params.put("mobile", mobile);
        params.put("email", email);
        params.put("token", TheToken);
        params.put("pass", pass);
        Send("closechat", params);
    }

    /** Posts the form to the chat server's api/<action>; the reply goes to the interface. */
    public void Send(String action, HashMap<String, String> params) {
        appController.getInstance().addToRequestQueue(NewRequest(action, params));
    }

    /**
     * The request that Send queues, for a caller that sets its own retry policy. The form gets the
     * app version and the logged-in user unless the caller gave them.
     */
    public GZipRequest NewRequest(String action, final HashMap<String, String> params) {
        params.putIfAbsent("appv", "717001");
        if (StaticClasses.TheUser != null && StaticClasses.TheUser.id > 0) {
            params.putIfAbsent("uid", "" + StaticClasses.TheUser.id);
        }
        // Volley refuses null values, and a logged-in user may lack an e-mail or a mobile.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() == null) e.setValue("");
        }
        String TheUrl = "https://chat.shop.example/api/" + action;
        Log.e(TAG, TheUrl);
        return new GZipRequest(Request.Method.POST, TheUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                inter.OnDownloadTextSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                inter.OnDownloadError(error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
    }
}
