/*
 * Shows one store's detail screen: it reads the store id and title from the launching intent and
 * closes at once when the id is 0, then requests the store record and the first page of its
 * comments. The info reply is parsed with Gson into TheShopInfo, and FillData turns it into the
 * header, an info row list, contact fields, rating bars and shimmer shut-down. A three-tab strip
 * is tied to the scroll position in both directions. A tapped tab calls ScrollToView, which pauses
 * the scroll listener for a second, and ordinary scrolling lets the listener recompute section
 * bounds and move the highlight. Comment rows, the rating bar and the rating breakdown all open
 * ShopCommentActivity.
 */
package ir.velsania.app;

import RecyclerViews.PrdRecycler;
import RecyclerViews.PrdTabsRecycler;
import RecyclerViews.RatingMoreRecycler;
import RecyclerViews.ShopCommentRecycler;
import RecyclerViews.ShowInfoListRecycler;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.DownloadData;
import app.FarsiHelper;
import app.StaticClasses;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import json.EnumShowInfoType;
import json.ListPrdTab;
import json.ShopCommentJson;
import json.ShopInfoJson;
import json.ShowInfoListJson;
import json.ShowRatingJson;
import json.tblItem;

import me.didik.component.StickyNestedScrollView;

public class ShopDetailActivity extends AppCompatActivity {

    /**
     * Pixel offset subtracted from every section's top, both when scrolling to a section and when
     * deciding which tab is active. A section whose top is at 800 is scrolled to 680, and its tab
     * boundary also moves up by 120.
     */
    final int ScrollConstant = 120;
    ShimmerFrameLayout ShopDp_Shimmer1 , ShopDp_Shimmer2;
    ImageView ShopDp_ShopImage;
    TextView ShopDp_TvShopName , ShopDp_TvPhone , ShopDp_TvWeb , ShopDp_TvEmail , ShopDp_TvRateCount, ShopDp_TvShowAllComments;
    CardView  ShopDp_ShowAllComments;
    RatingBar ShopDp_Rating;
    RecyclerView ShopDp_ShopInfoList , ShopDp_FakeList , ShopDp_CommentsRecycler;
    RelativeLayout ShopDp_RelativeCall;
    LinearLayout ShopDp_InfoForScroll, ShopDp_CommentForScroll , ShopDp_CallInfo;

    RecyclerView ShopDp_RecyclerTAB;
    PrdTabsRecycler TabAdapter;
    List<ListPrdTab> TabItems;

    RelativeLayout ShopDp_ImageForScroll;
    RecyclerView ShowDp_RatingInfo;
    StickyNestedScrollView ShopDp_NestedScroll;
    TextView ShopDp_TxtNoComment;
    ShowInfoListRecycler  infoAdapter  ;
    ShopCommentRecycler TheCommentAdapter;
    List<ShopCommentJson> TheCommentList;

    /**
     * The four flags gate tab selection in both the scroll listener and ScrollToView. They are all
     * true and never changed in this class, so every branch is reachable.
     */
    boolean ShowTab1 = true; //مشخصات
    boolean ShowTab2 = true; //اطلاعات تماس
    boolean ShowTab3 = true; //نظرات کاربران
    boolean ShowTab4 = true;

    long TheShopId = 0;
    String TheShopTitle = "";

    ShopInfoJson TheShopInfo = null;

    /**
     * 1-based id of the highlighted tab. The scroll listener compares against it so that
     * TabAdapter is updated only when the section actually changes, not on every scroll pixel.
     */
    int TheActiveTAB = 1;
    /**
     * Written on the Timer's background thread in ScrollToView and read on the UI thread by the
     * scroll listener, so volatile makes the re-enable visible across threads.
     */
    volatile boolean AllowCheckScroll = true;
    /**
     * Section bounds in scroll-view pixels, already shifted by ScrollConstant. They are recomputed
     * from the live layout before each use.
     */
    int Level1Top = 0, Level2Top = 0, Level3Top = 0;
    int Level1Height = 0, Level2Height = 0, Level3Height = 0;

    /**
     * The same list object is handed to infoAdapter in onCreate. FillData appends rows to it and
     * then calls notifyDataSetChanged, so rows must be added to this list rather than to a new
     * one.
     */
    List<ShowInfoListJson> TheListInfo = new ArrayList<>();


    public ShopDetailActivity() { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);

        Intent I = getIntent();
        TheShopId = I.getLongExtra("ShopId", 0);
        TheShopTitle = I.getStringExtra("ShopTitle");
        // finish() only schedules the close and does not stop this method, so the return keeps the
        // rest of setup from running for a missing or zero id.
        if (TheShopId == 0)  {
            finish();
            return;
        }

        Window window = getWindow();
        StaticClasses.SetTopBarColor(window, getResources(), R.color.Gray_White);

        // Forces right-to-left layout for the whole window; the setter exists only from API 17,
        // hence the version check.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN_MR1)
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_main_dark);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { finish(); }
        });

        setTitle(TheShopTitle);
        DownloadData.SubmitMetrixEvent("sxoiy", TheShopTitle, TheShopId, null);

        ShopDp_RelativeCall = findViewById(R.id.ShopDp_RelativeCall);
        ShopDp_Shimmer1 = findViewById(R.id.ShopDp_Shimmer1);
        ShopDp_Shimmer2 = findViewById(R.id.ShopDp_Shimmer2);
        ShopDp_ShowAllComments = findViewById(R.id.ShopDp_ShowAllComments);
        ShopDp_TvShowAllComments = findViewById(R.id.ShopDp_TvShowAllComments);
        ShopDp_TxtNoComment = findViewById(R.id.ShopDp_TxtNoComment);

        ShopDp_TvPhone = findViewById(R.id.ShopDp_TvPhone);
        ShopDp_TvWeb = findViewById(R.id.ShopDp_TvWeb);
        ShopDp_TvEmail = findViewById(R.id.ShopDp_TvEmail);
        ShopDp_ShopImage = findViewById(R.id.ShopDp_ShopImage);
        ShopDp_TvShopName = findViewById(R.id.ShopDp_TvShopName);
        ShopDp_ShopInfoList = findViewById(R.id.ShopDp_ShopInfoList);
        ShopDp_FakeList = findViewById(R.id.ShopDp_FakeList);
        ShopDp_Rating = findViewById(R.id.ShopDp_Rating);
        ShopDp_TvRateCount = findViewById(R.id.ShopDp_TvRateCount);
        ShowDp_RatingInfo = findViewById(R.id.ShowDp_RatingInfo);
        ShowDp_RatingInfo.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // Row taps are routed by row type. None does nothing, URL opens a custom tab, Email
        // requires an '@' before composing, and Call opens the dialer. FillData only ever adds
        // None rows, so its rows are display-only.
        infoAdapter = new ShowInfoListRecycler(TheListInfo, this, new ShowInfoListRecycler.ShowInfoList_ClickListener() {
            @Override
            public void onListClick(EnumShowInfoType TheType, long MasterId, String InfoValue) {
                if (TheType == EnumShowInfoType.None)
                    return;
                else if (TheType == EnumShowInfoType.URL) {
                    StaticClasses.OpenCustomTab(ShopDetailActivity.this, InfoValue, "", false);
                }
                else if (TheType == EnumShowInfoType.Email) {
                    if (!InfoValue.contains("@"))
                        return;
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{InfoValue});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "بازارنما");

                    // startActivity would throw ActivityNotFoundException when no installed app
                    // handles mailto, so the intent is sent only if some activity resolves it.
                    if (emailIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(emailIntent);
                    }
                }
                else if (TheType  == EnumShowInfoType.Call) {
                    // ACTION_DIAL only pre-fills the dialer and does not place the call, so no
                    // call permission is required. fromParts encodes the value as the tel:
                    // scheme-specific part.
                    Intent callintent = new Intent(Intent.ACTION_DIAL , Uri.fromParts("tel" , InfoValue , null));
                    startActivity(callintent);
                }
            }
        });
        ShopDp_ShopInfoList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        ShopDp_ShopInfoList.setAdapter(infoAdapter);

        // blank rows shown as a loading placeholder
        List<ShowInfoListJson> TheListInfo_Temp = new ArrayList<>();
        // Ten rows of spaces in the default colour give the placeholder list a realistic height.
        // Its adapter's click listener is empty, so these rows never react to taps.
        for (int y=0 ; y<10 ; y++)
            TheListInfo_Temp.add(new ShowInfoListJson(EnumShowInfoType.None, "       ", "                                                   ", GetBlack(), 0, ""));
        ShowInfoListRecycler infoAdapter_temp = new ShowInfoListRecycler(TheListInfo_Temp, this, new ShowInfoListRecycler.ShowInfoList_ClickListener() {
            @Override
            public void onListClick(EnumShowInfoType TheType, long MasterId, String InfoValue) { }
        });
        ShopDp_FakeList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        ShopDp_FakeList.setAdapter(infoAdapter_temp);

        ShopDp_ImageForScroll = findViewById(R.id.ShopDp_ImageForScroll);
        ShopDp_InfoForScroll = findViewById(R.id.ShopDp_InfoForScroll);
        ShopDp_CallInfo = findViewById(R.id.ShopDp_CallInfo);
        ShopDp_CommentForScroll = findViewById(R.id.ShopDp_CommentForScroll);

        // Tab ids 1 to 3 match the section ids used by ScrollToView and the scroll listener; only
        // the first starts highlighted, consistent with TheActiveTAB = 1.
        TabItems = new ArrayList<>();
        TabItems.add(new ListPrdTab(1, "مشخصات", true));
        TabItems.add(new ListPrdTab(2, "اطلاعات تماس", false));
        TabItems.add(new ListPrdTab(3, "نظرات کاربران", false));
        ShopDp_RecyclerTAB = findViewById(R.id.ShopDp_RecyclerTAB);
        ShopDp_RecyclerTAB.setLayoutManager(new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false));
        // Tapping a tab hands its id back through ScrollToView, so the scroll position, not the
        // tab adapter, drives which section is shown.
        TabAdapter= new PrdTabsRecycler(TabItems, new PrdTabsRecycler.ScrollToViewById() {
            @Override
            public void DoScroll(int id) { ScrollToView(id); }
        } , this);
        ShopDp_RecyclerTAB.setAdapter(TabAdapter);

        ShopDp_NestedScroll = findViewById(R.id.ShopDp_NestedScroll);
        // Picks the active tab from the current scroll offset by testing the sections in order.
        // The first section whose shifted bottom (top minus 120 plus height) is still below the
        // offset wins. For example, with the image block at top 200 and height 600 the bound is
        // 680, so a scroll of 500 selects tab 1. A scroll of 700 falls through to the call-info
        // test. Past the third section's bound the last branch marks tab 4.
        ShopDp_NestedScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Suppressed while a tab-driven smooth scroll runs, so intermediate positions do
                // not bounce the highlight between tabs.
                if (!AllowCheckScroll)
                    return;

                int ScrollYpos = ShopDp_NestedScroll.getScrollY();

                // Tops and heights are read on every event because the info and comment lists
                // change size once data arrives, which moves the later sections.
                Level1Top = ShopDp_ImageForScroll.getTop() - ScrollConstant;
                Level2Top = ShopDp_CallInfo.getTop() - ScrollConstant;
                Level3Top = ShopDp_CommentForScroll.getTop() - ScrollConstant;

                Level1Height = ShopDp_ImageForScroll.getHeight();
                Level2Height = ShopDp_CallInfo.getHeight();
                Level3Height = ShopDp_CommentForScroll.getHeight();

                // Each branch returns early when its tab is already active, so UpdateVisibleItem
                // and scrollToPosition run only on a transition.
                if(ScrollYpos < (Level1Top + Level1Height) && ShowTab1 ) {
                    if (TheActiveTAB == 1)
                        return;

                    TheActiveTAB = 1;
                    TabAdapter.UpdateVisibleItem(1);
                    ShopDp_RecyclerTAB.scrollToPosition(0);
                }
                else if (ScrollYpos < (Level2Top + Level2Height) && ShowTab2) {
                    if (TheActiveTAB == 2)
                        return;

                    TheActiveTAB = 2;
                    TabAdapter.UpdateVisibleItem(2);
                }
                else if (ScrollYpos < (Level3Top + Level3Height) && ShowTab3) {
                    if (TheActiveTAB == 3)
                        return;

                    TheActiveTAB = 3;
                    TabAdapter.UpdateVisibleItem(3);
                }
                else if (ShowTab4) {
                    if (TheActiveTAB == 4)
                        return;

                    TheActiveTAB = 4;
                    TabAdapter.UpdateVisibleItem(4);
                    ShopDp_RecyclerTAB.scrollToPosition(3);
                }
            }
        });

        // Both requests are started before the first layout; their callbacks fill views that were
        // all looked up above.
        FetchData();
        FetchComment(1);

        // Starting values only. The scroll listener and ScrollToView both recompute the tops from
        // the laid-out sections before comparing or scrolling.
        Level1Top = 0;
        Level2Top = 20000;
        Level3Top = 30000;
    }

    /**
     * Posting to the scroll view's queue runs the scroll on the UI thread after pending layout
     * passes, so getTop reflects the current section positions.
     */
    void ScrollToView(final int id) {
        ShopDp_NestedScroll.post(new Runnable() {
            @Override
            public void run() {
                // Scroll tracking is switched off before smoothScrollTo starts and only switched
                // back on by the timer a second later. An animation longer than that would let the
                // listener take over for its remaining frames.
                AllowCheckScroll = false;
                // Set before the branch checks, so the tapped id becomes active even when its flag
                // would skip the scroll.
                TheActiveTAB = id;

                if (id == 1 && ShowTab1) {
                    ShopDp_RecyclerTAB.scrollToPosition(0);
                    Level1Top = ShopDp_ImageForScroll.getTop() - ScrollConstant;
                    ShopDp_NestedScroll.smoothScrollTo(0, Level1Top);
                }
                else if (id == 2 && ShowTab2) {
                    Level2Top = ShopDp_CallInfo.getTop()  - ScrollConstant;
                    ShopDp_NestedScroll.smoothScrollTo(0, Level2Top);
                }
                else if (id == 3 && ShowTab3) {
                    Level3Top = ShopDp_CommentForScroll.getTop() - ScrollConstant;
                    ShopDp_NestedScroll.smoothScrollTo(0, Level3Top);
                }

                // re-enable scroll tracking once the smooth scroll has settled; the timer's thread
                // ends with its one task
                final Timer ScrollTimer = new Timer();
                ScrollTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        AllowCheckScroll = true;
                        ScrollTimer.cancel();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Shows both shimmers, then requests the store record; FillData hides them again once the
     * reply is parsed. The reply and error callbacks are the only paths that continue from here.
     */
    void FetchData() {
        ShopDp_Shimmer1.setVisibility(View.VISIBLE);
        ShopDp_Shimmer1.startShimmer();
        ShopDp_Shimmer2.setVisibility(View.VISIBLE);
        ShopDp_Shimmer2.startShimmer();

        DownloadData DownInfo = new DownloadData(this, new DownloadData.DownloadInterface() {
            @Override
            public void OnDownloadTextSuccess(String JsonData) {
                Gson g = new Gson();
                // TheShopInfo stays null until this assignment, and FillData reads it without a null
                // check, so FillData must run only after it.
                TheShopInfo = g.fromJson(JsonData, ShopInfoJson.class);
                FillData();
            }

            @Override
            public void OnDownloadError(String Error) {
                // The error counter is shared and static, so the toast appears only on every fifth
                // failure counted across uses. If the count goes from 4 to 5, the toast shows;
                // from 5 to 6 it does not. The screen closes on every failure regardless.
                StaticClasses.ErrorInternet++;
                if (StaticClasses.ErrorInternet % 5 == 0)
                    Toast.makeText(ShopDetailActivity.this, "خطا در دریافت اطلاعات...", Toast.LENGTH_SHORT).show();

                finish();
            }
        });
        DownInfo.ShopInfo(TheShopId);

        DownloadData.SubmitGoogleAnalyticEvent("shopinfo", "show shop info");
    }

    /**
     * Fills every data-bound view from TheShopInfo and builds the rating breakdown. The method
     * only appends to TheListInfo, so running it twice would duplicate the rows.
     */
    void FillData() {
        // With no logo the placeholder image is used. The title, star rating, rate count and image
        // load below happen only in the else branch.
        if (TheShopInfo .logo == null || TheShopInfo .logo.equals("")) {
            ShopDp_ShopImage.setImageResource(R.drawable.placeholder);
        }
        else {
            TheShopTitle = TheShopInfo.title;
            setTitle(TheShopTitle);

            // Inserts the size marker before the extension, for example "shops/12.png" becomes
            // "shops/12[large].png". A name with none of these extensions is left unchanged by the
            // final replace.
            if (TheShopInfo .logo.endsWith(".png"))
                TheShopInfo .logo = TheShopInfo .logo.replace(".png", "[large].png");
            else if (TheShopInfo .logo.endsWith(".jpg"))
                TheShopInfo .logo = TheShopInfo .logo.replace(".jpg", "[large].jpg");
            else if (TheShopInfo .logo.endsWith(".jpeg"))
                TheShopInfo .logo = TheShopInfo .logo.replace(".jpeg", "[large].jpeg");
            else
                TheShopInfo .logo = TheShopInfo .logo.replace(".bmp", "[large].bmp");

            ShopDp_Rating.setRating((float) TheShopInfo.ratesStars);
            ShopDp_TvRateCount.setText("(" + FarsiHelper.toPersianNumber(TheShopInfo.ratesCount + "") + " نفر)");

            Glide.with(this)
                    .load("https://media.example/" + TheShopInfo .logo)
                    .thumbnail(.5f)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(ShopDp_ShopImage);
        }

        ShopDp_TvShopName.setText(TheShopInfo.title);

        // Each optional row is added only when its field is non-null and non-empty, so the list
        // length varies per store. The rows appear in the order of these checks.
        if (TheShopInfo.loc != null && !TheShopInfo.loc.equals(""))
            TheListInfo.add(new ShowInfoListJson(EnumShowInfoType.None, "موقعیت", TheShopInfo.loc, GetBlack(), 0, ""));

        if (TheShopInfo.address != null && !TheShopInfo.address.equals(""))
            TheListInfo.add(new ShowInfoListJson(EnumShowInfoType.None, "آدرس", FarsiHelper.toPersianNumber(TheShopInfo.address), GetBlack(), 0, ""));

        if (TheShopInfo.fullname != null && !TheShopInfo.fullname.equals(""))
            TheListInfo.add(new ShowInfoListJson(EnumShowInfoType.None, "نام مسئول", TheShopInfo.fullname, GetBlack(), 0, ""));

        // The trust-seal row is always added. It starts with the no or yes word, then gains the
        // star count when enamadStar is non-zero and the expiry text when enamadExpireAt is set.
        String enamad = "ندارد";
        if (TheShopInfo.enamad) {
            enamad = "دارد ";
            if (TheShopInfo.enamadStar != 0)
                enamad += " (" + FarsiHelper.toPersianNumber((int) TheShopInfo.enamadStar + "") + " ستاره) ";

            if (TheShopInfo.enamadExpireAt != null && !TheShopInfo.enamadExpireAt.equals(""))
                enamad += " معتبر تا "+ FarsiHelper.toPersianNumber(TheShopInfo.enamadExpireAt) +" آینده ";
        }
        TheListInfo.add(new ShowInfoListJson(EnumShowInfoType.None, "نماد اعتماد الکترونیک", enamad, GetBlack(), 0, ""));

        // The number view and the whole call row get the same dial action. When tell is empty
        // neither gets a listener, so tapping them does nothing.
        if (TheShopInfo.tell != null && !TheShopInfo.tell.equals("")) {
            ShopDp_TvPhone.setText(FarsiHelper.toPersianNumber(TheShopInfo.tell));
            ShopDp_TvPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent callintent = new Intent(Intent.ACTION_DIAL , Uri.fromParts("tel" , TheShopInfo.tell , null));
                    startActivity(callintent);
                }
            });
            ShopDp_RelativeCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent callintent = new Intent(Intent.ACTION_DIAL , Uri.fromParts("tel" , TheShopInfo.tell , null));
                    startActivity(callintent);
                }
            });
        }

        if (TheShopInfo.website != null && !TheShopInfo.website.equals("")) {
            ShopDp_TvWeb.setText(TheShopInfo.website);
            ShopDp_TvWeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StaticClasses.OpenCustomTab(ShopDetailActivity.this, TheShopInfo .website, "", false);
                }
            });
        }

        if (TheShopInfo.email != null && !TheShopInfo.email.equals("")) {
            String TheStr = TheShopInfo.email;
            TheStr = TheStr.replace(" ", "").replace("[dot]", ".").replace("[at]", "@");
            ShopDp_TvEmail.setText(TheStr);

            // The check and the intent use the raw value, so an address written with [at] is only
            // displayed. A tap on the address opens the mail app.
            if (TheShopInfo.email .contains("@")) {
                ShopDp_TvEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setData(Uri.parse("mailto:"));
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{TheShopInfo.email });
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "بازارنما");

                        if (emailIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(emailIntent);
                        }
                    }
                });
            }
        }

        if (TheShopInfo.prdcount != null && !TheShopInfo.prdcount.equals(""))
            TheListInfo.add(new ShowInfoListJson(EnumShowInfoType.None, "تعداد محصولات", TheShopInfo.prdcount, GetBlack(), 0, ""));

        if (TheShopInfo.velsania_work_date != null && !TheShopInfo.velsania_work_date.equals(""))
            TheListInfo.add(new ShowInfoListJson(EnumShowInfoType.None, "مدت همکاری با بازارنما", FarsiHelper.toPersianNumber(TheShopInfo.velsania_work_date), GetBlack(), 0, ""));

        if (TheShopInfo.method_delivery != null && !TheShopInfo.method_delivery.equals(""))
            TheListInfo.add(new ShowInfoListJson(EnumShowInfoType.None, "روش های دریافت کالا", TheShopInfo.method_delivery, GetBlack(), 0, ""));

        if (TheShopInfo.method_payment != null && !TheShopInfo.method_payment.equals(""))
            TheListInfo.add(new ShowInfoListJson(EnumShowInfoType.None, "روش های دریافت وجه", TheShopInfo.method_payment, GetBlack(), 0, ""));

        if (TheShopInfo.method_testtime != null && !TheShopInfo.method_testtime.equals(""))
            TheListInfo.add(new ShowInfoListJson(EnumShowInfoType.None, "مهلت تست", TheShopInfo.method_testtime, GetBlack(), 0, ""));

        if (TheShopInfo.active_text != null && !TheShopInfo.active_text.equals(""))
            TheListInfo.add(new ShowInfoListJson(EnumShowInfoType.None, "وضعیت فروشگاه",  TheShopInfo.active_text, TheShopInfo.active ? GetGreen() : GetRed(), 0, ""));

        // A single refresh after all appends redraws every info row at once.
        infoAdapter.notifyDataSetChanged();

        ShopDp_Shimmer1.stopShimmer();
        ShopDp_Shimmer2.stopShimmer();
        ShopDp_Shimmer1.setVisibility(View.GONE);
        ShopDp_Shimmer2.setVisibility(View.GONE);
        ShopDp_ShopImage.setVisibility(View.VISIBLE);

        List<ShowRatingJson> ListRatingInfo = new ArrayList<>();
        // Finds the largest per-star count so that the fullest bar is 100 and the others scale
        // against it.
        float maxCount = TheShopInfo.ratesAt1;
        if (maxCount < TheShopInfo.ratesAt2)
            maxCount =  TheShopInfo.ratesAt2;
        if (maxCount < TheShopInfo.ratesAt3)
            maxCount =  TheShopInfo.ratesAt3;
        if (maxCount < TheShopInfo.ratesAt4)
            maxCount =  TheShopInfo.ratesAt4;
        if (maxCount < TheShopInfo.ratesAt5)
            maxCount =  TheShopInfo.ratesAt5;

        Log.e("RatingMoreAct: " , "max: " + maxCount);
        // with no ratings at all every bar is 0 rather than 0/0
        if (maxCount == 0)
            maxCount = 1;

        // Bars are added from 5 stars down to 1. With counts 5:10, 4:5, 3:0, 2:0, 1:5 the maximum
        // is 10, so the bars are 100, 50, 0, 0 and 50. maxCount is a float, so the division is not
        // truncated.
        ListRatingInfo.add(new ShowRatingJson((byte) 5, TheShopInfo.ratesAt5, (TheShopInfo.ratesAt5 / maxCount)* 100, R.color.Green));
        ListRatingInfo.add(new ShowRatingJson((byte) 4, TheShopInfo.ratesAt4, (TheShopInfo.ratesAt4 / maxCount)* 100, R.color.Green_SemiLight));
        ListRatingInfo.add(new ShowRatingJson((byte) 3, TheShopInfo.ratesAt3, (TheShopInfo.ratesAt3/ maxCount)* 100,R.color.Golden)) ;
        ListRatingInfo.add(new ShowRatingJson((byte) 2, TheShopInfo.ratesAt2, (TheShopInfo.ratesAt2 / maxCount)* 100, R.color.Orange));
        ListRatingInfo.add(new ShowRatingJson((byte) 1, TheShopInfo.ratesAt1, (TheShopInfo.ratesAt1 / maxCount)* 100, R.color.Red));

        RatingMoreRecycler RatingAdapter = new RatingMoreRecycler(ListRatingInfo, this);
        ShowDp_RatingInfo.setAdapter(RatingAdapter);
    }

    int GetRed() { return ResourcesCompat.getColor(getResources(), R.color.Red, null); }
    int GetGreen() { return ResourcesCompat.getColor(getResources(), R.color.Green, null); }
    int GetBlack() { return ResourcesCompat.getColor(getResources(), R.color.Black, null); }


    /**
     * Builds a fresh list and adapter on every call, then requests ten comments for the given
     * page. The reply appends them, and page 1 clears the list first. The empty-message view is
     * shown only when page 1 comes back empty.
     */
    void FetchComment(int PageNum) {
        TheCommentList = new ArrayList<>();
        ShopDp_CommentsRecycler = findViewById(R.id.ShopDp_CommentsRecycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this , RecyclerView.HORIZONTAL, false);
        ShopDp_CommentsRecycler.setLayoutManager(layoutManager);
        TheCommentAdapter = new ShopCommentRecycler(TheCommentList, R.layout.recycler_shop_comment_horizontal, this, new ShopCommentRecycler.ShopCommentInterface() {
            @Override
            public void ReplyTo(long CommentId, String SenderName) {  }
        });
        ShopDp_CommentsRecycler.setAdapter(TheCommentAdapter);

        // The card, the rating bar and the breakdown list all lead to the full comment screen. The
        // two listeners are fields initialised at construction, so they already exist here.
        ShopDp_ShowAllComments.setOnClickListener(CmListClicked);
        ShopDp_Rating.setOnTouchListener(CmListTouched);
        ShowDp_RatingInfo.setOnTouchListener(CmListTouched);

        DownloadData Down = new DownloadData(this, new DownloadData.DownloadInterface() {
            @Override
            public void OnDownloadTextSuccess(String JsonData) {
                Gson gson = new Gson();
                // A null or empty reply leaves the list as it is. On page 1 it shows the
                // no-comment text instead.
                List<ShopCommentJson> PageComments = gson.fromJson(JsonData, new TypeToken<List<ShopCommentJson>>(){}.getType());
                if (PageComments == null || PageComments.size() == 0)  {
                    if (PageNum == 1)
                        ShopDp_TxtNoComment.setVisibility(View.VISIBLE);
                    return;
                }

                if (PageNum == 1) {
                    TheCommentList.clear();
                }

                // The show-all text becomes tappable and red only once at least one comment has
                // arrived.
                ShopDp_TvShowAllComments.setOnClickListener(CmListClicked);
                ShopDp_TvShowAllComments.setTextColor(ContextCompat.getColor(ShopDetailActivity.this, R.color.Red));

                TheCommentList.addAll(PageComments);

                if (TheCommentList.isEmpty())
                    ShopDp_TxtNoComment.setVisibility(View.VISIBLE);
                else {
                    TheCommentAdapter.notifyDataSetChanged();
                    ShopDp_TxtNoComment.setVisibility(View.GONE);
                }

            }
            @Override
            public void OnDownloadError(String Error) {

            }
        });
        // Ten is the page size, and PageNum selects which block of ten is returned.
        Down.ShopComments(TheShopId, 10, PageNum);
    }

    /**
     * Opens the full comment screen with the same two extras this activity reads in onCreate, so
     * it receives the same store id and title.
     */
    View.OnClickListener CmListClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent I = new Intent(ShopDetailActivity.this, ShopCommentActivity.class);
            I.putExtra("ShopId", TheShopId);
            I.putExtra("ShopTitle", TheShopTitle);
            startActivity(I);
        }
    };
    /**
     * Opens the comment screen only on finger lift, so one tap starts it once rather than on every
     * move event.
     */
    View.OnTouchListener CmListTouched = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Intent I = new Intent(ShopDetailActivity.this, ShopCommentActivity.class);
                I.putExtra("ShopId", TheShopId);
                I.putExtra("ShopTitle", TheShopTitle);
                startActivity(I);
            }
            // Returning true consumes every touch, so the rating bar and the breakdown list never
            // receive the events themselves.
            return true;
        }
    };

    List<tblItem> ShopPrdList = new ArrayList<>();
    PrdRecycler ShopPrdAdapter;

}
