/*
 * Lists the sellers of one product and lets the user reorder them with tabs. The rows come from a
 * JSON string that ProductActivity left in its memory cache. onCreate parses that string into
 * TempList and closes the screen when parsing fails or yields no rows. It then picks the first
 * order and builds the tabs. Each sort method sorts TempList with one of the three comparators and
 * copies the result into TheSellersList, the list handed to the adapter, and the tab listener maps
 * each tab tag to one sort method.
 */
package ir.velsania.app.prd;

import RecyclerViews.ShopItemsRecycler;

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

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.velsania.app.ProductActivity;
import ir.velsania.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import json.tblshopproduct;

public class SellerListFullActivity extends AppCompatActivity {

    RecyclerView SellerList_Recycler;
    final String TAG = "SellerListAll";
    /**
     * The rows on screen. The sort methods clear and refill this same list rather than replace it,
     * since the adapter was built with it.
     */
    List<tblshopproduct> TheSellersList = new ArrayList<>();
    /**
     * All parsed rows. The comparators sort this list, and its order is then copied into
     * TheSellersList.
     */
    List<tblshopproduct> TempList = new ArrayList<>();
    ShopItemsRecycler TheListAdapter = null;
    TabLayout SellerList_TabLayout;
    long ThePrdId;
    /**
     * Set when at least one row is special with a positive price. It decides whether the default
     * tab exists and which sort runs first.
     */
    boolean ShowSpecial = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_list_full);
        Window window = getWindow();
        StaticClasses.SetTopBarColor(window, getResources());
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_main_light);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent = getIntent();
        String PrdName = intent.getStringExtra("PrdName");
        ThePrdId = intent.getLongExtra("PrdId",0);
        // The seller rows come through the cache, not the intent. Gson returns null for a null
        // string, so a missing entry ends in the empty check below and the screen closes.
        String JsonStr = ProductActivity.mMemoryCache.get(ProductActivity.PrdFullListCacheKey);
        setTitle("فروشندگان "+ PrdName);
        SellerList_TabLayout =(TabLayout)findViewById(R.id.SellerList_TabLayout);
        SellerList_Recycler = (RecyclerView)findViewById(R.id.SellerList_Recycler);

        RecyclerView.LayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        SellerList_Recycler.setLayoutManager(layoutManager);
        // The adapter gets TheSellersList while it is still empty; the first sort fills it.
        TheListAdapter = new ShopItemsRecycler(TheSellersList, this, R.layout.recycler_shop_items, ThePrdId);
        SellerList_Recycler.setAdapter(TheListAdapter);
        try {
            TempList = new Gson().fromJson(JsonStr, new TypeToken<List<tblshopproduct>>() {
            }.getType());

        }catch (Exception ex){
            // finish does not stop onCreate, so the return is needed to skip the code that reads
            // TempList.
            finish();
            return;
        }
        if(TempList == null || TempList.size() == 0){
            finish();
            return;
        }
        for (tblshopproduct item:TempList
             ) {
            // One matching row is enough, so the loop stops at the first.
            if(item.Isspecial && item.Price > 0) {
                ShowSpecial = true;
                break;
            }
        }
        // The first sort is that of the first tab: SpecialCompare when the default tab is shown,
        // else PriceCompare.
        if (ShowSpecial)
            SortBySpecial();
        else
            SortByPrice();
        // The tabs are added before the listener, so selecting the first added tab does not fire
        // onTabSelected; the sort above supplies that tab's order.
        OkTabs();

        DownloadData.SubmitGoogleAnalyticEvent("showall","show all shop");
    }


    void OkTabs(){
        if(ShowSpecial)
            SellerList_TabLayout.addTab( SellerList_TabLayout.newTab().setTag(1).setText("پیشفرض") );
        SellerList_TabLayout.addTab( SellerList_TabLayout.newTab().setTag(2).setText("قیمت") );
        SellerList_TabLayout.addTab( SellerList_TabLayout.newTab().setTag(3).setText("امتیاز") );
        SellerList_TabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // setTag stored an Integer, so the cast unboxes it, and tags 1 to 3 each pick one
                // sort.
                int tag = (int) tab.getTag();
                switch (tag){
                    case 2:
                        SortByPrice();
                        break;
                    case 1:
                        SortBySpecial();
                        break;
                    case 3:
                        SortByStar();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    void SortByPrice(){
        Collections.sort(TempList,new PriceCompare());
        TheSellersList.clear();
        TheSellersList.addAll(TempList);
        TheListAdapter.notifyDataSetChanged();
        // Scrolls back to the top so the new first row is in view after the order changes.
        SellerList_Recycler.scrollToPosition(0);
    }
    void SortByStar(){
        Collections.sort(TempList,new StarCompare());
        TheSellersList.clear();
        TheSellersList.addAll(TempList);
        TheListAdapter.notifyDataSetChanged();
        SellerList_Recycler.scrollToPosition(0);
    }
    void SortBySpecial(){
        Collections.sort(TempList,new SpecialCompare());
        TheSellersList.clear();
        TheSellersList.addAll(TempList);
        TheListAdapter.notifyDataSetChanged();
        SellerList_Recycler.scrollToPosition(0);
    }

    /**
     * Unlocked rows come first, because Boolean false sorts before true. Then a higher
     * specialprice comes first, then a higher Price. For example, two unlocked rows with
     * specialprice 500 and 300 end up as 500, 300.
     */
    public static class SpecialCompare implements Comparator<tblshopproduct> {

        @Override
        public int compare(tblshopproduct tblshopproduct, tblshopproduct t1) {
            int Result = Boolean.valueOf(tblshopproduct.Islock).compareTo(t1.Islock);
            if(Result != 0)
                return Result;
            Long x=tblshopproduct.specialprice;
            // The operands are swapped, with t1 on the left, so larger values sort first.
            Result = Long.valueOf(t1.specialprice).compareTo(x);
            if(Result != 0)
                return Result;
            x=tblshopproduct.Price;
            Result = Long.valueOf(t1.Price).compareTo(x);
            if(Result != 0)
                return Result;
            return 0;
        }
    }
    /**
     * Unlocked rows come first, then a lower Price comes first. For example, unlocked rows priced
     * 200 and 150 end up as 150, 200.
     */
    public static class PriceCompare implements Comparator<tblshopproduct> {

        @Override
        public int compare(tblshopproduct tblshopproduct, tblshopproduct t1) {
            int Result = Boolean.valueOf(tblshopproduct.Islock).compareTo(t1.Islock);
            if(Result != 0)
                return Result;
            Result = Long.valueOf(tblshopproduct.Price).compareTo(t1.Price);
            if(Result != 0)
                return Result;
            return 0;
        }
    }
    /**
     * Unlocked rows come first, then a higher shoprate, then a higher Price. For example, two
     * unlocked rows rated 4.5 and priced 100 and 200 end up as 200, 100.
     */
    public static class StarCompare implements Comparator<tblshopproduct> {

        @Override
        public int compare(tblshopproduct tblshopproduct, tblshopproduct t1) {
            int Result = Boolean.valueOf(tblshopproduct.Islock).compareTo(t1.Islock);
            if(Result != 0)
                return Result;
            Double x=tblshopproduct.shoprate;
            Result = Double.valueOf(t1.shoprate).compareTo(x);
            if(Result != 0)
                return Result;
            Long xx=tblshopproduct.Price;
            Result = Long.valueOf(t1.Price).compareTo(xx);
            if(Result != 0)
                return Result;
            return 0;
        }
    }
}
