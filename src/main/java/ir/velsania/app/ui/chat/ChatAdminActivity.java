/*
 * Shows one chat to a shop admin and lets them reply with text or cropped images. onCreate checks
 * the logged-in user and the shop, chat, website and admin-user ids from the intent. It then loads
 * the chat page through DownloadChat while a shimmer of placeholder rows shows, and starts a
 * ChatCustomer connection on a background thread. Messages from DoSend and SendImage go out
 * through that connection, and the server's events come back through AdminInterface.
 * AdminInterface appends to TheChatList, the list shared with the adapter, and updates seen marks,
 * typing notices and the header. Once connected, a Timer reports the admin as online until
 * onDestroy cancels it.
 */
package ir.velsania.app.ui.chat;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.DownloadData;
import app.ImageUploader;
import app.StaticClasses;

import chat.ChatCustomer;
import chat.ChatRecycler;
import chat.DownloadChat;
import chat.json.ChatMessageJson;
import chat.json.ChatMsgBoxJson;
import chat.json.ChatPageForAdminJson;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import ir.velsania.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatAdminActivity extends AppCompatActivity {

    final String TAG = "ChatAdminActivity";

    Button ChatAdmin_BtnAttach;
    Button ChatAdmin_BtnSend;
    EditText ChatAdmin_TxtText;
    RecyclerView ChatAdmin_ChatRecycler;
    RelativeLayout ChatAdmin_RelativeLoading;
    ImageView ChatAdmin_Pic;
    TextView ChatAdmin_TvTitle;
    TextView ChatAdmin_TvSubTitle;
    ShimmerFrameLayout ChatAdmin_Shimmer;
    RecyclerView ChatAdmin_ShimmerFakeRecycler;
    RelativeLayout TheChatBackground;

    ChatRecycler adapter;
    boolean SendOneTime = false;
    /**
     * The live chat connection, created in onCreate and used by every send, typing notice and
     * online ping.
     */
    ChatCustomer ChatAdmin;
    /**
     * These ids are read from the intent extras in onCreate, where a zero value finishes the
     * activity, so later code can count on them being nonzero.
     */
    long TheShopID = 0;
    long TheChatID = 0;
    long TheWebId = 0;
    long TheAdminUserId;
    /**
     * The admin user id as text, passed as the user id to the connection and to the image upload.
     */
    String TheUserId = "";
    /**
     * Chat token from StaticClasses.GetChatToken, assigned in onCreate.
     */
    String TheToken = "";

    /**
     * The parsed chat page. It is null until FetchPage parses a result, and the header methods and
     * the name and IP callbacks read and update it.
     */
    ChatPageForAdminJson model;
    /**
     * Counts failed page downloads; FetchPage gives up after the third.
     */
    int TryCount = 0;

    /**
     * Backing list of the chat adapter; each change to it here is followed by the matching notify
     * call so the RecyclerView stays in step with it.
     */
    List<ChatMessageJson> TheChatList = new ArrayList<>();

    View.OnClickListener SendClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DoSend();
        }
    };

    View.OnClickListener ImageClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the cropper with a fixed square crop; the cropped image comes back in
            // onActivityResult under CropImage's request code.
            CropImage.activity()
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setActivityTitle("برش تصویر")
                    .setAspectRatio(1, 1)
                    .setCropMenuCropButtonTitle("انتخاب")
                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                    .setFixAspectRatio(true)
                    .start(ChatAdminActivity.this);
        }
    };

    /**
     * Decodes the image at the Uri in two passes: first only its bounds, then the pixels with a
     * power-of-two inSampleSize, so a large photo is never loaded at full size. Each pass opens
     * its own stream because the first pass consumes its stream.
     */
    public Bitmap DoResizeUri(Uri imageUri, final int REQUIRED_SIZE) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(imageUri)) {
            BitmapFactory.decodeStream(in, null, o);
        }

        // Find the largest power-of-two sample size that keeps both sides at or above REQUIRED_SIZE
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        // Worked example: a 3000x2000 image with REQUIRED_SIZE 900 halves once to 1500x1000 (scale
        // 2) and stops, since 750 is below 900; a 1000x800 image keeps scale 1. If the bounds
        // could not be read, outWidth is -1 and the loop ends at once with scale 1.
        int scale = 1;
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // BitmapFactory decodes at about 1/scale of each side, so the result keeps both sides at
        // or above REQUIRED_SIZE whenever the source had them.
        o2.inSampleSize = scale;
        try (InputStream in = getContentResolver().openInputStream(imageUri)) {
            return BitmapFactory.decodeStream(in, null, o2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful crop is handled here; a cancelled crop and every other request code
        // fall through to super.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    // The cropped image is cut down toward 900 pixels per side before upload.
                    SendImage(DoResizeUri(resultUri, 900));
                } catch (IOException e) {
                    Snackbar.make(ChatAdmin_ChatRecycler, "تصویر انتخاب شده مناسب نیست.", Snackbar.LENGTH_LONG).show();
                    // A failed read shows a message and returns without calling super.
                    return;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads the bitmap, and only when the upload returns a path does it send a chat message
     * carrying that path as its image, with empty text, under this shop and chat. A failed upload
     * shows the uploader's message, and the error callback takes no action.
     */
    void SendImage(Bitmap bitmap) {

        new ImageUploader(new ImageUploader.ImageUploaderInterface() {
            @Override
            public void SetResult(boolean Success, String ImagePath, String Message) {
                if (!Success) {
                    Toast.makeText(ChatAdminActivity.this, Message, Toast.LENGTH_SHORT).show();
                    return;
                }
                ChatAdmin.SendNew("", "", ImagePath, TheShopID + "", "", "", "", TheChatID + "");
            }

            @Override
            public void OnDownloadError(String ErrorText) {

            }
        }).SendPic(ChatAdminActivity.this, StaticClasses.GetAndroidId(ChatAdminActivity.this) + "", TheToken + "", "717001", TheUserId, bitmap);
    }

    void HasNotUser() {
        // Builds the anonymous-visitor label, adding " - " and the IP only when the page model
        // holds a nonempty IP; the title is not touched.
        String UserIPText = "بازدیدکننده ناشناس" + (model != null && model.userIP != null && !model.userIP.equals("") ? " - " + model.userIP : "");
        ChatAdmin_TvSubTitle.setText(UserIPText);
    }

    /**
     * Rebuilds the header from the model. A nonempty full name becomes the title; otherwise the
     * anonymous label fills the subtitle. A nonempty mobile then overwrites the subtitle, so with
     * no name but a mobile, the anonymous label is set and at once replaced by the contact line.
     */
    void UpdateSubTitle() {
        if (model == null) {
            HasNotUser();
            return;
        }

        if (model.userFullName != null && model.userFullName.equals("") == false) {
            ChatAdmin_TvTitle.setText(model.userFullName);
        } else {
            HasNotUser();
        }

        if (model.userMobile != null && model.userMobile.equals("") == false) {
            ChatAdmin_TvSubTitle.setText("تماس: " + model.userMobile);
        }
    }

    /**
     * Tells the server, through the connection, that the admin is typing in this chat.
     */
    void SendIsTyping() {
        ChatAdmin.AdminIsTyping("" + TheChatID);
    }

    /**
     * Time of the last typing notice in milliseconds; because it starts at zero, the first
     * keystroke always sends one.
     */
    long LastIsTyping = 0;
    TextWatcher TxtTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Notify the server at most once per second
            if (LastIsTyping + 1000 < System.currentTimeMillis()) {
                SendIsTyping();
                LastIsTyping = System.currentTimeMillis();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Timer for the online pings. It is made on the first connection start, and onDestroy cancels
     * and clears it so no ping runs after the activity is gone.
     */
    Timer TheTimer = null;

    @Override
    protected void onDestroy() {
        if (TheTimer != null) {
            TheTimer.cancel();
            TheTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Callbacks from the chat connection. Methods with empty bodies are events this screen takes
     * no action on.
     */
    ChatCustomer.TheChatInterface AdminInterface = new ChatCustomer.TheChatInterface() {
        @Override
        public void ShowMessage(String Message) {

        }

        @Override
        public void GoRedirect(String Url) {

        }

        @Override
        public void ChatFinished() {
        }

        @Override
        public void AddNewMsg(String ChatId, String MessageId, String byMe, String Text, String Pic, String MsgDate, String Seen) {
            ChatMessageJson MSG = new ChatMessageJson();
            // Flags arrive as strings. Boolean.parseBoolean gives true only for "true" in any
            // letter case, so null or any other value reads as false.
            MSG.byMe = Boolean.parseBoolean(byMe);
            // The id is the message's, not the chat's; SeenShod later matches against this value.
            // Long.parseLong throws on a null or non-numeric value.
            MSG.id = Long.parseLong(MessageId);
            MSG.offline = false;
            MSG.image = Pic;
            MSG.text = Text;
            MSG.date = MsgDate;
            MSG.seen = Boolean.parseBoolean(Seen);

            TheChatList.add(MSG);
            // Appending at the end and notifying only that last position keeps the adapter in step
            // without rebinding the whole list.
            adapter.notifyItemInserted(TheChatList.size() - 1);

            // DoSend does not clear the input. It is cleared here when the admin's own message
            // comes back, so text whose message never comes back stays in the box.
            if (MSG.byMe)
                ChatAdmin_TxtText.setText("");
        }

        @Override
        public void MakeRefresh() {

        }

        @Override
        public void ScrollToEnd() {
            ChatAdmin_ChatRecycler.smoothScrollToPosition(TheChatList.size() - 1);
        }

        @Override
        public void AdminTyping() {

        }

        @Override
        public void UserTyping() {

            // Shows the typing label, then after 2500 ms rebuilds the header from the model on the
            // main thread. Each typing event schedules its own restore.
            ChatAdmin_TvSubTitle.setText("کاربر در حال تایپ...");

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    UpdateSubTitle();
                }
            }, 2500);

        }

        @Override
        public void Admin_BecomeOnline(String ChatId, String UserName, String IP, String CurrentPage, String UAgent, String Logo, String First) {

        }

        @Override
        public void Admin_BecomeOffline(String CurrentUID) {

        }

        @Override
        public void Admin_UrlChanged(String CurrentUID, String NewUrl, String NewTitle) {

        }

        @Override
        public void Admin_uAgentChanged(String CurrentUID, String NewUAgent) {

        }

        @Override
        public void SeenAll() {
            // Marks every unseen message as seen and notifies only the rows that changed.
            if (TheChatList == null) return;
            for (int i = 0; i < TheChatList.size(); i++) {
                if (TheChatList.get(i).seen == false) {
                    TheChatList.get(i).seen = true;
                    adapter.notifyItemChanged(i);
                }
            }
        }

        @Override
        public void SeenShod(long MSGID) {
            if (TheChatList == null) return;
            for (int i = 0; i < TheChatList.size(); i++) {
                // Stops at the first message with that id; an id not in the list changes nothing.
                if (TheChatList.get(i).id == MSGID) {
                    TheChatList.get(i).seen = true;
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }

        @Override
        public void Admin_UpdateName(String CurrentUid, String UserName, String UserMobile) {
            // Null or empty values keep the previous name and mobile. Before the page has loaded
            // there is no model to update; the page brings the current name.
            if (model == null) return;
            if (UserName != null && UserName.isEmpty() == false) model.userFullName = UserName;
            if (UserMobile != null && UserMobile.isEmpty() == false) model.userMobile = UserMobile;
            UpdateSubTitle();
        }

        @Override
        public void Admin_IpChanged(String CurrentUid, String NewIP) {
            // A null or empty IP keeps the previous one and skips the refresh, as does an IP that
            // comes before the page has loaded (the page brings the current one).
            if (NewIP == null || NewIP.isEmpty() || model == null) return;
            model.userIP = NewIP;
            UpdateSubTitle();
        }

        @Override
        public void Admin_LoadChat(long ChatId) {
            // Only logs; the load request is not acted on in this screen.
            Log.e(TAG, "سرور گفت لودچت انجام بشه");
        }

        @Override
        public void Admin_ConnectionStarted() {
            // Runs each time the connection reports it has started. It registers the admin under
            // the website id and joins the group for this chat, so the chat's events reach this
            // screen.
            Log.e(TAG, "Event Admin_ConnectionStarted: " + TheWebId + " | AddToGroup by Chat: " + TheChatID);
            StaticClasses.SendNotificationToChatServer_Admin(TheShopID);
            ChatAdmin.AddToAdmins(TheWebId + "");
            ChatAdmin.AddToGroup(TheChatID + "");

            // The timer is created once and kept, so a later connection start schedules onto the
            // same timer.
            if (TheTimer == null) {
                TheTimer = new Timer();
            }

            // Keep reporting this admin as online every 30 seconds
            TheTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's own background thread, not the main thread; the first
                    // ping goes out at once because the delay is zero.
                    Log.e(TAG, "Send iAmOnline()");
                    ChatAdmin.iAmOnline(TheWebId + "");
                }
            }, 0, 30 * 1000);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_admin);


        Window window = getWindow();
        StaticClasses.SetTopBarColor(window, getResources());
        // Lays the window out right to left; this layout direction API needs API 17 or later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.back_main_light);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each check below shows a message and finishes before any view or connection is set up.
        // The order is: a missing or non-positive logged-in user, then the shop, chat, website and
        // admin-user ids, each read as zero when its extra is absent.
        if (StaticClasses.TheUser == null) {
            Toast.makeText(this, "لطفا ابتدا وارد شوید.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (StaticClasses.TheUser.id <= 0) {
            Toast.makeText(this, "لطفا ابتدا وارد شوید.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        TheShopID = getIntent().getLongExtra("ShopId", 0);
        if (TheShopID == 0) {
            Toast.makeText(this, "لطفا یک فروشگاه را انتخاب کنید.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        TheChatID = getIntent().getLongExtra("ChatId", 0);
        if (TheChatID == 0) {
            Toast.makeText(this, "لطفا یک گفتگو را انتخاب کنید.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        TheWebId = getIntent().getLongExtra("WebId", 0);
        if (TheWebId == 0) {
            Toast.makeText(this, "لطفا یک وبسایت را انتخاب کنید.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        TheAdminUserId = getIntent().getLongExtra("AdminUserId", 0);
        if (TheAdminUserId == 0) {
            Toast.makeText(this, "شناسه کاربری ادمین مشخص نیست.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The admin user id as text is the identity used for the connection and for uploads.
        TheUserId = TheAdminUserId + "";

        ChatAdmin_Pic = (ImageView) findViewById(R.id.ChatAdmin_Pic);
        ChatAdmin_TxtText = (EditText) findViewById(R.id.ChatAdmin_TxtText);
        ChatAdmin_ChatRecycler = (RecyclerView) findViewById(R.id.ChatAdmin_ChatRecycler);
        ChatAdmin_RelativeLoading = (RelativeLayout) findViewById(R.id.ChatAdmin_RelativeLoading);
        TheChatBackground = (RelativeLayout) findViewById(R.id.TheChatBackground);


        // Masking uiMode leaves only the night bits. In night mode the chat area takes the dark
        // background; otherwise the layout's own background stays.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
            TheChatBackground.setBackgroundResource(R.drawable.chat_back_dark);
        }

        ChatAdmin_TvTitle = (TextView) findViewById(R.id.ChatAdmin_TvTitle);
        ChatAdmin_TvSubTitle = (TextView) findViewById(R.id.ChatAdmin_TvSubTitle);

        ChatAdmin_BtnSend = (Button) findViewById(R.id.ChatAdmin_BtnSend);
        ChatAdmin_BtnAttach = (Button) findViewById(R.id.ChatAdmin_BtnAttach);

        ChatAdmin_Shimmer = (ShimmerFrameLayout) findViewById(R.id.ChatAdmin_Shimmer);
        ChatAdmin_ShimmerFakeRecycler = (RecyclerView) findViewById(R.id.ChatAdmin_ShimmerFakeRecycler);

        ChatAdmin_BtnSend.setOnClickListener(SendClicked);
        ChatAdmin_BtnAttach.setOnClickListener(ImageClicked);

        ChatAdmin_Pic.setImageResource(R.drawable.user);

        ChatAdmin_TxtText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's Done action sends like the send button and consumes the event;
                // other actions go on to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    DoSend();
                    return true;
                }
                return false;
            }
        });

        ChatAdmin_TvTitle.setText("گفتگوی شماره: " + TheChatID);

        // The page request starts here, and its callbacks fill TheChatList through the adapter set
        // up below.
        FetchPage();
        ChatAdmin_TxtText.addTextChangedListener(TxtTextChanged);

        TheToken = StaticClasses.GetChatToken(this);

        // The real list is bound to TheChatList, so FetchPage and the connection callbacks update
        // what it shows.
        adapter = new ChatRecycler(TheChatList, this, false, "", true);
        ChatAdmin_ChatRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ChatAdmin_ChatRecycler.setAdapter(adapter);


        // Placeholder rows shown under the shimmer while the chat is loading
        List<ChatMessageJson> TheShimmerFakeList = new ArrayList<>();
        ChatMessageJson Fake = new ChatMessageJson(true);
        // i runs from 0 to 10, giving eleven placeholder rows that all share the same object.
        for (int i = 0; i <= 10; i++) {
            TheShimmerFakeList.add(Fake);
        }
        ChatRecycler ShimmerAdapter = new ChatRecycler(TheShimmerFakeList, this, false, "", true);
        ChatAdmin_ShimmerFakeRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ChatAdmin_ShimmerFakeRecycler.setAdapter(ShimmerAdapter);

        // The real list stays hidden behind the shimmer until a page callback swaps them.
        ChatAdmin_ChatRecycler.setVisibility(View.GONE);
        ChatAdmin_Shimmer.setVisibility(View.VISIBLE);
        ChatAdmin_Shimmer.startShimmer();
        // ChatAdmin is made here, before DoSend, SendImage or a typing notice can call through it;
        // what they send before the connection is up waits in it. Only the start runs off the
        // main thread.
        ChatAdmin = new ChatCustomer(ChatAdminActivity.this, TheToken, "", TheUserId + "", AdminInterface, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ChatAdmin.Start();
            }
        }).start();

        DownloadData.SubmitMetrixEvent("pdvhi", "OpenChatListByAdmin", 0L, null);
    }

    /**
     * Downloads and parses the chat page for this chat and admin. On success it replaces the list
     * with the page's messages and updates the header. A null or malformed result, or a missing
     * message list, throws inside the try and shows a message instead. In either case the shimmer
     * is then swapped for the list.
     */
    void FetchPage() {

        DownloadChat downloadChat = new DownloadChat(new DownloadChat.DownloadChatInterface() {
            @Override
            public void OnDownloadTextSuccess(String TheResult) {
                try {
                    model = new Gson().fromJson(TheResult, ChatPageForAdminJson.class);
                    // A refusal shows its message, and the list in place of the shimmer.
                    if (model.success == false) {
                        ChatAdmin_ChatRecycler.setVisibility(View.VISIBLE);
                        ChatAdmin_Shimmer.stopShimmer();
                        ChatAdmin_Shimmer.setVisibility(View.GONE);
                        ChatAdmin_RelativeLoading.setVisibility(View.GONE);
                        Toast.makeText(ChatAdminActivity.this, model.errorMessage, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Clear then addAll replaces the whole history, so notifyDataSetChanged is
                    // used instead of per-item notifies.
                    TheChatList.clear();
                    TheChatList.addAll(model.chats);
                    adapter.notifyDataSetChanged();

                    UpdateSubTitle();

                } catch (Exception ex) {
                    Toast.makeText(ChatAdminActivity.this, "لطفا دقایقی دیگر مراجعه فرمایید.", Toast.LENGTH_SHORT).show();
                }

                ChatAdmin_ChatRecycler.setVisibility(View.VISIBLE);
                ChatAdmin_Shimmer.stopShimmer();
                ChatAdmin_Shimmer.setVisibility(View.GONE);

                ChatAdmin_RelativeLoading.setVisibility(View.GONE);

                // A list of two or fewer messages is not scrolled; longer ones scroll to the
                // newest message.
                if (TheChatList.size() > 2) {
                    ChatAdmin_ChatRecycler.smoothScrollToPosition(TheChatList.size() - 1);
                }

            }

            @Override
            public void OnDownloadError(String TheError) {
                // TryCount is never reset, so the attempts are counted across the activity. The
                // first and second failures retry at once, and the third hides the overlay and
                // closes the screen.
                TryCount++;
                if (TryCount < 3) {
                    FetchPage();
                } else {
                    ChatAdmin_RelativeLoading.setVisibility(View.GONE);
                    Toast.makeText(ChatAdminActivity.this, "لطفا دوباره امتحان کنید...", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
        downloadChat.ShopAdminChat(TheChatID, TheAdminUserId, StaticClasses.TheUser.mobile, StaticClasses.TheUser.email, TheToken, StaticClasses.TheUser.pass);

    }

    /**
     * Trims the input and rejects empty or whitespace-only text with a snackbar. Otherwise it
     * sends the text as a new message for this shop and chat, and the echoed message arrives
     * through AddNewMsg.
     */
    void DoSend() {
        String Text = ChatAdmin_TxtText.getText().toString().trim();
        if (Text.isEmpty()) {
            Snackbar.make(ChatAdmin_ChatRecycler, "ابتدا چیزی بنویسید.", Snackbar.LENGTH_SHORT).show();
            return;
        }

        ChatAdmin.SendNew("", Text, "", TheShopID + "", "", "", "", TheChatID + "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_admin, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delete item closes the chat on the server through CloseChat.
        if (item.getItemId() == R.id.mnu_chat_admin_delete) {
            CloseChat();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the loading overlay and asks the server to close this chat. On success the activity
     * finishes with the overlay still shown. A refusal shows the server's text, and a parse or
     * download failure shows a retry message; each of these hides the overlay so the admin can go
     * on.
     */
    void CloseChat() {

        ChatAdmin_RelativeLoading.setVisibility(View.VISIBLE);
        DownloadChat downloadChat = new DownloadChat(new DownloadChat.DownloadChatInterface() {
            @Override
            public void OnDownloadTextSuccess(String TheResult) {
                try {
                    ChatMsgBoxJson modelBox;
                    modelBox = new Gson().fromJson(TheResult, ChatMsgBoxJson.class);
                    if (modelBox.success) {
                        finish();
                    } else {
                        ChatAdmin_RelativeLoading.setVisibility(View.GONE);
                        Toast.makeText(ChatAdminActivity.this, modelBox.text, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ChatAdmin_RelativeLoading.setVisibility(View.GONE);
                    Toast.makeText(ChatAdminActivity.this, "لطفا بعدا دوباره امتحان کنید.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnDownloadError(String TheError) {
                Toast.makeText(ChatAdminActivity.this, "لطفا بعدا دوباره امتحان کنید.", Toast.LENGTH_SHORT).show();
                ChatAdmin_RelativeLoading.setVisibility(View.GONE);
            }
        });
        downloadChat.CloseChat(TheChatID, TheWebId, TheAdminUserId, TheShopID, StaticClasses.TheUser.mobile, StaticClasses.TheUser.email, TheToken, StaticClasses.TheUser.pass);
    }

}
