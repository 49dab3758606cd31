/*
 * Shows every user comment for one product and lets a signed-in user post a comment or a reply,
 * loading more comments from the server as the list scrolls. onCreate reads the product id and a
 * JSON comment list from the intent, and closes the screen if the id is missing or the list is
 * unusable or empty. TheCommentList backs the adapter and is grown or replaced by FetchData.
 * Posting goes through the shared cm dialog to the NewComment callback, which sends the text with
 * DownloadData. On success a dialog offers a reload of page 1; on failure the same dialog is shown
 * again.
 */
package ir.velsania.app.prd;

import Dialogs.CommentDialog;
import Dialogs.DialogWithInterface;

import RecyclerViews.CommentsRecycler;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.velsania.app.LoginActivity;
import ir.velsania.app.R;

import java.lang.reflect.Type;
import java.util.List;

import json.tblcomment;

public class CommentsActivity extends AppCompatActivity {

    final String TAG = "CommentsAct";

    RecyclerView CommentFull_Recycler;
    CardView CommentFull_CardNewComment;
    EndlessRecyclerViewScrollListener scrollListener;

    RelativeLayout Cm_Loading;

    List<tblcomment> TheCommentList;
    CommentsRecycler TheCommentAdapter;
    /**
     * Zero means no product id came with the intent; onCreate closes the screen in that case, so
     * every server call below gets a real id.
     */
    long ThePrdId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        //اضافه کردن تولبار به اکتی ویتی
        Window Win = this.getWindow();
        StaticClasses.SetTopBarColor(Win, this.getResources()); //رنگی کردن نوار بالای گوشی
        // setLayoutDirection only exists from API 17, so older devices keep the default direction.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Win.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        //تولبار
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(R.drawable.back_main_light);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); //بستن اکتیویتی
            }
        });

        Cm_Loading = findViewById(R.id.Cm_Loading);

        //گرفتن آی دی برای استفاده از آن در درخواست اینترنت
        Intent TheIntent_Cm = getIntent();
        // getLongExtra returns the default 0 when "PrdId" is absent, which the next check treats
        // as an invalid launch.
        ThePrdId = TheIntent_Cm.getLongExtra("PrdId", 0);
        if (ThePrdId == 0) {
            finish();
            return;
        }

        String PrdName = TheIntent_Cm.getStringExtra("PrdName");
        String CmList = TheIntent_Cm.getStringExtra("CommentList");

        setTitle("\u0646\u0638\u0631\u0627\u062a \u06a9\u0627\u0631\u0628\u0631\u0627\u0646 " + PrdName);

        // Gson returns null for a null "CommentList" extra and throws on malformed JSON. Both
        // cases end the activity here or at the null check below.
        try {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<tblcomment>>() {
            }.getType();
            TheCommentList = gson.fromJson(CmList, listType);
        } catch (Exception e) {
            finish();
            return;
        }
        // An empty list also closes the screen, so the adapter always starts with at least one
        // comment.
        if (TheCommentList == null || TheCommentList.size() == 0) {
            finish();
            return;
        }


        CommentFull_CardNewComment = findViewById(R.id.CommentFull_CardNewComment);
        CommentFull_CardNewComment.setOnClickListener(AddCommentClick);


        CommentFull_Recycler = findViewById(R.id.CommentFull_Recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        CommentFull_Recycler.setLayoutManager(layoutManager);

        // Tapping reply opens the same dialog as a new comment, but passes the tapped comment's id
        // as the parent id. A user id of 0 means nobody is signed in, so the login prompt is shown
        // instead.
        TheCommentAdapter = new CommentsRecycler(TheCommentList, this, new CommentsRecycler.Comment_ReplyClickListener() {
            @Override
            public void onReplyClick(long CommentId, String ReviewerName) {
                if (StaticClasses.GetCurrentUser(CommentsActivity.this).id != 0) {
                    cm = new CommentDialog(CommentsActivity.this, CommentId, NewComment, "\u067e\u0627\u0633\u062e \u0628\u0647 " + ReviewerName.trim() + ":");
                    cm.show();
                } else {
                    ShowLogin("\u0628\u0631\u0627\u06cc \u062b\u0628\u062a \u0646\u0638\u0631 \u062e\u0648\u062f\u060c \u0628\u0627\u06cc\u062f \u0627\u0628\u062a\u062f\u0627 \u062f\u0631 \u0627\u06cc\u0645\u0627\u0644\u0632 \u062b\u0628\u062a \u0646\u0627\u0645 \u06a9\u0646\u06cc\u062f. \u0627\u06cc\u0646 \u06a9\u0627\u0631 \u0628\u0647 \u0622\u0633\u0627\u0646\u06cc \u0627\u0646\u062c\u0627\u0645 \u0645\u06cc \u0634\u0648\u062f \u0648 \u062a\u0646\u0647\u0627 \u06cc\u06a9 \u062f\u0642\u06cc\u0642\u0647 \u0632\u0645\u0627\u0646 \u0646\u06cc\u0627\u0632 \u062f\u0627\u0631\u062f.");
                }
            }
        });
        CommentFull_Recycler.setAdapter(TheCommentAdapter);

        // The listener's page value plus one is sent as the server page number. For example, page
        // 1 from the listener requests server page 2. Page 1 itself is only requested from
        // CommentSent, where it replaces the list.
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                FetchData(page + 1);
            }
        };

        CommentFull_Recycler.addOnScrollListener(scrollListener); //رویداد اسکرول

        // The analytics event is sent only when setup finishes, not when onCreate closes early.
        DownloadData.SubmitGoogleAnalyticEvent("showall", "show all comments");


    }


    //دیالوگ نظر
    CommentDialog cm = null;
    View.OnClickListener AddCommentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (StaticClasses.GetCurrentUser(CommentsActivity.this).id != 0) {
                // Passes 0 as the parent id, where replies pass the id of the tapped comment.
                cm = new CommentDialog(CommentsActivity.this, 0, NewComment, "\u0646\u0638\u0631 \u062e\u0648\u062f \u0631\u0627 \u0628\u0646\u0648\u06cc\u0633\u06cc\u062f:");
                cm.show();
            } else {
                ShowLogin("\u0628\u0631\u0627\u06cc \u062b\u0628\u062a \u0646\u0638\u0631 \u062e\u0648\u062f\u060c \u0628\u0627\u06cc\u062f \u0627\u0628\u062a\u062f\u0627 \u062f\u0631 \u0627\u06cc\u0645\u0627\u0644\u0632 \u062b\u0628\u062a \u0646\u0627\u0645 \u06a9\u0646\u06cc\u062f. \u0627\u06cc\u0646 \u06a9\u0627\u0631 \u0628\u0647 \u0622\u0633\u0627\u0646\u06cc \u0627\u0646\u062c\u0627\u0645 \u0645\u06cc \u0634\u0648\u062f \u0648 \u062a\u0646\u0647\u0627 \u06cc\u06a9 \u062f\u0642\u06cc\u0642\u0647 \u0632\u0645\u0627\u0646 \u0646\u06cc\u0627\u0632 \u062f\u0627\u0631\u062f.");
            }
        }
    };

    //تابع دریافت نظربعد از دیالوگ
    CommentDialog.NewComment_Interface NewComment = new CommentDialog.NewComment_Interface() {
        @Override
        public void NewCommentSend(long ParentId, String TextComment) {

            // The dialog is hidden, not dismissed, so it can be shown again with the typed text if
            // sending fails.
            Cm_Loading.setVisibility(View.VISIBLE);
            cm.hide();
            new DownloadData(CommentsActivity.this, new DownloadData.DownloadInterface() {
                @Override
                public void OnDownloadTextSuccess(String jsonString) {
                    Cm_Loading.setVisibility(View.GONE);
                    // Only the exact response body "ok" counts as success. Any other text is
                    // handled like a network error.
                    if (jsonString.equals("ok")) {
                        // Success removes the dialog completely. The CommentSent dialog then
                        // offers a refresh.
                        cm.cancel();
                        cm.dismiss();
                        CommentSent("\u0628\u0627 \u062a\u0634\u06a9\u0631\u060c \u0646\u0638\u0631 \u0634\u0645\u0627 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0631\u0633\u0627\u0644 \u06af\u0631\u062f\u06cc\u062f \u0648 \u067e\u0633 \u0627\u0632 \u062a\u0627\u06cc\u06cc\u062f \u0646\u0645\u0627\u06cc\u0634 \u062f\u0627\u062f\u0647 \u062e\u0648\u0627\u0647\u062f \u0634\u062f.");
                    } else
                    {
                        cm.show();
                        Toast.makeText(CommentsActivity.this, "\u062e\u0637\u0627\u06cc\u06cc \u062f\u0631 \u0627\u0631\u0633\u0627\u0644 \u0646\u0638\u0631\u0627\u062a \u0634\u0645\u0627 \u0631\u062e \u062f\u0627\u062f\u0647 \u0627\u0633\u062a.", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void OnDownloadError(String ErrorMsg) {
                    Cm_Loading.setVisibility(View.GONE);
                    cm.show();
                    Toast.makeText(CommentsActivity.this, "\u062e\u0637\u0627\u06cc\u06cc \u062f\u0631 \u0627\u0631\u0633\u0627\u0644 \u0646\u0638\u0631\u0627\u062a \u0634\u0645\u0627 \u0631\u062e \u062f\u0627\u062f\u0647 \u0627\u0633\u062a.", Toast.LENGTH_SHORT).show();
                }
            }).NewComment(ThePrdId, ParentId, TextComment);

        }
    };

    //نمایش دیالوگ ثبت نام یا ورود به کاربر
    void ShowLogin(String Txt) {
        // Only button number 1 reacts, by opening LoginActivity. Any other button does nothing
        // here.
        DialogWithInterface dwi = new DialogWithInterface(this, Txt, "\u067e\u06cc\u0627\u0645 \u0633\u06cc\u0633\u062a\u0645", new DialogWithInterface.BtnClickedInter() {
            @Override
            public void BtnClicked(int btn_num) {
                if (btn_num == 1) {
                    Intent in = new Intent(CommentsActivity.this, LoginActivity.class);
                    startActivity(in);
                }
            }
        });
        // A transparent window background lets the dialog's own layout draw its shape without a
        // size being set.
        Window win = dwi.getWindow(); //رنگی کردن پس زمینه دیالوگ بدون تنظیم اندازه
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dwi.show();
    }


    //نمایش دیالوگ ارسال موفقیت آمیز نظر
    void CommentSent(String Txt) {
        DialogWithInterface dwi = new DialogWithInterface(this, Txt, "\u067e\u06cc\u0627\u0645 \u0633\u06cc\u0633\u062a\u0645", new DialogWithInterface.BtnClickedInter() {
            @Override
            public void BtnClicked(int btn_num) {
                if (btn_num == 1) {

                    // Page 1 makes FetchData clear the list before adding results, so the screen
                    // reloads from the first page.
                    FetchData(1);
                }
            }
        });
        Window win = dwi.getWindow(); //رنگی کردن پس زمینه دیالوگ بدون تنظیم اندازه
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dwi.show();
    }



    /**
     * Requests pages of 10 comments for ThePrdId. Download errors are ignored, leaving the current
     * list as it is.
     */
    void FetchData(final int PageNum) {
        new DownloadData(CommentsActivity.this, new DownloadData.DownloadInterface() {

            @Override
            public void OnDownloadTextSuccess(String jsonString) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<tblcomment>>() {
                }.getType();

                List<tblcomment> TheList = gson.fromJson(jsonString, listType);
                // A null or empty page changes nothing. So when a reload of page 1 comes back
                // empty, the old comments stay on screen.
                if (TheList == null || TheList.size() == 0) {
                    return;
                }

                // Page 1 replaces the list and later pages append. For example, reloading page 1
                // with 10 results leaves exactly those 10, and page 3 then adds up to 10 more.
                if (PageNum == 1) TheCommentList.clear();

                TheCommentList.addAll(TheList);
                // The list was changed in place, so the whole adapter is redrawn rather than only
                // the new rows.
                TheCommentAdapter.notifyDataSetChanged();
            }

            @Override
            public void OnDownloadError(String ErrorMsg) {

            }
        }).SelectAllItemComment(ThePrdId, 10, PageNum);

    }

}
