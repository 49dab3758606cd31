/*
 * Shows the comments for one shop, given by id and title, in a paged list, and lets a signed-in
 * user post a comment or a reply together with a rating. onCreate fills a shimmering placeholder
 * list, wires the real list and its endless-scroll listener, then requests page 1. Each page's
 * callback adds to TheCommentList, which the adapter shares. Posting goes through
 * SendNewShopComment, which opens a ShopCommentDialog whose callback NewShopComment fires two
 * requests, one for the text and one for the rate. ResCount closes the dialog only after both
 * answer ok, and the confirmation dialog can then reload page 1.
 */
package ir.velsania.app;

import Dialogs.DialogWithInterface;
import Dialogs.ShopCommentDialog;

import RecyclerViews.ShopCommentRecycler;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.DownloadData;
import app.EndlessRecyclerViewScrollListener;
import app.StaticClasses;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import json.ShopCommentJson;

//------------------------------------------------------------------------------------------------------------------
public class ShopCommentActivity extends AppCompatActivity {

    final String TAG = "ShopCommentAct";

    // counts successful responses; both the comment and the rate request must succeed
    int ResCount=0;

    /**
     * Backing list shared with TheCommentAdapter; FetchData changes it in place and then notifies
     * the adapter, so it must stay the same instance after RunFirstTime creates it.
     */
    List<ShopCommentJson> TheCommentList;
    ShopCommentRecycler TheCommentAdapter;
    CardView CommentFull_CardNewComment;

    RecyclerView ShopCommentFull_Recycler;
    RecyclerView ShopCommentFull_FakeRecycler;
    ShimmerFrameLayout ShopCommentFull_Shimmer1;
    /**
     * Overlay shown while a new comment and its rate are being sent; every response and error
     * branch of both requests hides it again.
     */
    RelativeLayout ShopCommentFull_ProgressBar;

    /**
     * Zero means no shop was passed in; onCreate finishes the activity in that case.
     */
    long TheShopId=0;
    String TheShopTitle="";

    //------------------------------------------------------------------------------------------------------------------
    EndlessRecyclerViewScrollListener scrollListener;

    //----------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_comment);

        Window window = this.getWindow();
        StaticClasses.SetTopBarColor(window,this.getResources());
        // setLayoutDirection exists only from API 17, so older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_main_light);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShopCommentActivity.this.finish();
            }
        });

        Intent intent = getIntent();
        TheShopId = intent.getLongExtra("ShopId",0);
        // getLongExtra returns the default 0 when ShopId is absent; the return is needed because
        // finish alone does not stop the rest of onCreate from binding views and starting
        // requests.
        if (TheShopId==0){
            finish();
            return;
        }

        TheShopTitle = intent.getStringExtra("ShopTitle");
        setTitle("نظرات کاربران " + TheShopTitle);

        ShopCommentFull_ProgressBar=findViewById(R.id.ShopCommentFull_ProgressBar);

        // Order matters: FetchData's callbacks use the shimmer set up in RunFake and the list and
        // adapter set up in RunFirstTime, so both must run before it.
        RunFake();
        RunFirstTime();
        FetchData(1);
        DownloadData.SubmitMetrixEvent("vvzpe",TheShopTitle,TheShopId,null);
    }
    //----------------------------------------------------------------------------------
    void RunFake(){

        ShopCommentFull_Shimmer1 = findViewById(R.id.ShopCommentFull_Shimmer1);
        ShopCommentFull_Shimmer1.setVisibility(View.VISIBLE);
        ShopCommentFull_Shimmer1.startShimmer();

        ShopCommentFull_FakeRecycler=findViewById(R.id.ShopCommentFull_FakeRecycler);

        List<ShopCommentJson> fakelist = new ArrayList<>();
        // i runs from 0 to 10 inclusive, so 11 blank rows marked IsFake fill the placeholder list.
        for(int i=0;i<=10;i++){
            ShopCommentJson n=new ShopCommentJson();
            n.name="       ";
            n.commentid=0;
            n.IsFake=true;
            n.text="                                                                                         ";
            fakelist.add(n);
        }

        ShopCommentFull_FakeRecycler.setLayoutManager(new LinearLayoutManager(ShopCommentActivity.this, LinearLayoutManager.VERTICAL, false));
        // The placeholder adapter gets a reply callback with an empty body, so replies from fake
        // rows are ignored.
        ShopCommentRecycler fakeadapter=new ShopCommentRecycler(fakelist, R.layout.recycler_shop_comment, this, new ShopCommentRecycler.ShopCommentInterface() {
            @Override
            public void ReplyTo(long cmid,String name) {
            }
        });
        ShopCommentFull_FakeRecycler.setAdapter(fakeadapter);
    }


    //------------------------------------------------------------------------------------------------------------------
    void RunFirstTime(){

        TheCommentList=new ArrayList<>();

        CommentFull_CardNewComment=findViewById(R.id.ShopCommentFull_CardNewComment);
        CommentFull_CardNewComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cmid of 0 and an empty name mean a new top-level comment rather than a reply.
                SendNewShopComment(0,"");
            }
        });
        // main recycler -----------------------------------------------------------------
        ShopCommentFull_Recycler=findViewById(R.id.ShopCommentFull_Recycler);
        LinearLayoutManager layoutManager =new LinearLayoutManager(ShopCommentActivity.this, LinearLayoutManager.VERTICAL, false);
        ShopCommentFull_Recycler.setLayoutManager(layoutManager);

        TheCommentAdapter = new ShopCommentRecycler(TheCommentList, R.layout.recycler_shop_comment, this, new ShopCommentRecycler.ShopCommentInterface() {
            @Override
            public void ReplyTo(long cmid,String name) {
                // A reply from a row passes that comment's id and author name on to the dialog.
                SendNewShopComment(cmid,name);
            }
        });
        ShopCommentFull_Recycler.setAdapter(TheCommentAdapter);
        // For infinity -------------------------------------------------------
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Requests the listener's page plus one; for example, page 1 from the listener
                // loads page 2.
                FetchData(page+1);
            }
        };
        ShopCommentFull_Recycler.addOnScrollListener(scrollListener);

        DownloadData.SubmitGoogleAnalyticEvent("shopinfo","show all shop comments");
    }

    //-----------------FetchData-----------------------------------------------------
    void FetchData(final int PageNum) {

        Log.e(TAG, "FetchData: Load Page: "+PageNum );

        DownloadData.DownloadInterface interShopComments = new DownloadData.DownloadInterface() {
            @Override
            public void OnDownloadTextSuccess(String result) {

                Gson gson = new Gson();
                // TypeToken keeps the generic element type, so Gson builds ShopCommentJson objects
                // instead of untyped maps.
                Type type = new TypeToken<List<ShopCommentJson>>() {}.getType();

                List<ShopCommentJson> fetch = gson.fromJson(result, type);
                // A null or empty reply is reported to the user only on page 1; an empty later
                // page changes nothing.
                if(fetch==null || fetch.size()==0 ){
                    if(PageNum==1){
                        Toast.makeText(ShopCommentActivity.this,"هیچ نظری ثبت نشده است.",Toast.LENGTH_LONG).show();
                    }

                }else {
                    if(PageNum==1){
                        // Page 1 replaces the list, so a reload from CommentSent does not
                        // duplicate rows; later pages append.
                        TheCommentList.clear();
                    }

                    TheCommentList.addAll(fetch);
                    TheCommentAdapter.notifyDataSetChanged();

                }

                // The shimmer stops after any reply, even an empty one, and after a download
                // error.
                ShopCommentFull_Shimmer1.setVisibility(View.GONE);
                ShopCommentFull_Shimmer1.stopShimmer();

            }

            @Override public void OnDownloadError(String result) {
                ShopCommentFull_Shimmer1.setVisibility(View.GONE);
                ShopCommentFull_Shimmer1.stopShimmer();
                Toast.makeText(ShopCommentActivity.this,"خطا در دریافت اطلاعات...",Toast.LENGTH_SHORT).show();
            }
        };
        //-------------------------------------------------------------------
        new DownloadData(ShopCommentActivity.this,interShopComments).ShopComments(TheShopId,10,PageNum);
    }

    //-----------------------------------------------------------------------
    void CommentSent(String message){

        DialogWithInterface dc=new DialogWithInterface(ShopCommentActivity.this, message, "پیام سیستم", new DialogWithInterface.BtnClickedInter() {
            @Override
            public void BtnClicked(int BtnNum) {
                // Button 1 reloads page 1 so the list reflects the server; other button numbers do
                // nothing here.
                if(BtnNum==1){
                    FetchData(1);
                }
            }
        });

        // A transparent window background leaves only the dialog's own layout visible.
        dc.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dc.show();
    }
    //-----------------------------------------------------------------------
    void ShowLogin(String text){

        DialogWithInterface dc=new DialogWithInterface(ShopCommentActivity.this, text, "پیام سیستم", new DialogWithInterface.BtnClickedInter() {
            @Override
            public void BtnClicked(int BtnNum) {
                if(BtnNum==1){
                    // Button 1 opens LoginActivity without finishing this screen, so it stays
                    // beneath on the back stack.
                    Intent intent=new Intent(ShopCommentActivity.this,LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        dc.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dc.show();
    }

    //----------------------------------------------------------------------------------
    ShopCommentDialog NewCmDialog=null;

    /**
     * Callback given to each ShopCommentDialog; NewCmDialog must already hold the dialog that
     * called it, since the branches below show, hide or close it.
     */
    ShopCommentDialog.ShopComment_Interface NewShopComment=new ShopCommentDialog.ShopComment_Interface() {
        @Override
        public void NewShopCommentSend(long cmid,int rate, String comment) {
            ShopCommentFull_ProgressBar.setVisibility(View.VISIBLE);
            // hide rather than dismiss keeps the dialog and its typed input, so the failure
            // branches can show it again.
            NewCmDialog.hide();
            // Reset on each submission so counts from an earlier attempt cannot complete this one.
            ResCount=0;

            DownloadData.DownloadInterface interNewShopComment = new DownloadData.DownloadInterface() {
                @Override public void OnDownloadTextSuccess(String result) {

                    Map<String, String> param = new HashMap<>();
                    param.put("VelsaniaResult",result);
                    // Reports the raw server reply as an analytics parameter, whatever the
                    // outcome.
                    DownloadData.SubmitMetrixEvent("nuxcu",TheShopTitle,TheShopId,param);

                    ShopCommentFull_ProgressBar.setVisibility(View.GONE);
                    // ok counts one of the two answers needed: comment ok then rate ok takes
                    // ResCount from 0 to 1 to 2, and only reaching 2 closes the dialog and shows
                    // the thanks message.
                    if(result.equals("ok")){
                        if(NewCmDialog==null){
                            return;
                        }
                        ResCount++;
                        if(ResCount>=2){
                            NewCmDialog.cancel();
                            NewCmDialog.dismiss();
                            CommentSent("با تشکر، نظر شما با موفقیت ارسال گردید و پس از تایید نمایش داده خواهد شد.");
                        }

                    }else if(result.equals("notconfirmuser")) {
                        // notconfirmuser means the account's phone and email are not confirmed;
                        // the dialog comes back with its text, and a message explains why.
                        NewCmDialog.show();
                        CommentSent("جهت ارسال نظرات برای فروشگاه ها، بایستی شماره موبایل و آدرس ایمیل شما تایید شده باشد.");
                    }else{
                        // Any other reply is treated as a failed send.
                        NewCmDialog.show();
                        CommentSent("خطایی در ارسال نظرات شما رخ داده است.");
                    }
                }

                @Override public void OnDownloadError(String result) {
                    ShopCommentFull_ProgressBar.setVisibility(View.GONE);
                    NewCmDialog.show();

                    Map<String, String> param = new HashMap<>();
                    param.put("VelsaniaResult",result);
                    DownloadData.SubmitMetrixEvent("nuxcu",TheShopTitle,TheShopId,param);

                    // ErrorInternet is a static counter shared through StaticClasses; the toast
                    // shows only when it reaches a multiple of 5, such as 5 or 10, so four of
                    // every five errors pass silently.
                    StaticClasses.ErrorInternet++;
                    if (StaticClasses.ErrorInternet % 5 == 0) {
                        Toast.makeText(ShopCommentActivity.this, "خطایی در ارسال نظرات شما رخ داده است.", Toast.LENGTH_SHORT).show();
                    }
                }
            };

            // Both requests start back to back; because they share ResCount, success does not
            // depend on which one answers first.
            new DownloadData(ShopCommentActivity.this,interNewShopComment).NewShopComment(TheShopId,cmid,comment);

            //--------------------------------------------------------------------------------------
            DownloadData.DownloadInterface interNewShopRate = new DownloadData.DownloadInterface() {
                // Same ok counting as the comment callback; whichever of the two reaches ResCount
                // 2 closes the dialog.
                @Override public void OnDownloadTextSuccess(String result) {
                    ShopCommentFull_ProgressBar.setVisibility(View.GONE);
                    if(result.equals("ok")){
                        if(NewCmDialog==null){
                            return;
                        }
                        ResCount++;
                        if(ResCount>=2){
                            NewCmDialog.cancel();
                            NewCmDialog.dismiss();
                            CommentSent("با تشکر، نظر شما با موفقیت ارسال گردید و پس از تایید نمایش داده خواهد شد.");
                        }

                    }else if(result.equals("notconfirmuser")) {
                        NewCmDialog.show();
                        // Rate failures use short toasts rather than the message dialog.
                        Toast.makeText(ShopCommentActivity.this, "حساب کاربری شما تایید نشده است.", Toast.LENGTH_SHORT).show();
                    }else{
                        NewCmDialog.show();
                        Toast.makeText(ShopCommentActivity.this, "خطایی در ارسال نظرات شما رخ داده است.", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override public void OnDownloadError(String result) {
                    ShopCommentFull_ProgressBar.setVisibility(View.GONE);
                    NewCmDialog.show();
                    Toast.makeText(ShopCommentActivity.this, "خطایی در ارسال نظرات شما رخ داده است.", Toast.LENGTH_SHORT).show();
                }
            };
            new DownloadData(ShopCommentActivity.this,interNewShopRate).NewShopRate(TheShopId,rate);
        }
    };

    //----------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------
    public void SendNewShopComment(long cmid,String name){

        // A current user id of 0 means nobody is signed in, so the login prompt is shown instead
        // of the comment dialog.
        if(StaticClasses.GetCurrentUser(ShopCommentActivity.this).id==0){
            ShowLogin("برای ثبت نظر خود، باید ابتدا در ایمالز ثبت نام کنید. این کار به آسانی انجام می شود و تنها یک دقیقه زمان نیاز دارد.");
            return;
        }

        // A new dialog is built on every call and stored in NewCmDialog, which the send callback
        // relies on.
        NewCmDialog=new ShopCommentDialog(ShopCommentActivity.this, NewShopComment,cmid,name);
        NewCmDialog.show();
    }
    //----------------------------------------------------------------------------------

//----------------------------------------------------------------------------------
}
//------------------------------------------------------------------------------------------------------------------
