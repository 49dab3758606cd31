/*
 * Shows the signed-in user's items in a grid, loaded from the server in "userlist" or "lastseen"
 * mode, or a login card when no user is signed in. onCreateView looks up the views, builds a real
 * grid and a shimmer placeholder grid, and starts a forced load. onResume, onHiddenChanged and
 * pull-to-refresh call LoadUserList, which sends at most one unforced request per minute. The
 * download callbacks parse the JSON with Gson, refill TheItems in place and switch between the
 * grid, the no-item view and the loading views.
 */
package ir.velsania.app.ui.favorite;

import RecyclerViews.PrdRecycler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.DownloadData;
import app.GridLayoutManagerRTL;
import app.StaticClasses;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.velsania.app.LoginActivity;
import ir.velsania.app.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import json.tblItem;

public class Fragment_Favorite extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    final String TAG = "Fav_Frag";
    /**
     * Bundle key under which newInstance stores the list mode; onCreate reads it back.
     */
    private static final String ARG_ListMode = "ARG_LstMode";
    Activity Act;
    /**
     * Either "userlist" or "lastseen" selects the request in LoadUserList; an empty string shows
     * the no-item view instead.
     */
    private String TheListMode;
    RecyclerView FragFav_Recycler, FragFav_ShimmerFakeRecycler;
    ProgressBar FragFav_ProgressBar;
    CardView FragFav_CvLoginFirst;
    TextView FragFav_TvNoItem;
    ShimmerFrameLayout FragFav_Shimmer;
    SwipeRefreshLayout UserList_SwipeRefresh1, UserList_SwipeRefreshNoItem;
    PrdRecycler adapter;
    /**
     * Passed to the adapter in onCreateView; each successful load clears and refills this same
     * list object before notifying the adapter.
     */
    List<tblItem> TheItems = new ArrayList<>();
    /**
     * Millisecond timestamp of the last started load; at 0 the first unforced call always passes,
     * since any current time minus 0 exceeds 60000.
     */
    long LastTime = 0;

    public Fragment_Favorite() {
        // Required empty public constructor
    }

    /**
     * The mode goes into the arguments bundle, so it is available again in onCreate when the
     * framework recreates the fragment.
     */
    public static Fragment_Favorite newInstance(String ListMode) {
        Fragment_Favorite fragment = new Fragment_Favorite();
        Bundle args = new Bundle();
        args.putString(ARG_ListMode, ListMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing key both fall back to "userlist"; an explicitly empty
        // mode is kept.
        if (getArguments() != null) {
            TheListMode = getArguments().getString(ARG_ListMode);
        }

        if (TheListMode == null)
            TheListMode = "userlist";

        // Used as the Context for the layout managers, adapters and DownloadData below.
        Act = getActivity();


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hiding and showing; the one-minute throttle keeps repeated tab switches
        // from refetching.
        LoadUserList(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unforced, so returning to the screen within a minute of the last load does not send a
        // new request.
        LoadUserList(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_favorite, container, false);

        // One swipe layout wraps the grid and the other wraps the no-item view; both route to
        // onRefresh, so a pull works whichever is visible.
        UserList_SwipeRefresh1 = view.findViewById(R.id.UserList_SwipeRefresh1);
        UserList_SwipeRefresh1.setOnRefreshListener(this);

        UserList_SwipeRefreshNoItem = view.findViewById(R.id.UserList_SwipeRefreshNoItem);
        UserList_SwipeRefreshNoItem.setOnRefreshListener(this);


        FragFav_ShimmerFakeRecycler = view.findViewById(R.id.FragFav_ShimmerFakeRecycler);
        FragFav_Shimmer = view.findViewById(R.id.FragFav_Shimmer);
        FragFav_Shimmer.startShimmer();

        FragFav_ProgressBar = view.findViewById(R.id.FragFav_ProgressBar);
        FragFav_Recycler = view.findViewById(R.id.FragFav_Recycler);
        FragFav_TvNoItem = view.findViewById(R.id.FragFav_TvNoItem);
        FragFav_CvLoginFirst = view.findViewById(R.id.FragFav_CvLoginFirst);


        DownloadData.SubmitGoogleAnalyticView("userlastactivity");

        // Signed in means TheUser is set and its id is positive; LoadUserList applies the same
        // test.
        if (StaticClasses.TheUser != null && StaticClasses.TheUser.id > 0) {
            FragFav_CvLoginFirst.setVisibility(View.GONE);
            if (TheListMode.isEmpty()) {
                FragFav_ProgressBar.setVisibility(View.GONE);
                FragFav_Shimmer.setVisibility(View.GONE);
                FragFav_TvNoItem.setVisibility(View.VISIBLE);

                UserList_SwipeRefreshNoItem.setVisibility(View.VISIBLE);

            } else {

                FragFav_CvLoginFirst.setVisibility(View.GONE);

                // The grid starts with three default-constructed items, which the first successful
                // load replaces.
                TheItems = new ArrayList<>();
                for (int i = 0; i < 3; i++) {
                    TheItems.add(new tblItem());
                }
                // One column count is shared by both grids and both adapters, so the placeholders
                // line up with the real layout.
                int NumCol = StaticClasses.CalculateNumberOfColumns(Act);

                GridLayoutManagerRTL mLayoutManager = new GridLayoutManagerRTL(Act, NumCol, LinearLayoutManager.VERTICAL, false, true);

                FragFav_Recycler.setLayoutManager(mLayoutManager);
                adapter = new PrdRecycler(TheItems, Act, R.layout.recycler_item, NumCol);
                FragFav_Recycler.setAdapter(adapter);

                //load shimmer items
                List<tblItem> tmpFakeList = new ArrayList<>();
                // Six items built with tblItem(true) fill the grid inside the shimmer frame that
                // is shown while loading.
                for (int i = 0; i < 6; i++) {
                    tmpFakeList.add(new tblItem(true));
                }
                // A RecyclerView layout manager can be attached to only one RecyclerView, so the
                // shimmer grid needs its own.
                GridLayoutManagerRTL FakemLayoutManager = new GridLayoutManagerRTL(Act, NumCol, LinearLayoutManager.VERTICAL, false, true);
                FragFav_ShimmerFakeRecycler.setLayoutManager(FakemLayoutManager);
                PrdRecycler FakeAdapter = new PrdRecycler(tmpFakeList, Act, R.layout.recycler_item, NumCol);
                FragFav_ShimmerFakeRecycler.setAdapter(FakeAdapter);


                //Download data from website. A rebuilt view (MainActivity.UpdateFavs) must load
                // for the current user, so this load skips the one-minute throttle.
                LoadUserList(true);
            }
        } else {
            // No signed-in user: every loading and no-item view is hidden and only the login card
            // remains.
            FragFav_ProgressBar.setVisibility(View.GONE);
            FragFav_Shimmer.setVisibility(View.GONE);
            FragFav_TvNoItem.setVisibility(View.GONE);
            UserList_SwipeRefreshNoItem.setVisibility(View.GONE);

            FragFav_CvLoginFirst.setVisibility(View.VISIBLE);

            CardView FragFav_CvLogin = view.findViewById(R.id.FragFav_CvLogin);
            FragFav_CvLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent LoginIntent = new Intent(Act, LoginActivity.class);
                    startActivity(LoginIntent);
                }
            });
        }

        return view;
    }

    /**
     * ForceLoadData skips the throttle. Example: after a load at t=100000 ms, an onResume at
     * t=130000 is skipped (30000 is not over 60000), while one at t=170001 loads (70001).
     */
    private void LoadUserList(boolean ForceLoadData) {

        // Views are assigned in onCreateView; a null progress bar means they have not been looked
        // up yet, so nothing can be shown.
        if (FragFav_ProgressBar == null)
            return;
        // Without a signed-in user or with an empty mode there is no list to load: onCreateView
        // has shown the login card or the no-item view, and only a pulled spinner is stopped.
        if (StaticClasses.TheUser == null || StaticClasses.TheUser.id <= 0 || TheListMode.isEmpty()) {
            UserList_SwipeRefreshNoItem.setRefreshing(false);
            return;
        }

        long CTime = new Date().getTime();
        if (CTime - LastTime > 60000 || ForceLoadData) { //1 minute
            // Stamped when the request starts, not when it succeeds, so a failed load also starts
            // the one-minute window.
            LastTime = CTime;

            UserList_SwipeRefresh1.setRefreshing(true);
            UserList_SwipeRefreshNoItem.setRefreshing(true);

            // Loading state: progress bar and shimmer are shown, and both the grid and the no-item
            // view are hidden until a callback chooses one.
            FragFav_ProgressBar.setVisibility(View.VISIBLE);
            FragFav_Recycler.setVisibility(View.GONE);
            UserList_SwipeRefresh1.setVisibility(View.GONE);


            FragFav_TvNoItem.setVisibility(View.GONE);
            UserList_SwipeRefreshNoItem.setVisibility(View.GONE);

            FragFav_Shimmer.setVisibility(View.VISIBLE);
            FragFav_Shimmer.startShimmer();

            DownloadData DW = new DownloadData(Act, new DownloadData.DownloadInterface() {
                @Override
                public void OnDownloadTextSuccess(String Json) {

                    // Both callbacks start by stopping the progress bar and both spinners,
                    // whichever swipe layout was pulled.
                    FragFav_ProgressBar.setVisibility(View.GONE);
                    UserList_SwipeRefresh1.setRefreshing(false);
                    UserList_SwipeRefreshNoItem.setRefreshing(false);
                    try {
                        Gson gson = new Gson();

                        Type listType = new TypeToken<List<tblItem>>() {
                        }.getType();

                        // Gson returns null for an empty body, so tmp can be null and is then
                        // handled like an empty list.
                        List<tblItem> tmp = gson.fromJson(Json, listType);

                        // For an empty result the grid stays hidden from the loading state and
                        // only the no-item view appears.
                        if (tmp == null || tmp.size() == 0) {
                            FragFav_TvNoItem.setVisibility(View.VISIBLE);
                            UserList_SwipeRefreshNoItem.setVisibility(View.VISIBLE);

                            FragFav_Shimmer.setVisibility(View.GONE);
                        } else {
                            FragFav_TvNoItem.setVisibility(View.GONE);
                            UserList_SwipeRefreshNoItem.setVisibility(View.GONE);

                            FragFav_Recycler.setVisibility(View.VISIBLE);
                            UserList_SwipeRefresh1.setVisibility(View.VISIBLE);
                        }

                        // Clearing and refilling keeps the list object that was passed to the
                        // adapter, so the notify below redraws from the new contents.
                        TheItems.clear();
                        if (tmp != null)
                            TheItems.addAll(tmp);

                        adapter.notifyDataSetChanged();

                        FragFav_Shimmer.stopShimmer();
                        FragFav_Shimmer.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        // Items from the previous load stay in the list, but the grid stays
                        // hidden. Only the no-item views are shown.
                        FragFav_TvNoItem.setVisibility(View.VISIBLE);
                        UserList_SwipeRefreshNoItem.setVisibility(View.VISIBLE);
                        FragFav_Shimmer.stopShimmer();
                        FragFav_Shimmer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void OnDownloadError(String ErrorText) {

                    // A failed request ends in the same no-item view as an empty result; pulling
                    // that view retries with a forced load.
                    FragFav_ProgressBar.setVisibility(View.GONE);
                    UserList_SwipeRefresh1.setRefreshing(false);
                    UserList_SwipeRefreshNoItem.setRefreshing(false);
                    FragFav_Shimmer.stopShimmer();
                    FragFav_Shimmer.setVisibility(View.GONE);

                    FragFav_TvNoItem.setVisibility(View.VISIBLE);
                    UserList_SwipeRefreshNoItem.setVisibility(View.VISIBLE);
                }
            });
            // Only these two modes send a request.
            if (TheListMode.equals("userlist"))
                DW.SelectUserPriceList();
            else if (TheListMode.equals("lastseen"))
                DW.SelectLastSeenUserItem(30);

            // A metrics event carrying the list mode is sent for each started load.
            DownloadData.SubmitMetrixEvent("btxsb", TheListMode, 0, null);
        }
    }


    // Pull To Refresh
    @Override
    public void onRefresh() {
        // Forced so a pull always fetches; without a signed-in user, LoadUserList only stops the
        // no-item spinner.
        LoadUserList(true);
    }
}
