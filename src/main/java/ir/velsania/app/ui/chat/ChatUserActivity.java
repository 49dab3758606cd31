/*
 * Runs a live text and image chat between the user and one shop. onCreate reads the shop and
 * optional chat ids from the intent, then FetchPage loads the shop header and on success calls
 * FetchChatList, which loads the message history into ChatList and builds ChatAdapter. Meanwhile a
 * ChatCustomer connection starts on a background thread and pushes events into ChatInterface,
 * which appends messages, marks them seen, shows admin typing or closes the screen. Text goes out
 * through DoSend; an image goes through cropping, DoResizeUri and the SendImage upload, and the
 * returned path is then sent through ChatCustomer.SendNew.
 */
package ir.velsania.app.ui.chat;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ImageUploader;
import app.StaticClasses;

import chat.ChatCustomer;
import chat.ChatRecycler;
import chat.DownloadChat;
import chat.json.ChatMessageJson;
import chat.json.StartChatApiJson;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import ir.velsania.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChatUserActivity extends AppCompatActivity {

    Button ChatUser_BtnSend,ChatUser_BtnAttach;
    ImageView ChatUser_Pic;
    RecyclerView ChatUser_ChatRecycler;
    EditText ChatUser_TxtText;
    TextView ChatUser_TvTitle,ChatUser_TvSubTitle;
    LinearLayout TheChatBackground;
    RelativeLayout ChatUser_RelativeLoading;

    /**
     * Zero means no existing chat; a nonzero value comes from the "ChatId" extra and is passed to
     * the history load and, as a decimal string, to every SendNew call.
     */
    long  _NullableChatId = 0;
    long ShopId = 0;
    long ShopItemId = 0;
    /**
     * Chat token from StaticClasses.GetChatToken, used for the history load, the connection and
     * the image upload.
     */
    String TheToken = "";
    /**
     * Set in onCreate from ShopItemId, or empty when there is no item, and attached to every
     * outgoing message.
     */
    String TheUrl = "";
    /**
     * Holds the shop's work hours so AdminTyping can restore the subtitle after its typing notice.
     */
    String TheSubTitle = "";
    String TheUserFullName = "";
    String TheUserId = "";
    /**
     * Retry counter shared by FetchPage and FetchChatList. Starting at 0, FetchPage gets three
     * attempts (counts 1 and 2 retry, 3 finishes); its success sets 1, so FetchChatList gets two
     * attempts (2 retries, 3 finishes).
     */
    int TryCount=0;

    ChatRecycler ChatAdapter;
    /**
     * Replaced wholesale when history loads; the adapter is built on that same list, so AddNewMsg
     * appends to what the adapter shows.
     */
    List<ChatMessageJson> ChatList = new ArrayList<ChatMessageJson>();

    ChatCustomer  ChatCustomer;

    View.OnClickListener SendClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DoSend();
        }
    };

    /**
     * Opens a cropper fixed to a square 1:1 rectangle; the result comes back through
     * onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    View.OnClickListener ImageClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CropImage.activity()
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setActivityTitle("برش تصویر")
                    .setAspectRatio(1,1)
                    .setCropMenuCropButtonTitle("انتخاب")
                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                    .setFixAspectRatio(true)
                    .start(ChatUserActivity.this);


        }
    };

    /**
     * Receives connection events from ChatCustomer; several callbacks, including most Admin_ ones,
     * have empty bodies on this screen.
     */
    ChatCustomer.TheChatInterface ChatInterface = new ChatCustomer.TheChatInterface() {
        @Override
        public void ShowMessage(String msg) {

        }

        @Override
        public void ScrollToEnd() {
            ChatUser_ChatRecycler.smoothScrollToPosition(ChatList.size()-1);
        }

        @Override
        public void AddNewMsg(String MainChatId, String MsgId, String byMe, String Text, String Image, String Date, String Seen) {
            // The main chat id is recorded even when the adapter is missing, so later sends and
            // Admin_ConnectionStarted use the server's id.
            ChatCustomer.TheMainChatID = MainChatId;
            // Before the message list has loaded there is no adapter, and the list that loads
            // replaces ChatList.
            if (ChatAdapter == null)
                return;
            ChatMessageJson NewMsg = new ChatMessageJson();
            // Boolean.parseBoolean yields false for anything but "true" in any case;
            // Long.parseLong below throws NumberFormatException if MsgId is not numeric.
            NewMsg.byMe = Boolean.parseBoolean(byMe);
            NewMsg.id = Long.parseLong(MsgId);
            NewMsg.offline = false;
            NewMsg.image = Image;
            NewMsg.text = Text;
            NewMsg.date= Date;
            NewMsg.seen = Boolean.parseBoolean(Seen);
            ChatList.add(NewMsg);
            // The index is the new last position: a list of 5 becomes 6 items and row 5 is
            // inserted.
            ChatAdapter.notifyItemInserted(ChatList.size() - 1);
        }

        @Override
        public void UserTyping() {

        }

        @Override
        public void ChatFinished() {
            Toast.makeText(ChatUserActivity.this,"گفتگو به پایان رسید.",Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void AdminTyping()
        {
            // Each notice posts its own restore 2500 ms later, so the subtitle returns to
            // TheSubTitle 2.5 s after the latest notice's own timer fires.
            ChatUser_TvSubTitle.setText("پاسخگو در حال تایپ...");
            Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChatUser_TvSubTitle.setText(TheSubTitle);
                }
            },2500);
        }

        @Override
        public void SeenAll() {
            if (ChatList == null)
                return;

            // Walks the whole list and refreshes only rows whose seen flag actually changes.
            for( int i = 0;i < ChatList.size();i++)
            {
                if (!ChatList.get(i).seen)
                {
                    ChatList.get(i).seen =true;
                    ChatAdapter.notifyItemChanged(i);
                }
            }
        }

        @Override
        public void SeenShod(long MessageId) {
            if (ChatList == null)
                return;

            // Message ids are matched exactly; the loop stops at the first match, so at most one
            // row is refreshed.
            for( int i = 0;i < ChatList.size();i++)
            {
                if (ChatList.get(i).id == MessageId)
                {
                    ChatList.get(i).seen =true;
                    ChatAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }

        @Override
        public void GoRedirect(String RedirectTo) {
            // Redirect targets that StaticClasses.IsValidUrl rejects are ignored without notice.
            if (StaticClasses.IsValidUrl(RedirectTo))
            {
                StaticClasses.OpenCustomTab(ChatUserActivity.this,RedirectTo,null,false);
            }
        }

        @Override
        public void Admin_ConnectionStarted() {
            if (ShopId != 0)
            {
                // Tells the chat server about this shop and the current main chat id; ShopId is
                // nonzero here because onCreate finishes otherwise.
                StaticClasses.SendNotificationToChatServer_User(ChatUserActivity.this,ShopId,ChatCustomer.TheMainChatID);
            }
        }

        @Override
        public void Admin_BecomeOnline(String MainChatId, String Name, String Ip, String Url, String UserAgent, String Logo, String First) {

        }

        @Override
        public void Admin_uAgentChanged(String MainChatId, String PosibleAgentId) {

        }

        @Override
        public void Admin_UrlChanged(String MainChatId, String Url, String Title) {

        }

        @Override
        public void Admin_IpChanged(String MainChatId, String Ip) {

        }

        @Override
        public void Admin_UpdateName(String MainChatId, String Name, String Pic) {

        }

        @Override
        public void Admin_BecomeOffline(String MainChatId) {

        }

        @Override
        public void MakeRefresh() {

        }

        @Override
        public void Admin_LoadChat(long ChatId) {

        }
    };

    /**
     * Time in ms of the last typing notice sent; 0 lets the first keystroke send one at once.
     */
    long LastIsTyping = 0;
    TextWatcher TxtTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Throttles typing notices to one per second: keystrokes at 0, 400 and 1200 ms after a
            // notice send again only at 1200, since 0 + 1000 < 1200.
            if (LastIsTyping + 1000 < System.currentTimeMillis())
            {
                SendIsTyping();
                LastIsTyping = System.currentTimeMillis();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    void DoSend()
    {
        // Input is trimmed, so whitespace-only text counts as empty and only shows a snackbar.
        String  TheTxt = ChatUser_TxtText.getText().toString().trim();
        if (TheTxt.isEmpty())
        {
            Snackbar.make(ChatUser_ChatRecycler,"ابتدا چیزی بنویسید.",Snackbar.LENGTH_SHORT).show();
            return;
        }


        // Arguments are the user's name, the text, an empty image path, the shop and chat ids as
        // decimal strings, an empty field, TheUrl and "0"; the field is cleared without waiting
        // for delivery.
        ChatCustomer.SendNew(TheUserFullName,TheTxt,"", ShopId + "",_NullableChatId + "","",TheUrl,"0");
        ChatUser_TxtText.setText("");
    }

    /**
     * Decodes in two passes: a bounds-only decode to learn the size, then a real decode with a
     * power-of-two inSampleSize so neither side drops below NeedSize.
     */
    public Bitmap DoResizeUri(Uri uri, int NeedSize) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in,null,o);
        }

        // SampleSize doubles only while both halved sides stay at least NeedSize. For 4000x3000 at
        // 900: 2000 and 1500 pass (2), then 1000 passes but 750 fails, so 2 gives about 2000x1500.
        int w = o.outWidth,h = o.outHeight ,SampleSize = 1;
        while (true)
        {
            w /=2;
            if (w < NeedSize)
                break;
            h /=2;
            if (h < NeedSize)
                break;

            SampleSize *=2;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = SampleSize;
        // A fresh stream is opened because the first one was consumed by the bounds pass;
        // decodeStream returns null if it cannot decode the data.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in,null,options);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Only crop results are handled; a crop that ends with a result code other than RESULT_OK
        // does nothing here.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();

                try {


                    // 900 is the minimum side kept by DoResizeUri before uploading.
                    SendImage(DoResizeUri(resultUri,900));

                }
                catch (IOException e) {

                    // An IOException from opening the image shows a snackbar and returns before
                    // the super call.
                    Snackbar.make(ChatUser_ChatRecycler,"تصویر انتخاب شده مناسب نیست.",Snackbar.LENGTH_LONG).show();
                    return;
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads the bitmap through ImageUploader; on success the returned path is sent as an image
     * message with empty text, and on failure the error text is toasted.
     */
    void SendImage(Bitmap bitmap)
    {
        ImageUploader img = new ImageUploader(new ImageUploader.ImageUploaderInterface() {
            @Override
            public void SetResult(boolean IsSuccess, String Path, String ErrMessage) {


                if (!IsSuccess)
                {
                    Toast.makeText(ChatUserActivity.this,ErrMessage,Toast.LENGTH_SHORT).show();
                    return;
                }

                ChatCustomer.SendNew(TheUserFullName,"",Path,ShopId + "",_NullableChatId + "","", TheUrl,"0");

            }

            @Override
            public void OnDownloadError(String Message) {

            }
        });

        // Passes the Android id, chat token, a fixed code and the user id along with the bitmap.
        img.SendPic(this,StaticClasses.GetAndroidId(this) + "",TheToken + "" ,"717001",TheUserId,bitmap);

    }

    void SendIsTyping()
    {
        ChatCustomer.UserIsTyping();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_user);

        Window w =getWindow();
        StaticClasses.SetTopBarColor(w,getResources());
        // setLayoutDirection exists from API 17, so the right-to-left layout is forced only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            w.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_main_light);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each extra defaults to 0 when missing.
        ShopId = getIntent().getLongExtra("ShopId",0);
        ShopItemId = getIntent().getLongExtra("ShopItemId",0);
        _NullableChatId = getIntent().getLongExtra("ChatId",0);
        final String ItemTitle = getIntent().getStringExtra("ItemTitle");
        String ShopTitle = getIntent().getStringExtra("ShopTitle");

        // Without a shop nothing can be loaded or sent, so the screen closes before any network
        // call.
        if (ShopId == 0)
        {
            finish();
            return;
        }

        // The item page address embeds ShopItemId Base64URL-encoded by StaticClasses.
        if (ShopItemId != 0)
            TheUrl = "https://store.example/erd/e." + StaticClasses.Base64EncodeURL(ShopItemId + "") + "/";
        else
            TheUrl = "";

        TheChatBackground = findViewById(R.id.TheChatBackground);

        // In night mode the chat background switches to the dark drawable; otherwise the layout's
        // own background stays.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
        {
            TheChatBackground.setBackgroundResource(R.drawable.chat_back_dark);
        }

        ChatUser_Pic = findViewById(R.id.ChatUser_Pic);
        ChatUser_TxtText = findViewById(R.id.ChatUser_TxtText);
        ChatUser_ChatRecycler = findViewById(R.id.ChatUser_ChatRecycler);
        ChatUser_RelativeLoading = findViewById(R.id.ChatUser_RelativeLoading);
        ChatUser_TvTitle = findViewById(R.id.ChatUser_TvTitle);
        ChatUser_TvSubTitle = findViewById(R.id.ChatUser_TvSubTitle);
        ChatUser_BtnSend = findViewById(R.id.ChatUser_BtnSend);
        ChatUser_BtnAttach = findViewById(R.id.ChatUser_BtnAttach);

        ChatUser_BtnSend.setOnClickListener(SendClicked);
        ChatUser_BtnAttach.setOnClickListener(ImageClicked);

        ChatUser_TxtText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action sends like the button and is consumed by returning
                // true; other actions fall through.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    DoSend();
                    return true;
                }
                return false;
            }
        });

        ChatUser_TvTitle.setText("گفتگوی آنلاین: " + ShopTitle);
        // The name is set only for a user with a positive id; otherwise messages carry an empty
        // name.
        if (StaticClasses.TheUser != null && StaticClasses.TheUser.id > 0)
            TheUserFullName = StaticClasses.TheUser.fullname;

        FetchPage();

        ChatUser_TxtText.addTextChangedListener(TxtTextChanged);


        TheToken = StaticClasses.GetChatToken(this);
        if (StaticClasses.TheUser != null)
            TheUserId = StaticClasses.TheUser.id + "";

        // The chat connection is built here, before a send or a typing notice can call through it
        // (what they send before it is up waits in it), and started off the main thread. A nonzero
        // ChatId is handed over so the session resumes that chat instead of opening a new one.
        ChatCustomer = new ChatCustomer(ChatUserActivity.this,TheToken ,ItemTitle,TheUserId,ChatInterface,false);
        if (_NullableChatId != 0)
            ChatCustomer.TheMainChatID = _NullableChatId + "";
        new Thread(new Runnable() {
            @Override
            public void run() {
                ChatCustomer.Start();
            }
        }).start();

    }

    void FetchChatList()
    {
        // The loading overlay stays visible until a list parses; on final failure the activity
        // finishes instead.
        ChatUser_RelativeLoading.setVisibility(View.VISIBLE);
        DownloadChat chat = new DownloadChat(new DownloadChat.DownloadChatInterface() {
            @Override
            public void OnDownloadTextSuccess(String ResultText) {

                // The parsed list replaces ChatList and IsOffline and LastSeen from FetchPage seed
                // the adapter, so this must run after FetchPage succeeds.
                ChatList = new Gson().fromJson(ResultText,new TypeToken<List<ChatMessageJson>>(){}.getType());

                ChatAdapter = new ChatRecycler(ChatList,ChatUserActivity.this,IsOffline,LastSeen,false);
                ChatUser_ChatRecycler.setLayoutManager(new LinearLayoutManager(ChatUserActivity.this,RecyclerView.VERTICAL,false));
                ChatUser_ChatRecycler.setAdapter(ChatAdapter);
                ChatUser_RelativeLoading.setVisibility(View.GONE);
                // Scrolls to the newest message only when more than two are loaded.
                if (ChatList.size() > 2)
                    ChatUser_ChatRecycler.smoothScrollToPosition(ChatList.size() - 1);
            }

            @Override
            public void OnDownloadError(String ErrorMessage) {
                // Uses the shared TryCount; from FetchPage's reset to 1, one retry is made before
                // the toast and finish.
                TryCount++;
                if (TryCount < 3)
                {
                    FetchChatList();
                    return;
                }
                Toast.makeText(ChatUserActivity.this,"لطفا دوباره امتحان کنید...",Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        // _NullableChatId is 0 when no chat was given.
        chat.LoadChatMessagesList(TheToken,ShopId,_NullableChatId);
    }

    /**
     * Online status filled by FetchPage and handed to the adapter when FetchChatList builds it.
     */
    String LastSeen;
    boolean IsOffline;
    void FetchPage()
    {
        DownloadChat chat = new DownloadChat(new DownloadChat.DownloadChatInterface() {
            @Override
            public void OnDownloadTextSuccess(String ResultText) {
                StartChatApiJson st = new Gson().fromJson(ResultText,StartChatApiJson.class);
                // A reply with Success false shows the server's message and closes the screen
                // without loading history.
                if (!st.Success)
                {
                    Toast.makeText(ChatUserActivity.this,st.Message, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                // The logo path from the reply is loaded from the chat host, cached on disk and
                // cross-faded in.
                Glide.with(ChatUserActivity.this)
                        .load("https://chat.store.example/" + st.Logo)
                        .thumbnail(0.5f)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(ChatUser_Pic);

                ChatUser_TvTitle.setText(st.Name);
                ChatUser_TvSubTitle.setText(st.WorkHours);
                TheSubTitle = st.WorkHours;
                LastSeen = st.LastSeen;
                IsOffline = st.IsOffline;
                // Normally the adapter does not exist yet because FetchChatList runs after this,
                // so the status otherwise only reaches it through the constructor.
                if (ChatAdapter != null)
                    ChatAdapter.UpdateOnlineStatus(IsOffline,LastSeen);
                // Resetting to 1, not 0, leaves FetchChatList only two attempts.
                TryCount=1;
                FetchChatList();
            }

            @Override
            public void OnDownloadError(String ErrorMessage) {
                TryCount++;
                if (TryCount < 3)
                {
                    FetchPage();
                    return;
                }
                Toast.makeText(ChatUserActivity.this,"لطفا دوباره امتحان کنید...",Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        chat.StartChatApi(ShopId);
    }
}
