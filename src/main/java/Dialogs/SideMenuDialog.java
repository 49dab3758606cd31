/*
 * Builds the full-screen side menu. onCreate assembles a fixed list of SideMenuJson rows, chosen
 * partly by whether StaticClasses.TheUser is logged in, and hands it to a SideMenuRecycler that
 * reports taps through the given interface. For a logged-in user it then appends chat rows for up
 * to five shops, parsed from the user's comma-separated shop ids and names. ShopIdOf maps a
 * Shop1..Shop5 row type back to the shop id stored in that row.
 */
package Dialogs;

import RecyclerViews.SideMenuRecycler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.StaticClasses;

import ir.velsania.app.R;

import java.util.ArrayList;
import java.util.List;

import json.SideMenuEnum;
import json.SideMenuJson;
import json.tbluser;

public class SideMenuDialog extends Dialog {

    Activity Act;
    RecyclerView SideRecycle;
    ImageView Side_BtnClose;
    /**
     * Backs the adapter directly, so rows appended later by UpdateStoreChat appear after
     * notifyDataSetChanged.
     */
    List<SideMenuJson> SideMenuList = new ArrayList<>();
    SideMenuRecycler rcAdapter = null;
    /**
     * Passed on to SideMenuRecycler together with the row list.
     */
    public SideMenuRecycler.SideMenuInterface SideMenuInterface;

    public SideMenuDialog(Context context, SideMenuRecycler.SideMenuInterface menuInterface) {
        super(context);
        SideMenuInterface = menuInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_side_menu);

        Window window = getWindow();
        if (window != null) {
            // Set the window size to full screen
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            // The white background and full-screen size cover the screen behind the menu.
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        Side_BtnClose = findViewById(R.id.Side_BtnClose);
        Side_BtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // Cleared first so the list starts empty before the rows are added.
        SideMenuList.clear();
        // Logged in means a user object with a positive id. This flag decides the name row, the
        // login or log-off row, and the shop chats.
        boolean IsUserLoggedIn = StaticClasses.TheUser != null && StaticClasses.TheUser.id > 0;
        if (IsUserLoggedIn)
            SideMenuList.add((new SideMenuJson(
                    SideMenuEnum.UserName, StaticClasses.TheUser.fullname
                    , R.drawable.ic_bottom_user, 0, false))
            );
        // Rows appear in insertion order: the optional name, then search, favourites, most viewed,
        // recent views, login or log-off, share, new shop and about. Only the recent-views row
        // passes true as the last argument.
        SideMenuList.add((new SideMenuJson(
                SideMenuEnum.SearchPrice, "جستجوی قیمت ها"
                , R.drawable.ic_bottom_search, 0, false))
        );

        SideMenuList.add((new SideMenuJson(
                SideMenuEnum.Favorites, "لیست پیگیری قیمت"
                , R.drawable.ic_heart, 0, false))
        );


        SideMenuList.add((new SideMenuJson(
                SideMenuEnum.MostViews, "پربازدیدترین ها"
                , R.drawable.ic_bottom_category, 0, false))
        );
        SideMenuList.add((new SideMenuJson(
                SideMenuEnum.RecentViews, "آخرین مشاهدات"
                , R.drawable.ic_eye_black, 0, true))
        );

        if (IsUserLoggedIn)
            SideMenuList.add((new SideMenuJson(
                    SideMenuEnum.LogOff, "خروج از حساب"
                    , R.drawable.ic_logoff_side, 0, false))
            );
        else
            SideMenuList.add((new SideMenuJson(
                    SideMenuEnum.Login, "ورود و ثبت نام"
                    , R.drawable.ic_bottom_user, 0, false))
            );

        SideMenuList.add((new SideMenuJson(
                SideMenuEnum.SendApp, "ارسال اپلیکیشن"
                , R.drawable.ic_bottom_share_app, 0, false))
        );


        SideMenuList.add((new SideMenuJson(
                        SideMenuEnum.NewShop, "ثبت فروشگاه"
                        , R.drawable.ic_bottom_submit_store, 0, false))
        );

        SideMenuList.add((new SideMenuJson(
                SideMenuEnum.AboutUs, "درباره ما"
                , R.drawable.ic_bottom_about_us, 0, false))
        );

        rcAdapter = new SideMenuRecycler(SideMenuList, SideMenuInterface, Act);
        SideRecycle = findViewById(R.id.SideRecycle);
        SideRecycle.setLayoutManager(new LinearLayoutManager(Act, RecyclerView.VERTICAL, false));
        SideRecycle.setAdapter(rcAdapter);
        // A logged-in user who runs shops gets a chat row for each of them.
        if (IsUserLoggedIn)
            UpdateStoreChat(StaticClasses.TheUser);
    }

    /** The shop id of a Shop1..Shop5 row, or 0 when there is no such row. */
    public long ShopIdOf(SideMenuEnum type) {
        // Returns the first row of that type. If a shop entry was skipped during parsing, its type
        // has no row and 0 comes back.
        for (SideMenuJson row : SideMenuList)
            if (row.Type == type)
                return row.ShopId;
        return 0;
    }


    /**
     * Splits shopsId and shopsName on commas and adds one chat row per pair, using the position to
     * pick Shop1 through Shop5. Nothing is added when either string is null or empty, or when the
     * two lists differ in length. Entries past the fifth are parsed but get no row.
     */
    void UpdateStoreChat(final tbluser TheUser) {
        // This early return skips notifyDataSetChanged; no row was added on this path.
        if (TheUser.shopsId == null || TheUser.shopsId.equals("")) return;
        if (TheUser.shopsName != null && !TheUser.shopsName.equals("")) {
            String[] ShopNameIDList = TheUser.shopsId.split(",");
            // A string of only commas, such as ",,", splits into an empty array, so nothing is
            // added.
            if (ShopNameIDList.length != 0) {
                String[] ShopNameList = TheUser.shopsName.split(",");
                // Names pair with ids by position, so a count mismatch such as ids "4,9" with
                // names "A" drops every shop row.
                if (ShopNameIDList.length == ShopNameList.length) {
                    long TheShopID = 0;
                    for (int cc = 0; cc < ShopNameIDList.length; cc++) {
                        try {
                            // An id that fails to parse skips its row but still uses up its slot.
                            // For example, ids "5,x,9" with names "A,B,C" give Shop1 for 5 and
                            // Shop3 for 9, and no Shop2.
                            TheShopID = Long.parseLong(ShopNameIDList[cc]);
                        } catch (Exception e) {
                            continue;
                        }
                        if (cc == 0)
                            SideMenuList.add((new SideMenuJson(
                                    SideMenuEnum.Shop1, "چت آنلاین " + ShopNameList[cc]
                                    , R.drawable.ic_bottom_chat, TheShopID, false))
                            );
                        else if (cc == 1)
                            SideMenuList.add((new SideMenuJson(
                                    SideMenuEnum.Shop2, "چت آنلاین " + ShopNameList[cc]
                                    , R.drawable.ic_bottom_chat, TheShopID, false))
                            );
                        else if (cc == 2)
                            SideMenuList.add((new SideMenuJson(
                                    SideMenuEnum.Shop3, "چت آنلاین " + ShopNameList[cc]
                                    , R.drawable.ic_bottom_chat, TheShopID, false))
                            );
                        else if (cc == 3)
                            SideMenuList.add((new SideMenuJson(
                                    SideMenuEnum.Shop4, "چت آنلاین " + ShopNameList[cc]
                                    , R.drawable.ic_bottom_chat, TheShopID, false))
                            );
                        else if (cc == 4)
                            SideMenuList.add((new SideMenuJson(
                                    SideMenuEnum.Shop5, "چت آنلاین " + ShopNameList[cc]
                                    , R.drawable.ic_bottom_chat, TheShopID, false))
                            );
                    }
                }
            }
        }

        // Redraws the list with the appended rows. This line is also reached when the name string
        // is empty and nothing was added.
        rcAdapter.notifyDataSetChanged();
    }

}
