/*
 * Shows the user's chats as a paged list with pull-to-refresh and endless scrolling. Page 1 is
 * loaded on every resume and on every refresh and replaces the list; the scroll listener requests
 * later pages, which are appended. TheList backs the adapter throughout, and one TryCount counts
 * retries for whichever page is loading.
 */
package ir.velsania.app.ui.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.EndlessRecyclerViewScrollListener;
import app.StaticClasses;

import chat.ChatListRecycler;
import chat.DownloadChat;
import chat.json.ChatListShowJson;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.velsania.app.R;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Chat extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Host activity captured in onCreate and used as the context for the token, layout manager,
     * adapter and toasts.
     */
    Activity Act;
    RelativeLayout FragChat_RelativeNoMessage;
    RecyclerView FragChat_List;
    SwipeRefreshLayout swipeRefreshLayout;
    EndlessRecyclerViewScrollListener scrollListener;

    List<ChatListShowJson> TheList = new ArrayList<ChatListShowJson>();
    ChatListRecycler TheAdapter = null;

    final String TAG = "TheChat";

    public Fragment_Chat() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Act = getActivity();
    }

    String TheToken = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chat, container, false);

        TheToken = StaticClasses.GetChatToken(Act);

        FragChat_RelativeNoMessage = v.findViewById(R.id.FragChat_RelativeNoMessage);
        swipeRefreshLayout = v.findViewById(R.id.FragChat_Refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        FragChat_List = v.findViewById(R.id.FragChat_List);
        LinearLayoutManager lm = new LinearLayoutManager(Act, RecyclerView.VERTICAL,false);
        FragChat_List.setLayoutManager(lm);
        TheAdapter = new ChatListRecycler(TheList,Act,false);
        FragChat_List.setAdapter(TheAdapter);
        // The listener's page index plus one is sent as the server page number; page 1 comes from
        // onResume and onRefresh.
        scrollListener = new EndlessRecyclerViewScrollListener(lm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                FetchList(page + 1);
            }
        };
        FragChat_List.addOnScrollListener(scrollListener);
        return  v;
    }


    /**
     * Shared by all pages and reset only by a successful load, so after three failures later
     * failures stop retrying until a load succeeds.
     */
    int TryCount=0;
    void FetchList(int PageNum)
    {
        swipeRefreshLayout.setRefreshing(true);
        DownloadChat dl = new DownloadChat(new DownloadChat.DownloadChatInterface() {
            @Override
            public void OnDownloadTextSuccess(String ResultText) {

                TryCount=0;
                List<ChatListShowJson> l = new Gson().fromJson(ResultText,new TypeToken<List<ChatListShowJson>>(){}.getType());
                // Page 1 clears the list first so a refresh replaces it; other pages append their
                // items.
                if (PageNum == 1)
                    TheList.clear();
                TheList.addAll(l);

                // The empty-state view shows only when the combined list has no items.
                if (TheList.size() == 0)
                    FragChat_RelativeNoMessage.setVisibility(View.VISIBLE);
                else
                    FragChat_RelativeNoMessage.setVisibility(View.GONE);


                // The whole list is redrawn because page 1 may have replaced every row.
                TheAdapter.notifyDataSetChanged();

                swipeRefreshLayout.setRefreshing(false);
            }

            // A failure retries the same page while TryCount is below 3; a good reply resets it.
            // After that, the spinner stops and a toast is shown.
            @Override
            public void OnDownloadError(String ErrorMessage) {
                TryCount++;
                if (TryCount < 3)
                    FetchList(PageNum);
                else {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(Act,"خطایی در برقراری ارتباط با سرور چت رخ داده است.",Toast.LENGTH_SHORT).show();
                }
            }
        });
        dl.LoadChatList(TheToken,PageNum);
    }

    @Override
    public void onRefresh() {
        FetchList(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        FetchList(1);//load data every time fragment is resumed!
    }
}
