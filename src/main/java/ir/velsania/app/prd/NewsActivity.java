/*
 * Lists the news items of one product, parsed from a JSON string the caller puts in the intent.
 * The activity closes right away if the string is missing, malformed or holds no items. Each item
 * tap hands its URL to StaticClasses.OpenCustomTab.
 */
package ir.velsania.app.prd;

import RecyclerViews.OutNewsRecycler;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.DownloadData;
import app.StaticClasses;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.velsania.app.R;

import java.lang.reflect.Type;
import java.util.List;

import json.tbloutnews;

public class NewsActivity extends AppCompatActivity {

    /**
     * Stays null unless parsing succeeds. onCreate closes the screen before the adapter is built
     * if it is still null or empty.
     */
    List<tbloutnews> TheNewsList = null;

    RecyclerView NewsFull_Recycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        //اضافه کردن تولبار به اکتی ویتی
        Window Win = this.getWindow();
        StaticClasses.SetTopBarColor(Win, this.getResources()); //رنگی کردن نوار بالای گوشی
        // The right-to-left layout is applied only from API 17, where setLayoutDirection exists.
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

        //گرفتن آبجكت
        Intent TheIntent_News = getIntent();
        String PrdName = TheIntent_News.getStringExtra("PrdName");
        String NewsList = TheIntent_News.getStringExtra("NewsList");

        setTitle("\u0627\u062e\u0628\u0627\u0631 \u0648 \u0645\u0642\u0627\u0644\u0627\u062a " + PrdName);

        // Gson returns null for a null "NewsList" extra and throws on bad JSON. The catch and the
        // empty check both finish the activity.
        try {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<tbloutnews>>() {
            }.getType();
            TheNewsList = gson.fromJson(NewsList, listType);
        } catch (Exception e) {
            finish();
            return;
        }
        if (TheNewsList == null || TheNewsList.size() == 0) {
            finish();
            return;
        }


        NewsFull_Recycler = findViewById(R.id.NewsFull_Recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        NewsFull_Recycler.setLayoutManager(layoutManager);

        // NewsClick is a field initializer, so it has already been created when onCreate passes it
        // to the adapter.
        OutNewsRecycler adapter = new OutNewsRecycler(TheNewsList, this, NewsClick);
        NewsFull_Recycler.setAdapter(adapter);

        DownloadData.SubmitGoogleAnalyticEvent("showall", "show all news");
    }

    /**
     * Receives the URL of the tapped item and opens it without leaving this activity's task.
     */
    OutNewsRecycler.OutNews_ClickListener NewsClick = new OutNewsRecycler.OutNews_ClickListener() {
        @Override
        public void onNewsClick(String Url) {

            StaticClasses.OpenCustomTab(NewsActivity.this, Url, null, true);
        }
    };
}
