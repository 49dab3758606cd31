/*
 * Shows a shop admin the chat conversations of one shop, loaded page by page from the server and
 * kept current through a live chat connection. onCreate checks for a logged-in user and a shop id,
 * then sets up the real list, a shimmering placeholder list and an endless-scroll listener.
 * onResume and pull-to-refresh load page 1, and scrolling loads later pages. FetchPage fills
 * TheList, which the adapter was given, and on the first good reply starts one ChatCustomer that
 * reports back through AdminInterface. Once that connection starts, a timer reports the admin as
 * online until onDestroy cancels it.
 */
package ir.velsania.app.ui.chat;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.EndlessRecyclerViewScrollListener;
import app.StaticClasses;

import chat.ChatCustomer;
import chat.ChatListRecycler;
import chat.DownloadChat;
import chat.json.ChatAdminViewJson;
import chat.json.ChatListShowJson;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import ir.velsania.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatListAdminActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    final String TAG = "ChatListAdmin";
    /**
     * Null until the first successful FetchPage builds it, so AdminInterface callbacks only arrive
     * after it exists.
     */
    ChatCustomer ChatAdmin;
    RecyclerView ChatLstAdmin_Recycler;
    SwipeRefreshLayout swipeRefreshLayout;
    EndlessRecyclerViewScrollListener scrollListener;
    ShimmerFrameLayout ChatLstAdmin_Shimmer;
    RecyclerView ChatLstAdmin_ShimmerFakeRecycler;
    long TheShopID = 0;
    /**
     * Counts failed downloads in a row; read and reset only inside FetchPage's callbacks.
     */
    int TryCount = 0;
    String TheUserId = "";
    String TheToken = "";
    /**
     * Comes from the server reply and stays 0 until the first success; it is sent with AddToAdmins
     * and with every online report.
     */
    long TheWebId = 0;
    ChatListRecycler ConversationsAdapter = null;
    Timer TheTimer;
    /**
     * Is changed in place and never replaced, and each change is followed by a notify call on
     * ConversationsAdapter, which was built over this list.
     */
    List<ChatListShowJson> TheList = new ArrayList<>();

    @Override
    protected void onResume() {
        // onResume also runs after onCreate, so this is the first load as well, and each return to
        // the screen reloads page 1.
        FetchPage(1);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list_admin);

        Window window = this.getWindow();
        StaticClasses.SetTopBarColor(window, getResources());
        // setLayoutDirection exists only from API 17, so older devices keep the default direction.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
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

        // A missing user and a non-positive id both close the screen before any view is set up, so
        // FetchPage never runs without views or credentials.
        if (StaticClasses.TheUser == null) {
            Toast.makeText(ChatListAdminActivity.this, "لطفا ابتدا وارد شوید.",
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (StaticClasses.TheUser.id <= 0) {
            Toast.makeText(ChatListAdminActivity.this, "لطفا ابتدا وارد شوید.",
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // A missing ShopId extra falls back to 0, which is treated as no shop chosen.
        TheShopID = getIntent().getLongExtra("ShopId", 0);
        if (TheShopID == 0) {
            Toast.makeText(ChatListAdminActivity.this, "لطفا یک فروشگاه را انتخاب کنید.",
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        ChatLstAdmin_Recycler = (RecyclerView) findViewById(R.id.ChatLstAdmin_Recycler);

        LinearLayoutManager recycler_view_layout = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        ChatLstAdmin_Recycler.setLayoutManager(recycler_view_layout);

        ConversationsAdapter = new ChatListRecycler(TheList, this, true);
        ChatLstAdmin_Recycler.setAdapter(ConversationsAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ChatLstAdmin_SwipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Kept hidden until the first reply, so only the shimmer shows while loading.
        swipeRefreshLayout.setVisibility(View.GONE);

        ChatLstAdmin_ShimmerFakeRecycler = findViewById(R.id.ChatLstAdmin_ShimmerFakeRecycler);
        ChatLstAdmin_Shimmer = findViewById(R.id.ChatLstAdmin_Shimmer);
        // Placeholder rows shown under the shimmer until the first page arrives
        List<ChatListShowJson> fakeChats = new ArrayList<>();
        ChatListShowJson temp = new ChatListShowJson(true);
        // i runs from 0 to 10 inclusive, giving 11 rows that all point to the same placeholder
        // object.
        for (int i = 0; i <= 10; i++) {
            fakeChats.add(temp);
        }
        LinearLayoutManager fakeLayout = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        ChatLstAdmin_ShimmerFakeRecycler.setLayoutManager(fakeLayout);

        ChatListRecycler fakeAdapter = new ChatListRecycler(fakeChats, this, true);
        ChatLstAdmin_ShimmerFakeRecycler.setAdapter(fakeAdapter);
        ChatLstAdmin_ShimmerFakeRecycler.setVisibility(View.VISIBLE);
        ChatLstAdmin_Shimmer.startShimmer();

        scrollListener = new EndlessRecyclerViewScrollListener(recycler_view_layout) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The listener's page number is shifted up by one, so a reported page 1 requests
                // page 2, because page 1 comes from onResume.
                FetchPage(page + 1);
            }
        };
        ChatLstAdmin_Recycler.addOnScrollListener(scrollListener);

        // Read once here and used only when ChatCustomer is built in FetchPage.
        TheToken = StaticClasses.GetChatToken(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the online reports so they do not keep running after the screen is gone.
        if (TheTimer != null) {
            TheTimer.cancel();
            TheTimer = null;
        }
        super.onDestroy();
    }

    void FetchPage(final int pageNum) {
        // The spinner stays on through automatic retries and is cleared by any reply or by the
        // final failure.
        swipeRefreshLayout.setRefreshing(true);
        DownloadChat downloadChat = new DownloadChat(new DownloadChat.DownloadChatInterface() {
            @Override
            public void OnDownloadTextSuccess(String fetchedText) {
                // Every reply, even one that cannot be parsed, ends the loading state and swaps
                // the shimmer for the real list.
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                ChatLstAdmin_ShimmerFakeRecycler.setVisibility(View.GONE);
                ChatLstAdmin_Shimmer.stopShimmer();
                Gson gson = new Gson();
                // A body that is not JSON, such as an error page, is shown like an empty one.
                ChatAdminViewJson TheJs = null;
                try {
                    TheJs = gson.fromJson(fetchedText, ChatAdminViewJson.class);
                } catch (JsonParseException ignored) {
                }
                if (TheJs == null) {
                    Toast.makeText(ChatListAdminActivity.this, "لطفا دقایقی دیگر مراجعه فرمایید.",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // On a failed reply the list is left as it was and TryCount is not reset; the
                // server's message is shown when it has one.
                if (!TheJs.success) {
                    if (TheJs.errorMessage == null || TheJs.errorMessage.isEmpty()) {
                        Toast.makeText(ChatListAdminActivity.this, "لطفا دقایقی دیگر مراجعه فرمایید.",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ChatListAdminActivity.this, TheJs.errorMessage,
                                Toast.LENGTH_SHORT).show();
                    }

                    return;
                }

                TryCount = 0;
                TheUserId = "" + TheJs.userId;
                TheWebId = TheJs.webId;

                // Page 1 or lower replaces the list, and later pages append. For example, a
                // pull-to-refresh after three pages have loaded clears all rows and then adds page
                // 1 again.
                if (pageNum <= 1) {
                    TheList.clear();
                }
                TheList.addAll(TheJs.chats);
                // The ids are set before notifyDataSetChanged so that rebound rows see them.
                ConversationsAdapter.TheWebID = TheJs.webId;
                ConversationsAdapter.TheAdminUserId = TheJs.userId;
                ConversationsAdapter.notifyDataSetChanged();

                // Only one ChatCustomer is made per activity, with the admin user id just stored in
                // the adapter. It is built here, so that a second reply finds it, and started off
                // the main thread.
                if (ChatAdmin == null) {
                    ChatAdmin = new ChatCustomer(ChatListAdminActivity.this, TheToken, "", "" + ConversationsAdapter.TheAdminUserId, AdminInterface, true);
                    new Thread(new Runnable() {
                        public void run() {
                            ChatAdmin.Start();
                        }
                    }).start();
                }

                setTitle("گفتگوی آنلاین " + TheJs.shopName);
            }

            @Override
            public void OnDownloadError(String errorMessage) {
                // TryCount is shared by every page and every refresh and is reset by a good
                // reply, so the third failure in a row closes the screen. Earlier failures retry
                // the same page at once.
                TryCount += 1;
                // Starting from 0, the first error sets 1 and retries, the second sets 2 and
                // retries, and the third sets 3 and closes the screen.
                if (TryCount < 3) {
                    FetchPage(pageNum);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(ChatListAdminActivity.this, "لطفا دوباره امتحان کنید...",
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
        // Each request sends the page number and shop id together with the logged-in user's id,
        // mobile, email and password.
        downloadChat.LoadChatsAdmin(pageNum, "" + StaticClasses.TheUser.id, TheShopID, StaticClasses.TheUser.mobile, StaticClasses.TheUser.email, StaticClasses.TheUser.pass);
    }

    @Override
    public void onRefresh() {
        FetchPage(1);
    }

    /**
     * Built when the activity object is created, so it exists before FetchPage passes it to
     * ChatCustomer. Of its callbacks, only Admin_BecomeOnline and Admin_ConnectionStarted change
     * anything.
     */
    ChatCustomer.TheChatInterface AdminInterface = new ChatCustomer.TheChatInterface() {
        @Override
        public void UserTyping() {

        }

        @Override
        public void SeenAll() {

        }

        @Override
        public void GoRedirect(String URL) {

        }

        @Override
        public void AddNewMsg(String ChatId, String MessageId, String byMe, String Text, String Image, String Date, String Seen) {
            if (ConversationsAdapter == null) {
                return;
            }
        }

        @Override
        public void AdminTyping() {

        }

        @Override
        public void SeenShod(long MessageId) {

        }

        @Override
        public void ShowMessage(String TheMsg) {

        }

        @Override
        public void ChatFinished() {

        }

        @Override
        public void Admin_LoadChat(final long ChatId) {

        }

        @Override
        public void Admin_UpdateName(String UserChatKey, String NewName, String UserEmail) {

        }

        @Override
        public void Admin_IpChanged(String UserChatKey, String IpAddress) {

        }

        @Override
        public void Admin_uAgentChanged(String UserChatKey, String NewUAgent) {

        }

        @Override
        public void Admin_BecomeOnline(final String UserKey, final String UserName, final String Ip, final String Url, final String UserAgent, final String Logo, final String First) {
            // Guards against an online event arriving before the adapter exists.
            if (ConversationsAdapter == null) {
                return;
            }
            MoveTop(UserName, UserKey, Url);
        }

        @Override
        public void Admin_BecomeOffline(String UserKey) {

        }

        @Override
        public void Admin_UrlChanged(String UserKey, String PageUrl, String PageTitle) {

        }

        @Override
        public void Admin_ConnectionStarted() {
            // Registers this admin for the site's web id before the online reports start.
            ChatAdmin.AddToAdmins("" + TheWebId);

            // An existing timer is reused, so onDestroy has a single timer to cancel.
            if (TheTimer == null) {
                TheTimer = new Timer();
            }

            // Report this admin as online every 30 seconds
            TheTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Uses Log.e, so each report appears in the log at error level.
                    Log.e(TAG, "Send iAmOnline()");
                    ChatAdmin.iAmOnline("" + TheWebId);
                }
            }, 0, 30 * 1000);
        }

        @Override
        public void ScrollToEnd() {

        }

        @Override
        public void MakeRefresh() {

        }
    };

    // Puts the chat at the top of the list and drops its older entry
    void MoveTop(String UserName, String UserKey, String Url) {
        // UserKey is parsed before anything is inserted, so a non-numeric key throws, is caught
        // below, and leaves the list unchanged.
        try {
            ChatListShowJson tempCh = new ChatListShowJson();
            tempCh.chatId = Long.parseLong(UserKey);
            tempCh.name = UserName;
            tempCh.text = "پیام جدید";
            tempCh.logo = "";
            tempCh.image = "";
            tempCh.currentPageUrl = Url;
            tempCh.time = "چند لحظه پیش";
            tempCh.shopId = TheShopID;

            // The new row is inserted first and older rows are removed after, so each notify
            // position matches the list at that moment.
            TheList.add(0, tempCh);
            ConversationsAdapter.notifyItemInserted(0);

            // Example: chat ids [5, 7, 9] with user 7 coming online become [7, 5, 7, 9] after the
            // insert, and the loop then removes index 2, leaving [7, 5, 9].
            for (int i = 1; i < TheList.size(); i++) {
                if (TheList.get(i).chatId == tempCh.chatId) {
                    TheList.remove(i);
                    ConversationsAdapter.notifyItemRemoved(i);
                    // Steps back one so the row that moved into the removed slot is checked too.
                    i--;
                }
            }
        } catch (Exception e) {

        }
    }
}
