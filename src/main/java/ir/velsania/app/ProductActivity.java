/*
 * Shows one product's detail page from the product id passed in the launching intent. onCreate
 * wires every section, then fires independent DownloadData requests (details, sellers,
 * suggestions, breadcrumb, similar items, properties, news, comments, price-notification status).
 * Each callback fills only its own section, so they may finish in any order. The sections sit
 * stacked in one NestedScrollView, and a horizontal tab strip both jumps to a section
 * (ScrollToView) and follows the scroll position. The two share TheActiveTAB, the Level*Top
 * values, the ShowTab flags and AllowCheckScroll. An image slider auto-advances on a Timer that
 * onDestroy cancels, and comments are posted through CommentDialog and the NewComment callback.
 */
package ir.velsania.app;

import Dialogs.ChartDialog;
import Dialogs.CommentDialog;
import Dialogs.DialogWithInterface;

import RecyclerViews.CategoryBreadcrumbRecycler;
import RecyclerViews.CommentsRecycler;
import RecyclerViews.NiazRecycler;
import RecyclerViews.OutNewsRecycler;
import RecyclerViews.PrdRecycler;
import RecyclerViews.PrdTabsRecycler;
import RecyclerViews.PropertiesRecycler;
import RecyclerViews.ShopItemsRecycler;

import Sliders.SliderMainAdapter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.LruCache;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.ConnectivityReceiver;
import app.CustomLinearLayoutManager;
import app.DownloadData;
import app.EndlessRecyclerViewScrollListener;
import app.FarsiHelper;
import app.FirebaseAnalyticClass;
import app.GridLayoutManagerRTL;
import app.NumberTextWatcherForThousand;
import app.StaticClasses;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.CirclePageIndicator;

import ir.velsania.app.prd.CommentsActivity;
import ir.velsania.app.prd.NewsActivity;
import ir.velsania.app.prd.PropertiesActivity;
import ir.velsania.app.prd.SellerListFullActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import json.ListPrdTab;
import json.tblCategory;
import json.tblItem;
import json.tblcomment;
import json.tblitemproperties;
import json.tblniazimportant;
import json.tbloutnews;
import json.tblshopproduct;

/**
 * Activity state lives in package-private fields assigned in onCreate and in the download
 * callbacks, so any method may run before the data it reads has arrived.
 */
public class ProductActivity extends AppCompatActivity
{
	/**
	 * When the page was opened from a notification, MainActivity is started with
	 * FLAG_ACTIVITY_CLEAR_TOP before the normal back handling finishes this activity. If an
	 * instance of MainActivity already sits in the task, the activities above it are cleared.
	 */
	@Override
	public void onBackPressed()
	{
		if (FromNotification)
		{
			Intent i = new Intent(ProductActivity.this, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		super.onBackPressed();
	}
	TextView Prd_PriceTitle, Prd_PriceTo, Prd_PriceFrom, Prd_TxtTitle, Prd_TxtTitle2, Prd_TxtNoPrp, Prd_TxtNoComment;
	TextView Prd_TvShowAllProperties, Prd_TvShowAllComments;
	/**
	 * Set in onCreate from the integer extra "FromNotification"; only the value 1 makes it true.
	 */
	boolean FromNotification = false;
	ViewPager Prd_ViewPager;
	CirclePageIndicator Prd_Indicator;
	ImageView Prd_ImgSlideLeft, Prd_ImgSlideRight;
	LinearLayout Prd_BtnChart,Prd_CommentLinearForScroll, Prd_BtnShare;
	RelativeLayout Prd_Loading;
	LinearLayout Prd_PrpLinearForScroll, Prd_BtnLike;
	RecyclerView Prd_RecyclerTAB;
	NestedScrollView Prd_ScrollBar;
	AppBarLayout app_bar_layout;
	CollapsingToolbarLayout collapsingToolbarLayout;
	Button FragComment_BtnShowAll, FragPrp_BtnShowAll, FragPrp_BtnShowAllNews;
	RecyclerView FragComment_CommentsRecycler;
	TextView Prd_PriceTopTo, Prd_PriceTopFrom;
	
	List<ListPrdTab> TabItems;
	PrdTabsRecycler TabAdapter;
	
	LinearLayout  Prd_SellerLinearForScroll, Prd_SimilarLinearForScroll;
	TextView Prd_TvShowAllSellers;
	RecyclerView FragPrp_PrpRecycler, FragSeller_SimilarRecycler, FragSellerFakeRecycler;
	RecyclerView FragSeller_Breadcrumb, FragSeller_SellersRecycler, FragSeller_NiazRecycler, FragSeller_NiazRecycler2;
    RecyclerView FragPrp_PrpOutNews;
	
	TextView FragSeller_NiazTitle, FragSeller_NiazTitle2;
	TextView FragSeller_TvSimilar, FragPrp_TvOutNews;
	TextView FragSeller_SellersCount;
	
	ShimmerFrameLayout FragSellerFakeShimmer;
	Button FragSeller_BtnShowAll;
	/**
	 * One divisor for both the cache budget and each entry's size in ShowAllSellers, so that
	 * LruCache compares kilobytes with kilobytes.
	 */
	final int kiloByte = 1024;
	/**
	 * Static and public, so it outlives this activity instance and can be reached from other
	 * classes through PrdFullListCacheKey. ShowAllSellers replaces it with a new cache on each
	 * call.
	 */
	public static LruCache<String, String> mMemoryCache;
	Toolbar toolbar;
	final  String TAG= "ProductAct";
	final int ScrollConstant = 125; // offset above each section when scrolling to it
	/**
	 * SliderCurrentPage mirrors the ViewPager's selected index and SliderNum_Pages the image count
	 * set by ShowSlider; the next/prev helpers wrap between 0 and SliderNum_Pages - 1.
	 */
	int SliderCurrentPage = 0, SliderNum_Pages = 0;
	/**
	 * The single auto-advance timer. ShowSlider cancels the previous one before creating another,
	 * and onDestroy cancels the last one.
	 */
	Timer swipeTimer;
	public static final String PrdFullListCacheKey = "FulLstPrd";
	
	/**
	 * similarAdapter and SimilarList are shared by FirstSimilarLoad and FetchSimilarByPageNumber;
	 * each page is appended to the same list object the adapter was built on.
	 */
	PrdRecycler similarAdapter = null;
	EndlessRecyclerViewScrollListener scrollListener;
	List<tblItem> SimilarList = new ArrayList<>();
	
	List<tblitemproperties> ThePropertiesList;
    List<tbloutnews> TheOutNews;
	/**
	 * Starts as the "PrdName" extra (possibly null) and is replaced by the server title once
	 * FetchData succeeds. Intents, the share text and the analytics calls read whichever value is
	 * current.
	 */
	String ThePrdName;
	long ThePrdId;
	/**
	 * Local copy of the server's price-notification state for this product; only
	 * update_reminder_icon turns it into the icon's tint.
	 */
	boolean ThePriceNotification = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        if (!ConnectivityReceiver.isConnected())
		{
			Intent I = new Intent(this, OfflineActivity.class);
			I.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(I); finish();
		}
        setContentView(R.layout.activity_product);
		Intent i = getIntent();
		// A missing or zero "PrdId" extra gives 0, and the activity closes right away, before any
		// listener is attached or request sent.
		ThePrdId =  i.getLongExtra("PrdId", 0);
		if (0L == ThePrdId)	{finish();	return;	}
		FromNotification = 1 == i.getIntExtra("FromNotification", 0);

		Window w = getWindow();
		// Layout direction is forced right-to-left only where View.setLayoutDirection exists (API
		// 17 and up).
		StaticClasses.SetTopBarColor(w, getResources(), R.color.Gray_White);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			w.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar); toolbar.setNavigationIcon(R.drawable.ic_close_dark);
		// The toolbar close button does the same notification check as onBackPressed but calls
		// finish() directly.
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) { if (FromNotification)
				{
					Intent i = new Intent(ProductActivity.this, MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} finish(); 	}
			});
				
		ThePrdName = i.getStringExtra("PrdName");
		if (ThePrdName != null)
		setTitle(ThePrdName);
		
		collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
		collapsingToolbarLayout.setTitle(ThePrdName);
		// A transparent expanded-title colour keeps the name hidden while the app bar is open; it
		// appears only in the collapsed toolbar.
		collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
		
        Prd_Loading = findViewById(R.id.Prd_Loading);
        
        app_bar_layout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        app_bar_layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
            {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
                {        
                }
            });
        
		// These four containers are the sections the tabs refer to; their getTop() and getHeight()
		// drive both tab highlighting and ScrollToView.
		Prd_SellerLinearForScroll = (LinearLayout) findViewById(R.id.Prd_SellerLinearForScroll);
        Prd_PrpLinearForScroll = (LinearLayout) findViewById(R.id.Prd_PrpLinearForScroll);
        Prd_CommentLinearForScroll = (LinearLayout) findViewById(R.id.Prd_CommentLinearForScroll);
        Prd_SimilarLinearForScroll = (LinearLayout) findViewById(R.id.Prd_SimilarLinearForScroll);
		
		// Tab ids 1 to 4 pair, in ScrollToView and the scroll listener, with the sellers,
		// properties, comments and similar-items containers in that order. Only tab 1 starts
		// marked active, which matches the TheActiveTAB default of 1.
		TabItems = new ArrayList<>();
		TabItems.add(new ListPrdTab(1, "فروشندگان", true));
		TabItems.add(new ListPrdTab(2, "مشخصات فنی", false));
		TabItems.add(new ListPrdTab(3, "نظرات کاربران", false));
		TabItems.add(new ListPrdTab(4, "محصولات مشابه", false));
		Prd_RecyclerTAB = (RecyclerView) findViewById(R.id.Prd_RecyclerTAB);
		Prd_RecyclerTAB.setLayoutManager(new LinearLayoutManager(this,LinearLayout.HORIZONTAL, false));
		// Tapping a tab reports its id, not its list position. Ids still line up after HideRadif
		// removes tab 2, which positions would not.
		TabAdapter = new PrdTabsRecycler(TabItems, new PrdTabsRecycler.ScrollToViewById()
			{
				@Override
				public void DoScroll(int id)
				{        ScrollToView(id);
				}
			}, this);
		Prd_RecyclerTAB.setAdapter(TabAdapter);
		
		Prd_ScrollBar = (NestedScrollView) findViewById(R.id.Prd_ScrollBar);
		// Section tops and heights are re-read on every scroll event because each section grows or
		// shrinks as its download arrives. Example: sellers top 100, height 800 gives Level1Top
		// -25 and a limit of 775, so scrollY 500 highlights tab 1. With properties top 900
		// (Level2Top 775) and height 600, scrollY 780 highlights tab 2 up to 1375.
		Prd_ScrollBar.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
			{
				@Override
				public void onScrollChanged()
				{
					// While ScrollToView animates, tracking is off so intermediate positions
					// cannot overwrite the tab the user picked.
					if (!AllowCheckScroll)	return;
					int scrolly = Prd_ScrollBar.getScrollY();
					Level1Top = Prd_SellerLinearForScroll.getTop()- ScrollConstant;
					Level2Top = Prd_PrpLinearForScroll.getTop()- ScrollConstant;
					Level3Top = Prd_CommentLinearForScroll.getTop()- ScrollConstant;
					Level4Top = Prd_SimilarLinearForScroll.getTop()- ScrollConstant;
					Level1Height = Prd_SellerLinearForScroll.getHeight();
					Level2Height = Prd_PrpLinearForScroll.getHeight();
					Level3Height = Prd_CommentLinearForScroll.getHeight();
					Level4Height = Prd_SimilarLinearForScroll.getHeight();
					// highlight the tab of the section currently under the scroll position
					if (scrolly < (Level1Top + Level1Height) && ShowTab1)
					{
						if (TheActiveTAB == 1) return; // already active
						TheActiveTAB = 1;
						TabAdapter.UpdateVisibleItem(1);
						// For the first and last tabs the strip is also scrolled so the
						// highlighted tab stays in view.
						Prd_RecyclerTAB.scrollToPosition(0);
					}
					else if (scrolly < (Level2Top + Level2Height)  && ShowTab2)
					{
						if (TheActiveTAB == 2) return; // already active
						TheActiveTAB = 2;
						TabAdapter.UpdateVisibleItem(2);
					}
					else if (scrolly < (Level3Top + Level3Height)  && ShowTab3)
					{
						if (TheActiveTAB == 3) return; // already active
						TheActiveTAB = 3;
						TabAdapter.UpdateVisibleItem(3);
					}
					else if (ShowTab4)
					{
						if (TheActiveTAB == 4) return; // already active
						TheActiveTAB = 4;
						TabAdapter.UpdateVisibleItem(4);
						Prd_RecyclerTAB.scrollToPosition(3);
					}
				}
			});
		
		Prd_ViewPager = (ViewPager) findViewById(R.id.Prd_ViewPager);
		Prd_Indicator = findViewById(R.id.Prd_Indicator);
		Prd_ImgSlideLeft = (ImageView) findViewById(R.id.Prd_ImgSlideLeft);
		Prd_ImgSlideRight = (ImageView) findViewById(R.id.Prd_ImgSlideRight);
		Prd_BtnChart = (LinearLayout) findViewById(R.id.Prd_BtnChart);
		// The chart dialog receives only the product id.
		Prd_BtnChart.setOnClickListener(ShowChart);
		
		Prd_BtnShare = (LinearLayout) findViewById(R.id.Prd_BtnShare);
		Prd_BtnShare.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ShareThis();
				}
			});
		
		// The like button toggles the price notification; signed-out users are sent to login
		// instead.
		Prd_BtnLike = (LinearLayout) findViewById(R.id.Prd_BtnLike);
		Prd_BtnLike.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)	{

					ChangePriceNotificationStatus();
				}
			});
		
		Prd_TxtTitle = findViewById(R.id.Prd_TxtTitle);
		Prd_TxtTitle2 = findViewById(R.id.Prd_TxtTitle2);
		Prd_PriceTitle = findViewById(R.id.Prd_PriceTitle);
		Prd_PriceFrom = findViewById(R.id.Prd_PriceFrom);
		Prd_PriceTo = findViewById(R.id.Prd_PriceTo);
		Prd_PriceTopTo = findViewById(R.id.Prd_PriceTopTo);
		Prd_PriceTopFrom = findViewById(R.id.Prd_PriceTopFrom);
		
		
		//Fragment Sellers
		FragSellerFakeShimmer = findViewById(R.id.FragSellerFakeShimmer);
		FragSellerFakeRecycler = findViewById(R.id.FragSellerFakeRecycler);
		
		List<tblshopproduct> FakeItems = new ArrayList<>();
		// Four placeholder rows, k from 0 to 3, shimmer until the real seller list arrives.
		for (int k = 0; k<=3;k++) 	FakeItems.add(new tblshopproduct(true));
		// The placeholder adapter gets 0 as product id, while the real seller adapter in
		// FetchSellers gets ThePrdId.
		ShopItemsRecycler FakeAdapter = new ShopItemsRecycler(FakeItems, this, R.layout.recycler_shop_items, 0);
		FragSellerFakeRecycler.setLayoutManager(new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false, false));
		FragSellerFakeRecycler.setAdapter(FakeAdapter);
		FragSellerFakeShimmer.setVisibility(View.VISIBLE);
		FragSellerFakeShimmer.startShimmer();
		FragSeller_BtnShowAll = findViewById(R.id.FragSeller_BtnShowAll);
		Prd_TvShowAllSellers = findViewById(R.id.Prd_TvShowAllSellers);
		FragSeller_SellersCount = findViewById(R.id.FragSeller_SellersCount);
		
		FragSeller_SellersRecycler = findViewById(R.id.FragSeller_SellersRecycler);	
		FragSeller_SellersRecycler.setLayoutManager(new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false, false));
		
		// The real list stays hidden until FetchSellers succeeds and swaps it in for the shimmer.
		FragSeller_SellersRecycler.setVisibility(View.GONE);
		
		FragSeller_NiazRecycler = findViewById(R.id.FragSeller_NiazRecycler);
		FragSeller_NiazRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayout.HORIZONTAL, false));
		FragSeller_NiazTitle = findViewById(R.id.FragSeller_NiazTitle);
		
		FragSeller_NiazRecycler2 = findViewById(R.id.FragSeller_NiazRecycler2);
		FragSeller_NiazRecycler2.setLayoutManager(new LinearLayoutManager(this,LinearLayout.HORIZONTAL, false));
		FragSeller_NiazTitle2 = findViewById(R.id.FragSeller_NiazTitle2);
		FragSeller_Breadcrumb = findViewById(R.id.FragSeller_Breadcrumb);
		FragSeller_Breadcrumb.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		
		FragSeller_TvSimilar = findViewById(R.id.FragSeller_TvSimilar);
		FragSeller_SimilarRecycler = findViewById(R.id.FragSeller_SimilarRecycler);
		// Similar items and both suggestion lists start hidden and are shown only by a callback
		// that received a non-empty list.
		FragSeller_SimilarRecycler.setVisibility(View.GONE);
		FragSeller_TvSimilar.setVisibility(View.GONE);
        FragSeller_NiazRecycler.setVisibility(View.GONE);
		FragSeller_NiazTitle.setVisibility(View.GONE);
		FragSeller_NiazRecycler2.setVisibility(View.GONE);
		FragSeller_NiazTitle2.setVisibility(View.GONE);
		
		//fragment properties
		Prd_TxtNoPrp = findViewById(R.id.Prd_TxtNoPrp);
		Prd_TvShowAllProperties = findViewById(R.id.Prd_TvShowAllProperties);
		FragPrp_PrpRecycler = findViewById(R.id.FragPrp_PrpRecycler);
		FragPrp_PrpRecycler.setLayoutManager(new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false, false));
		
		FragPrp_TvOutNews = findViewById(R.id.FragPrp_TvOutNews);
		FragPrp_PrpOutNews = findViewById(R.id.FragPrp_PrpOutNews);
		FragPrp_PrpOutNews.setLayoutManager(new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false, false));
		FragPrp_BtnShowAll = findViewById(R.id.FragPrp_BtnShowAll);
        FragPrp_BtnShowAllNews = findViewById(R.id.FragPrp_BtnShowAllNews);
        // News header and both show-all buttons stay hidden until FetchProperties or FetchOutNews
        // finds enough items.
        FragPrp_TvOutNews.setVisibility(View.GONE);
        FragPrp_BtnShowAll.setVisibility(View.GONE);
        FragPrp_BtnShowAllNews.setVisibility(View.GONE);
		
		//fragment comments
		Prd_TxtNoComment = findViewById(R.id.Prd_TxtNoComment);
		Prd_TxtNoComment.setVisibility(View.GONE);
        Prd_TvShowAllComments = findViewById(R.id.Prd_TvShowAllComments);
		FragComment_BtnShowAll = findViewById(R.id.FragComment_BtnShowAll);
		FragComment_BtnShowAll.setVisibility(View.GONE);
		FragComment_CommentsRecycler = findViewById(R.id.FragComment_CommentsRecycler);
		FragComment_CommentsRecycler.setLayoutManager(new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false, false));
		
		// Writing a new comment needs a signed-in user (current user id not 0). The dialog gets
		// parent id 0L, whereas replies from the comments list pass the parent comment's id.
		CardView FragComment_CardNewComment = findViewById(R.id.FragComment_CardNewComment);
		FragComment_CardNewComment.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (StaticClasses.GetCurrentUser(ProductActivity.this).id == 0L)
					{ShowLogin("برای ثبت نظر خود، باید ابتدا در ایمالز ثبت نام کنید. این کار به آسانی انجام می شود و تنها یک دقیقه زمان نیاز دارد.");return;}
					
					// Kept in a field because the NewComment callback hides, re-shows or dismisses
					// this same dialog after the send result.
					NewPrdCmDialog = new CommentDialog(ProductActivity.this, 0L, NewComment, "نظر خود را بنویسید:");
					NewPrdCmDialog.show();
				}
			});

		// Each call below sends its own request. UpdatePriceNotificationStatus sends nothing when
		// no user is signed in.
		UpdatePriceNotificationStatus();
		FetchData();
		FetchSellers();
		FetchNiaz();
		FetchBreadcrumb();
		FirstSimilarLoad(); // sends its own request
		FetchProperties();
        FetchOutNews();
		FetchComments();
		// Starting values only; the scroll listener and ScrollToView re-read each section's real
		// top before using it.
		Level1Top=0; Level2Top = 20000; Level3Top = 30000; Level4Top =40000;
		
	}

	/**
	 * True only when the view is non-null, shown, and its global visible rectangle overlaps a
	 * rectangle the size of the whole display taken from system metrics. intersect() also clips
	 * actualPosition to that rectangle.
	 */
	public static boolean isVisible(final View view) {
        if (view == null) 
				return false;
			if (!view.isShown())	return false;
        final Rect actualPosition = new Rect();
        view.getGlobalVisibleRect(actualPosition);
        final Rect screen = new Rect(0, 0, Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels);
        return actualPosition.intersect(screen);
    }
	
	
	/**
	 * Sets up the two-column similar-items grid with an endless-scroll listener, then asks
	 * directly for page 0. Later pages are requested from onLoadMore as the grid nears its end.
	 */
	private void FirstSimilarLoad()
	{
        GridLayoutManagerRTL mlayoutManager = new GridLayoutManagerRTL(this, 2, GridLayoutManagerRTL.VERTICAL, false, false);
		FragSeller_SimilarRecycler.setLayoutManager(mlayoutManager);
        similarAdapter = new PrdRecycler(SimilarList, this, R.layout.recycler_item_similar, 0);
		FragSeller_SimilarRecycler.setAdapter(similarAdapter);

        scrollListener = new EndlessRecyclerViewScrollListener(mlayoutManager)
        {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view)
            {
                // The listener's page number is shifted up by one and anything above 3 is dropped:
                // page 1 becomes request 2, page 2 becomes request 3, and page 3 or more sends
                // nothing.
                page += 1;
                if (page > 3) return;
                FetchSimilarByPageNumber(page);
            }
        };
        FragSeller_SimilarRecycler.addOnScrollListener(scrollListener);
        scrollListener.resetState();
        FetchSimilarByPageNumber(0);
	}
	
	View.OnClickListener ShowChart = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			new ChartDialog(ProductActivity.this, ThePrdId).show();

		}
	};
	
	

	int TheActiveTAB = 1;
	volatile boolean AllowCheckScroll = true ;
	int Level1Top = 0, Level2Top = 0, Level3Top = 0, Level4Top = 0;
	int Level1Height = 0, Level2Height = 0, Level3Height = 0, Level4Height = 0;
	/**
	 * Collapses the app bar, then posts the scroll to the scroll view's queue so it runs after
	 * pending layout. Tracking is switched off and TheActiveTAB set to the chosen id. If that
	 * section's ShowTab flag is false, nothing scrolls, yet tracking still stays off for one
	 * second.
	 */
	void ScrollToView(final int id)
	{
		collapseToolbar();
		Prd_ScrollBar.post(new Runnable()
			{
				@Override
				public void run()
				{
					AllowCheckScroll = false;
					TheActiveTAB = id;
					if (id == 1 && ShowTab1)
					{Prd_RecyclerTAB.scrollToPosition(0);
						Level1Top = Prd_SellerLinearForScroll.getTop()- ScrollConstant;
						Prd_ScrollBar.smoothScrollTo(0,  Level1Top);}
					else if (id == 2 && ShowTab2)
					{Level2Top = Prd_PrpLinearForScroll.getTop()- ScrollConstant;
						Prd_ScrollBar.smoothScrollTo(0,  Level2Top);}
					else if (id == 3 && ShowTab3)
					{Level3Top = Prd_CommentLinearForScroll.getTop()- ScrollConstant;
						Prd_ScrollBar.smoothScrollTo(0,  Level3Top);}
					else if (id == 4 && ShowTab4)
					{
						Level4Top = Prd_SimilarLinearForScroll.getTop() - ScrollConstant;
						Prd_ScrollBar.smoothScrollTo(0, Level4Top);
						Prd_RecyclerTAB.scrollToPosition(3);
					}
					
					// re-enable tab tracking once the smooth scroll has settled
					final Timer newtimer = new Timer();
					// Runs on the Timer's own thread, not the UI thread; it only re-arms the flag
					// and ends that thread. The 1000 ms delay is meant to cover the smooth scroll.
					TimerTask updateTimer = new TimerTask()
					{
						public void run()
						{
							AllowCheckScroll = true;
							newtimer.cancel();
						}
					};
					newtimer.schedule(updateTimer, 1000);	
				}
			});
	}
	
	
	/**
	 * Collapses the app bar by feeding its behaviour a synthetic upward fling of velocity 10000
	 * marked as consumed. When no behaviour is attached, nothing happens. The root view must be a
	 * CoordinatorLayout for the cast to hold.
	 */
	public void collapseToolbar()
	{
		CoordinatorLayout coordinatorLayout =  (CoordinatorLayout) findViewById(R.id.Prd_Root);

		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) app_bar_layout.getLayoutParams();

		AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();

		if (behavior != null) {
			behavior.onNestedFling(coordinatorLayout, app_bar_layout, null, 0, 10000, true);
		}
    }
	
	
	/**
	 * On success the shimmer gives way to the real list, showing at most three sellers. With 5
	 * sellers, 3 rows appear, the count reads 5 and both show-all controls appear. With exactly 3,
	 * the controls still show. Fewer than 3 shows all of them and hides the controls. The raw
	 * JSON, not the parsed list, is handed to ShowAllSellers.
	 */
	void FetchSellers()
	{
		DownloadData dd = new DownloadData(this, new DownloadData.DownloadInterface()
			{
				public void OnDownloadTextSuccess(final String ResText)
				{
					FragSellerFakeShimmer.setVisibility(View.GONE);
					FragSellerFakeShimmer.stopShimmer();
					FragSeller_SellersRecycler.setVisibility(View.VISIBLE);
					TheSellersList = new Gson().fromJson(ResText, new TypeToken<List<tblshopproduct>>(){}.getType());
					if (TheSellersList != null)
					{
						int Showcount = 3;
						if (TheSellersList.size() < 3)
						{
							Showcount = TheSellersList.size();
							Prd_TvShowAllSellers.setVisibility(View.GONE);
							FragSeller_BtnShowAll.setVisibility(View.GONE);
						} else
						{		
							Prd_TvShowAllSellers.setVisibility(View.VISIBLE);
							FragSeller_BtnShowAll.setVisibility(View.VISIBLE);
						}
						FragSeller_SellersCount.setText("فروشندگان (" + FarsiHelper.toPersianNumber(""+TheSellersList.size()) + " مورد)");
						// subList is a view over TheSellersList, so the adapter reads the same
						// list object the field holds.
						ShopItemsRecycler better_adapter = new ShopItemsRecycler( TheSellersList.subList(0, Showcount), ProductActivity.this, R.layout.recycler_shop_items, ThePrdId);
						FragSeller_SellersRecycler.setAdapter(better_adapter);
						FragSeller_BtnShowAll.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{ ShowAllSellers(ResText);
								}
							});
						Prd_TvShowAllSellers.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{ ShowAllSellers(ResText);
								}
							});
					}
				}
				
				// On failure the shimmer is removed, but the real list stays hidden, so the
				// section shows no rows.
				public void OnDownloadError(String ErrorMessage)
				{
					FragSellerFakeShimmer.setVisibility(View.GONE);
					FragSellerFakeShimmer.stopShimmer();
					Toast.makeText(ProductActivity.this, "خطا در دریافت اطلاعات...", Toast.LENGTH_SHORT).show();
				}
			});
		dd.SelectAllItemShop(ThePrdId);
	}
	
	void ShowAllSellers(String ListShops)
	{
		// Get max available VM memory, exceeding this amount will throw an
		// OutOfMemory exception. Stored in kilobytes as LruCache takes an
		// int in its constructor.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / kiloByte);
		
		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;
		
		// Example: with a 256 MB maximum heap, maxMemory is 262144 KB and cacheSize 32768 KB. Each
		// entry weighs its UTF-8 length divided by 1024 with integer division, so a 3000-byte
		// string counts as 2 and anything under 1024 bytes as 0.
		mMemoryCache = new LruCache<String, String>(cacheSize)
		{
			
			@Override
			protected int sizeOf(String key, String value)
			{
				// The cache size will be measured in kilobytes rather than
				// number of items.
				try
				{
					return value.getBytes("UTF-8").length / kiloByte;
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace(); return -1;
				}
			}
		};
		// The seller JSON is stored under PrdFullListCacheKey only when that key has no entry in
		// the cache.
		if (mMemoryCache.get(PrdFullListCacheKey) == null)
			mMemoryCache.put(PrdFullListCacheKey, ListShops);
		
		// The full seller list screen gets only the product id and name as extras.
		Intent ii = new Intent(ProductActivity.this, SellerListFullActivity.class);
		ii.putExtra("PrdId", ThePrdId); ii.putExtra("PrdName", ThePrdName);
		startActivity(ii);
	}
	
	NiazRecycler.Niaz_ClickListener NiazClick = new NiazRecycler.Niaz_ClickListener()
	{
		@Override
		public void onNiazClick(String URL)
		{
			// substring(0, 19) keeps the scheme and host without the literal's trailing slash. The
			// server-supplied path, which starts with its own slash, is appended directly after the host.
			URL = "https://velsania.ir/".substring(0, 19)+URL;
			// The completed address is opened in a custom tab through StaticClasses.OpenCustomTab.
			StaticClasses.OpenCustomTab(ProductActivity.this, URL, null, true);
		}
	}; 
	
	/**
	 * News addresses are opened exactly as received, with no host prefix, unlike suggestion links.
	 */
	OutNewsRecycler.OutNews_ClickListener NewsClick = new OutNewsRecycler.OutNews_ClickListener()
	{
		@Override
		public void onNewsClick(String URL)
		{
            StaticClasses.OpenCustomTab(ProductActivity.this, URL, null, true);
		}
	};
    
	/**
	 * Uses at most the first two groups in the response, each feeding its own horizontal list
	 * under the same heading text. Extra groups are ignored. A null or empty response, or a
	 * download error, leaves both lists hidden.
	 */
	void FetchNiaz()
	{
		DownloadData dd = new DownloadData(this, new DownloadData.DownloadInterface()
			{
				public void OnDownloadTextSuccess(String ResText)
				{
					List<tblniazimportant> niazfull = new Gson().fromJson(ResText, new TypeToken<List<tblniazimportant>>(){}.getType());
					if (niazfull != null && niazfull.size() != 0)
					{
						tblniazimportant niaz1 = niazfull.get(0);
						
						FragSeller_NiazTitle.setText("پیشنهاد ویژه فروشندگان");
						
						NiazRecycler adapter = new NiazRecycler(niaz1.niazlist, ProductActivity.this, NiazClick);
						FragSeller_NiazRecycler.setAdapter(adapter);
						
						FragSeller_NiazTitle.setVisibility(View.VISIBLE);
						FragSeller_NiazRecycler.setVisibility(View.VISIBLE);
						
						if (niazfull.size() > 1)
						{
							tblniazimportant niaz2 = niazfull.get(1);
							FragSeller_NiazTitle2.setText("پیشنهاد ویژه فروشندگان");
							NiazRecycler adapter2 = new NiazRecycler(niaz2.niazlist, ProductActivity.this, NiazClick);
							FragSeller_NiazRecycler2.setAdapter(adapter2);
							FragSeller_NiazTitle2.setVisibility(View.VISIBLE);
							FragSeller_NiazRecycler2.setVisibility(View.VISIBLE);
							
						}
						
					}
					
				}
				public void OnDownloadError(String ErrorMessage)
				{
				}
			});
		dd.SelectAllNiazItem(ThePrdId);
		
	}
	
	
	/**
	 * Appends each non-empty page to SimilarList and refreshes the whole adapter. The first
	 * non-empty page reveals the section. An empty page, a parse failure or a download error
	 * changes nothing.
	 */
	void FetchSimilarByPageNumber(int CurrentPage)
	{
		DownloadData dd = new DownloadData(this, new DownloadData.DownloadInterface()
			{
				public void OnDownloadTextSuccess(String ResText)
				{
					try
					{
						List<tblItem> similarItems = new Gson().fromJson(ResText, new TypeToken<List<tblItem>>(){}.getType());
						if (similarItems != null && similarItems.size() != 0)
						{
							SimilarList.addAll(similarItems);
							similarAdapter.notifyDataSetChanged();
							FragSeller_SimilarRecycler.setVisibility(View.VISIBLE);
							FragSeller_TvSimilar.setVisibility(View.VISIBLE);
						}
					}
					catch (Exception ex){}
				}
				
				public void OnDownloadError(String ErrorMessage)
				{
					
				}
			});
		dd.SelectAllSimilarItem(ThePrdId, CurrentPage);
	}
	
	/**
	 * Builds the category breadcrumb from the parsed list; a download error leaves the breadcrumb
	 * empty.
	 */
	void FetchBreadcrumb()
	{
		DownloadData dd = new DownloadData(this, new DownloadData.DownloadInterface()
			{
				public void OnDownloadTextSuccess(String ResText)
				{
					List<tblCategory> cats = new Gson().fromJson(ResText, new TypeToken<List<tblCategory>>(){}.getType());
					CategoryBreadcrumbRecycler better_adapter = new CategoryBreadcrumbRecycler(cats, ProductActivity.this);
					FragSeller_Breadcrumb.setAdapter(better_adapter);
				}
				public void OnDownloadError(String ErrorMessage)
				{
					
				}
			});
		dd.SelectAllItemCat(ThePrdId);
	}
	
	/**
	 * Shows up to nine properties: the first entry is skipped whenever there are two or more, and
	 * the list is cut at index 10. With 15 entries, indexes 1 to 9 appear and show-all opens the
	 * full JSON. With 5, indexes 1 to 4. With 1, index 0. A null or empty list hides the section
	 * and its tab through HideRadif.
	 */
	void FetchProperties()
	{
		DownloadData dd = new DownloadData(this, new DownloadData.DownloadInterface()
			{
				public void OnDownloadTextSuccess(final String ResText)
				{
					ThePropertiesList = new Gson().fromJson(ResText, new TypeToken<List<tblitemproperties>>(){}.getType());
					if (ThePropertiesList != null && ThePropertiesList.size() != 0)
					{
						int end = 10; // show at most 10 properties here
						if (ThePropertiesList.size() < 10)
						{
							end = ThePropertiesList.size();
							FragPrp_BtnShowAll.setVisibility(View.GONE);
							Prd_TvShowAllProperties.setVisibility(View.GONE);
						} 
                        else
						{
							FragPrp_BtnShowAll.setVisibility(View.VISIBLE);
							Prd_TvShowAllProperties.setVisibility(View.VISIBLE);

							FragPrp_BtnShowAll.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										ShowAllPrp(ResText);
									}
								});
							Prd_TvShowAllProperties.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										ShowAllPrp(ResText);
									}
								});
						}    
						// skip the first entry when there is more than one
						int start = 0;
                        if (ThePropertiesList.size() >= 2) start = 1;
						{
							Prd_TxtNoPrp.setVisibility(View.GONE);
                            PropertiesRecycler better_adapter = new PropertiesRecycler(ThePropertiesList.subList(start, end), ProductActivity.this);
							FragPrp_PrpRecycler.setAdapter(better_adapter);
						}
						
					} 
                    else HideRadif(2);
				}
				
				public void OnDownloadError(String ErrorMessage)
				{
					
				}
			});
		dd.SelectAllItemProperties(ThePrdId);
	}
	
	/**
	 * The properties screen receives the raw JSON string unparsed, along with the product name.
	 */
	void ShowAllPrp(String PrpList)
	{
		Intent page2 = new Intent(ProductActivity.this, PropertiesActivity.class);
		page2.putExtra("PrdName", ThePrdName);
		page2.putExtra("PrpList", PrpList);
		startActivity(page2);
	}
	
	/**
	 * Shows up to three news items and reveals the news heading. Three or more also show a button
	 * that opens the news screen with the raw JSON. With 2 items, both appear and the button stays
	 * hidden. An empty response leaves the news block hidden.
	 */
	void FetchOutNews()
	{
		DownloadData dd = new DownloadData(this, new DownloadData.DownloadInterface()
			{
				public void OnDownloadTextSuccess(final String ResText)
				{
					TheOutNews = new Gson().fromJson(ResText, new TypeToken<List<tbloutnews>>(){}.getType());
					if (TheOutNews != null && TheOutNews.size() != 0)
					{
						int end = 3; // show at most 3 news items here
						if (TheOutNews.size() < 3)
						{
							end = TheOutNews.size();
							FragPrp_BtnShowAllNews.setVisibility(View.GONE);
                  		} 
						else
						{
							FragPrp_BtnShowAllNews.setVisibility(View.VISIBLE);
							FragPrp_BtnShowAllNews.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
                                        Intent page2 = new Intent(ProductActivity.this, NewsActivity.class);
                                        page2.putExtra("PrdName", ThePrdName);
                                        page2.putExtra("NewsList", ResText);
										startActivity(page2);
									}
								});
						}    
						int start = 0;
                        {
                            List<tbloutnews> list = TheOutNews.subList(start, end);
                            OutNewsRecycler adapter = new OutNewsRecycler(list, ProductActivity.this, NewsClick);
                            FragPrp_PrpOutNews.setAdapter(adapter);
                            FragPrp_TvOutNews.setVisibility(View.VISIBLE);
                        }

					}
				}
				
				public void OnDownloadError(String ErrorMessage)
				{
					
				}
			});
		dd.SelectAllItemOutNews(ThePrdId);
	}
    
	List<tblcomment> TheCommentsList;
	List<tblshopproduct> TheSellersList;
	/**
	 * Stores the raw response for ShowAllComments and shows up to ten comments; ten or more reveal
	 * both show-all controls. An empty or null list shows the no-comments text instead. Each row's
	 * reply action opens the comment dialog with that comment's id as parent, after the same
	 * sign-in check as a new comment.
	 */
	void FetchComments()
	{
		DownloadData dd = new DownloadData(this, new DownloadData.DownloadInterface()
			{
				public void OnDownloadTextSuccess(final String ResText)
				{
					TheCommentsList= new Gson().fromJson(ResText, new TypeToken<List<tblcomment>>(){}.getType());
					TheCommentsJson = ResText;
					if (TheCommentsList != null && !TheCommentsList.isEmpty())
					{
						int end = 10; // show at most 10 comments here
						if (TheCommentsList.size() < 10)
						{
							end = TheCommentsList.size();
							FragComment_BtnShowAll.setVisibility(View.GONE);
							Prd_TvShowAllComments.setVisibility(View.GONE);
                        }
						else
						{
							FragComment_BtnShowAll.setVisibility(View.VISIBLE);
							Prd_TvShowAllComments.setVisibility(View.VISIBLE);
							FragComment_BtnShowAll.setOnClickListener(ShowAllComments);
							Prd_TvShowAllComments.setOnClickListener(ShowAllComments);
						}
						CommentsRecycler better_adapter = new CommentsRecycler(TheCommentsList.subList(0, end), ProductActivity.this, new CommentsRecycler.Comment_ReplyClickListener()
							{
								@Override
								public void onReplyClick(final long ParentCid, final String CURtitle)
								{
									if (StaticClasses.GetCurrentUser(ProductActivity.this).id == 0L)
									{ShowLogin("برای ثبت نظر خود، باید ابتدا در ایمالز ثبت نام کنید. این کار به آسانی انجام می شود و تنها یک دقیقه زمان نیاز دارد.");return;}
									
									// The dialog heading is built from the replied-to title,
									// trimmed, so a null CURtitle would throw here.
									NewPrdCmDialog = new CommentDialog(ProductActivity.this, ParentCid, NewComment, "پاسخ به " + CURtitle.trim() + ":");
									NewPrdCmDialog.show();
								}
					});
						FragComment_CommentsRecycler.setAdapter(better_adapter);
					}
					else
					{
						FragComment_BtnShowAll.setVisibility(View.GONE);
						Prd_TvShowAllComments.setVisibility(View.GONE);
						Prd_TxtNoComment.setVisibility(View.VISIBLE);
					}
				}
				
				public void OnDownloadError(String ErrorMessage)
				{
					
				}
			});
		dd.SelectAllItemComment(ThePrdId, 10, 0);
	}
	/**
	 * Filled by FetchComments. The show-all listeners are attached only after that, so the intent
	 * carries the raw response text.
	 */
	String TheCommentsJson = "";
	View.OnClickListener ShowAllComments = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent page2 = new Intent(ProductActivity.this, CommentsActivity.class);
			page2.putExtra("PrdId", ThePrdId);
			page2.putExtra("PrdName", ThePrdName);
			page2.putExtra("CommentList", TheCommentsJson);
			startActivity(page2);
		}
	};
	/**
	 * Shows the loading overlay and hides the dialog while the comment is sent; hide() keeps the
	 * dialog object so it can be shown again. Only the exact reply "ok" counts as success: the
	 * dialog is closed and a confirmation shown. Any other reply, or a download error, re-shows
	 * the dialog with a toast. Both paths send the raw result as an event parameter.
	 */
	CommentDialog.NewComment_Interface NewComment = new CommentDialog.NewComment_Interface(){
		@Override
		public void NewCommentSend(long PID, String TheText)
		{
			Prd_Loading.setVisibility(View.VISIBLE);
			NewPrdCmDialog.hide();
			DownloadData dd = new DownloadData(ProductActivity.this, new DownloadData.DownloadInterface()
				{
					public void OnDownloadTextSuccess(String ResText)
					{
						Prd_Loading.setVisibility(View.GONE);
						Map<String, String> params = new HashMap<>();
						params.put("VelsaniaResult", ResText);
						DownloadData.SubmitMetrixEvent("pnbuo", ThePrdName, ThePrdId, params);
						if (ResText.equals("ok"))
						{
							NewPrdCmDialog.cancel(); NewPrdCmDialog.dismiss();
							CommentSent("با تشکر، نظر شما با موفقیت ارسال گردید و پس از تایید نمایش داده خواهد شد.");
						}
						else 
						{
							NewPrdCmDialog.show();
							Toast.makeText(ProductActivity.this, "خطایی در ارسال نظرات شما رخ داده است.", Toast.LENGTH_SHORT).show();
						}
					}
					
					public void OnDownloadError(String ErrorMessage)
					{
						Map<String, String> params = new HashMap<>();
						params.put("VelsaniaResult", ErrorMessage);
						DownloadData.SubmitMetrixEvent("pnbuo", ThePrdName, ThePrdId, params);
						Prd_Loading.setVisibility(View.GONE);
						NewPrdCmDialog.show();
						Toast.makeText(ProductActivity.this, "خطایی در ارسال نظرات شما رخ داده است.", Toast.LENGTH_SHORT).show();
					}
				});
			dd.NewComment(ThePrdId, PID, TheText); 
		}
		};
	/**
	 * Assigned just before show() in both comment entry points; NewComment assumes it has been
	 * set.
	 */
	CommentDialog NewPrdCmDialog;
	
	/**
	 * Button 1 of the confirmation dialog reloads the product details through FetchData.
	 */
	void CommentSent(String TheMessage)
	{
		DialogWithInterface thedialog = new DialogWithInterface(this, TheMessage, "پیام سیستم", new DialogWithInterface.BtnClickedInter()
			{
				@Override
				public void BtnClicked(int whichbutton)
				{
					if (whichbutton == 1) FetchData();
				}
			});
		// A transparent window background leaves only the dialog's own layout visible.
		thedialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		thedialog.show();
	}
	
	/**
	 * Button 1 opens LoginActivity with a plain startActivity, so no result comes back here.
	 */
	void ShowLogin(String TheMessage)
	{
		DialogWithInterface thedialog = new DialogWithInterface(this, TheMessage, "پیام سیستم", new DialogWithInterface.BtnClickedInter()
			{
				@Override
				public void BtnClicked(int whichbutton)
				{
					if (whichbutton == 1)
					{
						
						Intent page2 = new Intent(ProductActivity.this, LoginActivity.class);
						startActivity(page2);
					}
				}}
		);
		thedialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		thedialog.show();
	}
	
	/**
	 * Hides the properties container and removes the tab whose id is 2. ShowTab2 becomes false, so
	 * both the scroll listener and ScrollToView skip that section from then on.
	 */
	void HideRadif(int which)
	{
		Prd_PrpLinearForScroll.setVisibility(View.GONE);
		for (int i =0; i<TabItems.size(); i++){if (TabItems.get(i).Id==2)
			{
				TabItems.remove(i);
				ShowTab2 = false;
			}
		}
		
		TabAdapter.notifyDataSetChanged();
		
	}
	/**
	 * Gate each section in the scroll listener and ScrollToView; only ShowTab2 is ever changed, by
	 * HideRadif.
	 */
	boolean ShowTab1 = true,ShowTab2 = true,ShowTab3 = true,ShowTab4 = true;
	
	void ChangePriceNotificationStatus()
	{
		if (StaticClasses.TheUser != null && StaticClasses.TheUser.id > 0L)
		{
			// The local flag and icon are flipped before the request is made. The error callback
			// flips them back and shows a toast. Users who are not signed in are sent to
			// LoginActivity with request code 20.
			ThePriceNotification = !ThePriceNotification;
			update_reminder_icon();
			try
			{
				DownloadData dd = new DownloadData(this, new DownloadData.DownloadInterface()
					{
						// The success reply is not read; the state flipped before the request is
						// kept.
						public void OnDownloadTextSuccess(String ResText)
						{
							
						}
						
						public void OnDownloadError(String ErrorMessage)
						{
							ThePriceNotification = !ThePriceNotification;
							update_reminder_icon();
							Toast.makeText(ProductActivity.this, "خطایی در افزودن کالا به فهرست مورد علاقه ها رخ داد.", Toast.LENGTH_SHORT).show();
						}
					});
				dd.ChangePriceNotification(ThePrdId);
			}
			catch (Exception ex) {}
		}
		else
		{
			Intent page2 = new Intent(this, LoginActivity.class);
			startActivityForResult(page2, 20);
		}
	}

	/**
	 * Runs only for a signed-in user. The reply "yes" turns the notification flag on, and any
	 * other text turns it off. An error leaves the flag and icon unchanged.
	 */
	private void UpdatePriceNotificationStatus()
	{
		if (StaticClasses.TheUser != null && StaticClasses.TheUser.id > 0L)
		{
			DownloadData dd = new DownloadData(this, new DownloadData.DownloadInterface()
				{
					public void OnDownloadTextSuccess(String ResText)
					{
						if (ResText.equals("yes"))
							ThePriceNotification = true;
						else ThePriceNotification = false;
						update_reminder_icon();
					}
					public void OnDownloadError(String ErrorMessage)
					{
					}
				});
			dd.CheckItemUser(ThePrdId);
		}
	}

	/**
	 * Tints the icon red when the notification is on and light grey when off. The view is looked
	 * up on each call, and any exception is swallowed.
	 */
	private void update_reminder_icon()
	{
		try
		{
			final ImageView ImgLikeStatus = (ImageView) findViewById(R.id.ImgLikeStatus);
			if (ThePriceNotification)
			{
				ImgLikeStatus.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
			}
			else
			{
				ImgLikeStatus.setColorFilter(getResources().getColor(R.color.Gray_Text_Lighter), PorterDuff.Mode.SRC_IN);
			}
		}
		catch (Exception ex) {}
	}
	
	/**
	 * The share link carries the product id's decimal text encoded with
	 * StaticClasses.Base64EncodeURL, and the share text uses the current ThePrdName. A share event
	 * is also sent with the id and name.
	 */
	public void ShareThis()
	{
		StaticClasses.ShareThis("https://velsania.ir/erd/e." + StaticClasses.Base64EncodeURL("" + ThePrdId).trim() + "/", "فروشندگان و قیمت " + ThePrdName, ProductActivity.this);
        FirebaseAnalyticClass.UploadAnalyticData(ProductActivity.this, "" + ThePrdId, "" + ThePrdName, "", "", "share");
	}
	
	/**
	 * Loads the product details. A parse failure reports an error and closes the activity. The
	 * main image is put in front of the thumbnail list, which is created if null, and the slider,
	 * titles and price block are then filled.
	 */
	void FetchData()
	{
		DownloadData dd = new DownloadData(this, new DownloadData.DownloadInterface()
			{
				public void OnDownloadTextSuccess(String ResText)
				{
					tblItem theprd;
					try
					{
						theprd = new Gson().fromJson(ResText, tblItem.class);
						DownloadData.SubmitMetrixEvent("nayob", theprd.Title, theprd.ID, null);
					} catch (Exception ss)
					{
						DownloadData.SubmitGoogleAnalyticError("error in json item detail itemid=" + ThePrdId + " error:" + ss.getMessage().toString(), true);
						ProductActivity.this.finish();
						return;
					}
					if (theprd.Thumblist == null) theprd.Thumblist= new ArrayList<>();
					if (theprd.imgurl != null)
					{
						// An image address shorter than five characters is replaced by an empty
						// string, yet it is still inserted at index 0, so the slider gets an entry
						// for it.
						if (theprd.imgurl.length() < 5) theprd.imgurl = "";
						theprd.Thumblist.add(0,theprd.imgurl);}

					ShowSlider(theprd.Thumblist);
					// From here on ThePrdName holds the server title rather than the intent extra.
					ThePrdName = theprd.Title; Prd_TxtTitle.setText(theprd.Title);
					if (theprd.Title2 != null && !theprd.Title2.isEmpty()) 
					{Prd_TxtTitle2.setText(theprd.Title2);Prd_TxtTitle2.setVisibility(View.VISIBLE);}
					else Prd_TxtTitle2.setVisibility(View.GONE);
					// Prices are divided by 10 before display, grouped into thousands and
					// converted to Persian digits. Example: 1250000 becomes 125000, shown with
					// thousand grouping.
					String minprice = FarsiHelper.toPersianNumber(NumberTextWatcherForThousand.splitDigits(theprd.minprice/10))+ " تومان";
					String maxprice = FarsiHelper.toPersianNumber(NumberTextWatcherForThousand.splitDigits(theprd.maxprice/10)) + " تومان";

					// Three cases. A positive min different from max shows a from-to range. A
					// positive min equal to max shows one price and hides the "to" label.
					// Otherwise the item is marked unavailable; when max is still positive, it is
					// shown in grey as the last known price.
					if (theprd.minprice > 0 && theprd.minprice != theprd.maxprice)
					{
						Prd_PriceFrom.setText(minprice);
						Prd_PriceTo.setText(maxprice);
						Prd_PriceTopTo.setVisibility(View.VISIBLE);
						Prd_PriceTopFrom.setVisibility(View.VISIBLE);
					} else if (theprd.minprice > 0 && theprd.minprice == theprd.maxprice)
					{
						Prd_PriceFrom.setText(minprice);
						Prd_PriceTopTo.setVisibility(View.GONE);
					}
					else
					{
						Prd_PriceFrom.setVisibility(View.GONE);

						Prd_PriceTitle.setText("موجود نمی باشد");
						Prd_PriceTitle.setVisibility(View.VISIBLE);

						if (theprd.maxprice > 0)
						{
							Prd_PriceFrom.setText(" آخرین قیمت:");
							Prd_PriceFrom.setVisibility(View.VISIBLE);
							Prd_PriceTo.setText(maxprice);
							Prd_PriceTo.setTextColor(getResources().getColor(R.color.Gray_Text));
							Prd_PriceTo.setVisibility(View.VISIBLE);
						}
						else Prd_PriceTo.setVisibility(View.GONE);
					}
				}
				
				// The error counter lives in StaticClasses and is shared across screens; a toast
				// appears only on every fifth error (5th, 10th, ...). Every failure is reported
				// with the product id.
				public void OnDownloadError(String ErrorMessage)
				{StaticClasses.ErrorInternet++;if (StaticClasses.ErrorInternet % 5 == 0)	Toast.makeText(ProductActivity.this, "خطا در دریافت اطلاعات...", Toast.LENGTH_SHORT).show();
					DownloadData.SubmitGoogleAnalyticError("error in load item detail itemid="+ThePrdId+" error:" + ErrorMessage, true);
				}
			});
		dd.SelectItem(ThePrdId);
		
		// These view events are sent right after the request is queued, so they carry the name
		// from the intent, not the server title.
		DownloadData.SubmitGoogleAnalyticView("detailpage id:" + ThePrdId + ",title: " + ThePrdName);
        FirebaseAnalyticClass.UploadAnalyticData(ProductActivity.this, "" + ThePrdId, ThePrdName, "", "", "viewitem");
	}
	
	
	/**
	 * Does nothing for a null or empty list. Otherwise the gallery gets the image list as JSON,
	 * the clicked index and the product name.
	 */
	void OpenGallery(List<String> GalleryItems, int ActiveId)
	{
		if (GalleryItems == null || GalleryItems.size() == 0) return;
		
		Intent i = new Intent(ProductActivity.this, GalleryActivity.class);
		i.putExtra("ImageList", new Gson().toJson(GalleryItems));
		i.putExtra("ActiveId", ActiveId);
		i.putExtra("ThePrdName", ThePrdName);
		startActivity(i);
	}
	
	private void ShowSlider(final List<String> MySlider)
	{
		if (MySlider == null) return;
		
		// Tapping a slide opens the gallery at that slide's index over the same list.
		Prd_ViewPager.setAdapter(new SliderMainAdapter(this, MySlider, new SliderMainAdapter.SliderClicked()
			{
				@Override
				public void ClickedOnItem(int itemid, String itemurl)
				{
					OpenGallery(MySlider, itemid);
				}
			}));
		Prd_Indicator.setViewPager(Prd_ViewPager);
		// With one image or none, the indicator is made fully transparent rather than removed.
		if (MySlider.size() <= 1)
		{
			Prd_Indicator.setAlpha(0F);
			Prd_ImgSlideLeft.setVisibility(View.GONE);
			Prd_ImgSlideRight.setVisibility(View.GONE);
		}
		
		/* Set circle indicator radius */
		final float density = getResources().getDisplayMetrics().density;
		// A 5 dp radius in pixels; at density 2.0 this is 10 px.
		Prd_Indicator.setRadius(5 * density);
		
		SliderNum_Pages = MySlider.size();
		// The handler belongs to the thread running ShowSlider. The timer thread posts Update
		// through it, so SliderGoToNext changes the ViewPager on that thread.
		final Handler handler = new Handler();
		final Runnable Update = new Runnable()
		{
			public void run()
			{
				SliderGoToNext();
			}
		};
		
		// advance the slider every 8 seconds; a reload replaces the timer of the last load
		if (swipeTimer != null) swipeTimer.cancel();
		swipeTimer = new Timer();
		// The first advance comes 8000 ms after scheduling, then every 8000 ms.
		swipeTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					handler.post(Update);
				}
			}, 8000, 8000);
		
		// The listener is set on the indicator bound to the ViewPager, so SliderCurrentPage
		// follows manual swipes as well as timer and arrow moves.
		Prd_Indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageSelected(int position)
				{
					SliderCurrentPage = position;
				}
				
				@Override
				public void onPageScrollStateChanged(int state)
				{ }
				
				@Override
				public void onPageScrolled(int position, float positionOffset,
										   int positionOffsetPixels)
				{ }
			});
		
		Prd_ImgSlideLeft.setVisibility(View.VISIBLE);
		Prd_ImgSlideRight.setVisibility(View.VISIBLE);
		// The right arrow steps forward and the left arrow back; both wrap around the ends.
		Prd_ImgSlideRight.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					SliderGoToNext();
				}
			});
		Prd_ImgSlideLeft.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					SliderGoToPrev();
				}
			});
		
	}
	
	void SliderGoToNext()
	{
		if (SliderCurrentPage == SliderNum_Pages - 1)
			SliderCurrentPage = -1;
        // Pre-increment: the ViewPager is sent to the page after the counter's. From the last
        // page the counter wraps to -1, so the call shows page 0. With 3 pages and the counter at
        // 1, this shows page 2. onPageSelected overwrites the counter with the real position after
        // every page change.
        Prd_ViewPager.setCurrentItem(++SliderCurrentPage, true);
	}
	
	void SliderGoToPrev()
	{
		if (SliderCurrentPage == 0)
			SliderCurrentPage = SliderNum_Pages;
        // Pre-decrement mirrors SliderGoToNext. From page 0 the counter jumps to SliderNum_Pages,
        // one past the last index, so the call asks for the last page. With 3 pages, a call at 0
        // asks for item 2.
        Prd_ViewPager.setCurrentItem(--SliderCurrentPage, true);
	}
	
	/**
	 * Cancelling the timer stops its thread from posting slide changes after the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy()
	{
		if (swipeTimer != null) swipeTimer.cancel();
		super.onDestroy();
	}
}
