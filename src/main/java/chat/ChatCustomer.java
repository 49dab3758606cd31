package chat;

import Dialogs.DialogWithInterface;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;

/**
 * Holds the chat session values and the activity used to report chat errors in a dialog.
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

    public void Start() {
    }
    public void SayHello()
    {


    }

    public void iAmOnline(String DomainName)
    {

    }
    public void AdminIsTyping(String TheChat)
    {
    }

    public void SendNew(String ChatId,String Message,String AppPosition, String VersionCode, String VersionName, String ManufacturerName, String Model, String OperatingSystem) {
    }

    public void UserIsTyping() {

    }

    public void AddToAdmins(String Ips) {

    }

    public void AddToGroup(String Group)
    {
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
        void AddNewMsg(String message, String postDate, String chatId, String byMe,String messageId, String post_status_id,String touch);
        void SeenShod(long messageId);
        public void Admin_ConnectionStarted();
        public void Admin_BecomeOnline(String uniqeCode,String name,String ip,String url,String userAgent,String logo,String fist);
        public void Admin_BecomeOffline(String uniqeCode);
        public void Admin_IpChanged(String uniqeCode,String ipAddress);
        public void Admin_uAgentChanged(String uniqeCode,String userAgent);
        public void Admin_UrlChanged(String uniqeCode,String url,String title);
        public void Admin_UpdateName(String uniqeCode,String nam,String logo);
        public void Admin_LoadChat(long chatId);
        void UserTyping();
        void AdminTyping();
        void GoRedirect(String NewUrl);
        void ScrollToEnd();
        void ChatFinished();

    }


}
