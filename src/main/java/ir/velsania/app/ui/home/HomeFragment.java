/*
 * Builds the home screen from three independent downloads: an ad slider, a horizontal category row
 * and a vertical list of top items. Each success callback parses the JSON with Gson and installs a
 * new adapter on its view. The slider auto-advances on a Timer that posts to a Handler, and a page
 * counter is shared between that runnable and the page-change listener. Pull-to-refresh always
 * reloads the top list but reloads categories and ads only when the earlier load left them null or
 * empty.
 */
package ir.velsania.app.ui.home;

import RecyclerViews.Category_MainPage_Recycler;
import RecyclerViews.MainIndexCategoryRecycler;

import Sliders.SliderMainAdapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.DownloadData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.CirclePageIndicator;

import ir.velsania.app.MainActivity;
import ir.velsania.app.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import json.tblCategory;
import json.tblads;
import json.tbltopitems;

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    ViewPager SliderPager;
    /**
     * SliderCurrentPage is the next page the timer will show; it wraps to 0 on reaching
     * SliderNum_Pages.
     */
    int SliderCurrentPage = 0, SliderNum_Pages = 0;
    CirclePageIndicator indicator;
    MainActivity Act;
    RecyclerView FragmentHome_RecyclerCategory, FragmentHome_RecyclerTopList;
    SwipeRefreshLayout FragmentHome_SwipeRefresh;
    List<tblCategory> catList;
    List<tblads> AdList;
    Timer SliderTimer;

    /**
     * getActivity() returns null before the fragment is attached, so Act stays null here and
     * onCreateView looks it up later.
     */
    public HomeFragment() {
        Act = (MainActivity) getActivity();
    }

    /**
     * A fragment recreated by the framework uses the no-arg constructor, so the lookup in
     * onCreateView covers that case too.
     */
    public HomeFragment(MainActivity MainActivity) {
        Act = MainActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        if (Act == null) Act = (MainActivity) getActivity();

        SliderPager = v.findViewById(R.id.FragmentHome_ViewPager);
        indicator = v.findViewById(R.id.FragmentHome_Indicator);
        FragmentHome_RecyclerCategory = v.findViewById(R.id.FragmentHome_RecyclerCategory);
        FragmentHome_RecyclerTopList = v.findViewById(R.id.FragmentHome_RecyclerTopList);

        FragmentHome_SwipeRefresh = v.findViewById(R.id.FragmentHome_SwipeRefresh);
        FragmentHome_SwipeRefresh.setOnRefreshListener(this);

        // The three requests start together and may complete in any order; each touches only its
        // own views.
        LoadSlider();
        LoadCats();
        LoadTopList();

        return v;
    }

    void LoadTopList() {
        DownloadData DW = new DownloadData(Act, new DownloadData.DownloadInterface() {
            @Override
            public void OnDownloadTextSuccess(String Json) {

                Gson gson = new Gson();

                Type listType = new TypeToken<ArrayList<tbltopitems>>() {
                }.getType();

                List<tbltopitems> TopItems = gson.fromJson(Json, listType);

                FragmentHome_RecyclerTopList.setLayoutManager(new LinearLayoutManager(Act));
                FragmentHome_RecyclerTopList.setAdapter(new MainIndexCategoryRecycler(TopItems, Act));
                // Freezing stops this RecyclerView from scrolling or re-laying out once its
                // adapter is installed.
                FragmentHome_RecyclerTopList.setLayoutFrozen(true);
                FragmentHome_SwipeRefresh.setRefreshing(false);
                // Only the top-list success path closes the activity's loading indicator.
                Act.CloseLoading();
            }

            @Override
            public void OnDownloadError(String ErrorText) {
                // On failure only the spinner stops; the previous adapter, if any, stays in place.
                FragmentHome_SwipeRefresh.setRefreshing(false);
            }
        });
        DW.SelectAllTops();
    }

    void LoadCats() {
        //Create Download Data Class
        DownloadData ds = new DownloadData(Act, new DownloadData.DownloadInterface() {
            @Override
            public void OnDownloadTextSuccess(String Json) {
                Gson gson = new Gson();

                Type listType = new TypeToken<ArrayList<tblCategory>>() {
                }.getType();

                // Kept in a field so onRefresh can tell whether categories need loading again; a
                // failed request leaves the old value.
                catList = gson.fromJson(Json, listType);
                FragmentHome_RecyclerCategory.setLayoutManager(new LinearLayoutManager(Act, LinearLayoutManager.HORIZONTAL, false));
                FragmentHome_RecyclerCategory.setAdapter(new Category_MainPage_Recycler(catList, Act));
            }

            @Override
            public void OnDownloadError(String ErrorText) {

            }
        });
        ds.SelectAllCategory(0, "");
    }

    void LoadSlider() {
        DownloadData DW = new DownloadData(Act, new DownloadData.DownloadInterface() {
            @Override
            public void OnDownloadTextSuccess(String Json) {
                Gson gson = new Gson();

                Type listType = new TypeToken<ArrayList<tblads>>() {
                }.getType();

                // Stored for the same check in onRefresh.
                AdList = gson.fromJson(Json, listType);
                ShowSlider(AdList);
            }

            @Override
            public void OnDownloadError(String ErrorText) {

            }
        });
        DW.SelectAllAds(1);
    }

    private void ShowSlider(List<tblads> TheList) {
        // A null list (for example an empty body) leaves the pager untouched and starts no timer.
        if (TheList == null) return;
        if (Act == null) Act = (MainActivity) getActivity();

        SliderPager.setAdapter(new SliderMainAdapter(Act, TheList, new SliderMainAdapter.SliderClicked() {
            @Override
            public void ClickedOnItem(int pos, String Link) {
                // Only links beginning with "http" (which includes "https") open in a browser; all
                // other clicks do nothing.
                if (Link != null && !Link.isEmpty() && Link.startsWith("http")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Link));
                    startActivity(browserIntent);
                }
            }
        }, true));
        indicator.setViewPager(SliderPager);
        // A single page hides the indicator by making it fully transparent rather than removing
        // it.
        if (TheList.size() == 1) indicator.setAlpha(0);
        float density = getResources().getDisplayMetrics().density;
        // The radius is 5 dp converted to pixels: at density 2.0 that is 10 px.
        indicator.setRadius(5 * density);

        SliderNum_Pages = TheList.size();

        // TimerTask runs on the Timer's own thread, so it posts Update to this Handler, which runs
        // it on the thread that created it, where the pager can be changed.
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // With 3 pages the ticks show pages 0, 1, 2, then the counter reaches 3, wraps,
                // and shows 0 again.
                if (SliderCurrentPage == SliderNum_Pages) {
                    SliderCurrentPage = 0;
                }
                SliderPager.setCurrentItem(SliderCurrentPage++, true);
            }
        };

        // Timer. A slider load replaces the previous one's timer, and onDestroyView cancels it.
        if (SliderTimer != null) SliderTimer.cancel();
        SliderTimer = new Timer();
        // The first advance comes 8000 ms after scheduling, then one every 8000 ms.
        SliderTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 8000, 8000);

        // Registered on the indicator, which setViewPager above bound to the pager.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A manual swipe resets the counter, so auto-advance continues after the page the
                // user chose. An auto-advance selects the page it just showed.
                SliderCurrentPage = position + 1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the slider's periodic posts once the fragment's views are gone.
        if (SliderTimer != null) SliderTimer.cancel();
    }

    /**
     * Example: with categories already loaded and AdList null after a failed request, only the
     * slider and top list are fetched again.
     */
    @Override
    public void onRefresh() {
        // Either top-list callback stops this spinner, whether the request succeeds or fails.
        FragmentHome_SwipeRefresh.setRefreshing(true);
        if (catList == null || catList.isEmpty()) LoadCats();
        if (AdList == null || AdList.isEmpty()) LoadSlider();
        LoadTopList();
    }
}
