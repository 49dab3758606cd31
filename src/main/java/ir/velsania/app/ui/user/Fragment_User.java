/*
 * Builds the user tab's side menu and routes its taps to other screens. Each time the view is
 * created, the menu is rebuilt from the current login state and night-mode setting into a list
 * that the adapter shares. A single click listener maps each menu enum to an activity launch, a
 * share chooser, a night-mode toggle or a log-off dialog. Store-chat entries can be appended to
 * the same list later, so adapter refreshes always reflect the shared list.
 */
package ir.velsania.app.ui.user;

import RecyclerViews.SideMenuRecycler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.StaticClasses;

import ir.velsania.app.AboutActivity;
import ir.velsania.app.LoginActivity;
import ir.velsania.app.LstActivity;
import ir.velsania.app.MainActivity;
import ir.velsania.app.R;
import ir.velsania.app.UserListActivity;

import java.util.ArrayList;
import java.util.List;

import json.SideMenuEnum;
import json.SideMenuJson;
import json.tbluser;

public class Fragment_User extends Fragment
{
    /**
     * Host activity captured in onCreate; every intent, dialog and night-mode call below uses it,
     * so it must be set before any click arrives.
     */
    Activity Act;
    /**
     * Read from resources when the view is built, then flipped by the night-mode item so the next
     * tap toggles the other way.
     */
    boolean IsNightMode;

    RecyclerView SideRecycle;
    /**
     * The adapter holds this same list instance, so adding entries here and calling
     * notifyDataSetChanged is enough to show them.
     */
    List<SideMenuJson> SideMenuList = new ArrayList<>();
    SideMenuRecycler rcAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Act = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);

        IsNightMode = StaticClasses.IsNightMode(getResources());

        // The fragment can outlive its view, so onCreateView may run again on the same instance;
        // without clearing, each rebuild would append a second copy of every item.
        SideMenuList.clear();

        // A user counts as logged in only when present with a positive id; for example, a user
        // object with id 0 still gets the Login item instead of LogOff.
        boolean Logined = StaticClasses.TheUser != null && StaticClasses.TheUser.id > 0;
        if(Logined)
            SideMenuList.add(new SideMenuJson(SideMenuEnum.UserName, StaticClasses.TheUser.fullname, R.drawable.ic_bottom_user, 0, false));

        SideMenuList.add(new SideMenuJson(SideMenuEnum.SearchPrice,"جستجوی قیمت ها",R.drawable.ic_bottom_search, 0, false));
        SideMenuList.add(new SideMenuJson(SideMenuEnum.Favorites,"لیست پیگیری قیمت", R.drawable.ic_heart, 0, false));
        SideMenuList.add(new SideMenuJson(SideMenuEnum.MostViews,"پربازدیدترین ها",R.drawable.ic_bottom_category, 0, false));
        SideMenuList.add(new SideMenuJson(SideMenuEnum.RecentViews,"آخرین مشاهدات",R.drawable.ic_eye_black, 0, true));
        SideMenuList.add(new SideMenuJson(SideMenuEnum.NightMode,"حالت تاریک: " + (IsNightMode ? "روشن":"خاموش"),R.drawable.ic_nightmode, 0, true));

        if(Logined)
            SideMenuList.add(new SideMenuJson(SideMenuEnum.LogOff,"خروج از حساب", R.drawable.ic_logoff_side, 0, false));
        else
            SideMenuList.add(new SideMenuJson(SideMenuEnum.Login,"ورود و ثبت نام", R.drawable.ic_bottom_user, 0, false));

        SideMenuList.add(new SideMenuJson(SideMenuEnum.SendApp,"ارسال اپلیکیشن", R.drawable.ic_bottom_share_app, 0, false));
        SideMenuList.add(new SideMenuJson(SideMenuEnum.NewShop,"ثبت فروشگاه",R.drawable.ic_bottom_submit_store, 0, false));
        SideMenuList.add(new SideMenuJson(SideMenuEnum.AboutUs,"درباره ما", R.drawable.ic_bottom_about_us, 0, false));

        // The adapter is built after the list is filled and receives the click listener that
        // dispatches on each item's enum.
        rcAdapter = new SideMenuRecycler(SideMenuList,MenuClickInter, Act);

        SideRecycle = view.findViewById(R.id.FragUser_SideRecycle);
        SideRecycle.setLayoutManager(new LinearLayoutManager(Act, RecyclerView.VERTICAL, false));
        SideRecycle.setAdapter(rcAdapter);

        return view;
    }

    /**
     * Dispatches on the enum of the tapped item; enums without a branch here, such as UserName and
     * Shop1 to Shop5, do nothing on click.
     */
    SideMenuRecycler.SideMenuInterface MenuClickInter = new SideMenuRecycler.SideMenuInterface() {
        @Override
        public void SideMenuOnClick(SideMenuEnum sme) {
            if(sme == SideMenuEnum.MostViews)
            {
                Intent i = new Intent(Act, LstActivity.class);
                i.putExtra("catid", 0L);
                i.putExtra("cattitle", "پربازدید ترین ها");
                i.putExtra("cat_name", "پربازدید ترین ها");
                startActivity(i);
            }

            else if(sme == SideMenuEnum.RecentViews)
            {
                // Recent views and favorites repeat the login check at click time, so a logged-out
                // user is sent to login instead of the list screen.
                boolean Logined = StaticClasses.TheUser != null && StaticClasses.TheUser.id > 0;
                if(Logined)
                {
                    Intent i = new Intent(Act, UserListActivity.class);
                    i.putExtra("mod", "lastseen");
                    startActivity(i);
                }
                else
                    OpenLoginPage();
            }

            else if(sme == SideMenuEnum.NightMode)
            {
                // Only the local flag is flipped here; the menu label built in onCreateView is not
                // rebuilt by this branch.
                if(IsNightMode) {
                    StaticClasses.SetNightMode(false, Act);
                    IsNightMode = false;
                }
                else {
                    StaticClasses.SetNightMode(true, Act);
                    IsNightMode = true;
                }
            }

            else if(sme == SideMenuEnum.SearchPrice)
            {
                OpenSearch();
            }

            else if(sme == SideMenuEnum.Favorites)
            {
                boolean Logined = StaticClasses.TheUser != null && StaticClasses.TheUser.id > 0;
                if(Logined)
                {
                    Intent i = new Intent(Act, UserListActivity.class);
                    i.putExtra("mod", "userlist");
                    startActivity(i);
                }
                else
                    OpenLoginPage();
            }

            else if(sme == SideMenuEnum.Login)
            {
                OpenLoginPage();
            }

            else if(sme == SideMenuEnum.AboutUs)
            {
                Intent i = new Intent(Act, AboutActivity.class);
                startActivity(i);
            }

            else if (sme == SideMenuEnum.SendApp) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The link is built from the running package name, so it follows the application
                // id without a hard-coded value.
                String thelinktosend = "اپلیکیشن بازارنما را از اینجا دانلود کنید:\nhttps://cafebazaar.ir/app/" + Act.getApplicationContext().getPackageName();
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "لینک دانلود اپلیکیشن بازارنما");
                sendIntent.putExtra(Intent.EXTRA_TEXT, thelinktosend);
                startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری:"));
            }

            else if(sme == SideMenuEnum.NewShop)
            {
                OpenSubmitStore();
            }

            else if(sme == SideMenuEnum.LogOff)
            {
                LogOff();
            }

        }
    };

    /**
     * Appends up to five chat items from two comma-separated fields whose positions must match.
     * Empty shop ids return without any refresh, while empty names, an empty split or a length
     * mismatch only refresh. For example, ids "12,34" with names "A" give lengths 2 and 1, so
     * nothing is added.
     */
    void UpdateStoreChat(tbluser aUser)
    {
        if(aUser.shopsId == null || aUser.shopsId.equals(""))
            return;

        if(aUser.shopsName == null || aUser.shopsName.equals(""))
        {
            rcAdapter.notifyDataSetChanged();
            return;
        }

        String[] ids = aUser.shopsId.split(",");
        // A string of only commas, such as ",", splits to a zero-length array because trailing
        // empty parts are dropped.
        if(ids.length == 0)
        {
            rcAdapter.notifyDataSetChanged();
            return;
        }

        String[] names = aUser.shopsName.split(",");
        if(ids.length != names.length)
        {
            rcAdapter.notifyDataSetChanged();
            return;
        }

        for(int i = 0; i < ids.length; i++)
        {
            long id = 0;
            // An unparsable id is skipped, but the index still advances, so ids "12,x,34" place 34
            // in the Shop3 slot and leave Shop2 unused.
            try {id = Long.parseLong(ids[i]);} catch (Exception ignored){continue;}

            // Only indices 0 to 4 have an enum slot; a sixth or later shop adds nothing.
            if(i == 0) SideMenuList.add(new SideMenuJson(SideMenuEnum.Shop1,"چت آنلاین " + names[i], R.drawable.ic_bottom_chat, id, false));
            else if(i == 1) SideMenuList.add(new SideMenuJson(SideMenuEnum.Shop2,"چت آنلاین " + names[i], R.drawable.ic_bottom_chat, id, false));
            else if(i == 2) SideMenuList.add(new SideMenuJson(SideMenuEnum.Shop3,"چت آنلاین " + names[i], R.drawable.ic_bottom_chat, id, false));
            else if(i == 3) SideMenuList.add(new SideMenuJson(SideMenuEnum.Shop4,"چت آنلاین " + names[i], R.drawable.ic_bottom_chat, id, false));
            else if(i == 4) SideMenuList.add(new SideMenuJson(SideMenuEnum.Shop5,"چت آنلاین " + names[i], R.drawable.ic_bottom_chat, id, false));
        }

        rcAdapter.notifyDataSetChanged();
    }

    void OpenLoginPage()
    {
        Intent i = new Intent(Act, LoginActivity.class);
        // Passes a flag to the login screen along with the request.
        i.putExtra("redirecttouserpanel", 1);
        startActivity(i);
    }

    void OpenSubmitStore()
    {
        StaticClasses.OpenCustomTab(Act, "https://store-portal.example/ShopRequest", null, true);
    }

    void LogOff()
    {
        // The themed wrapper applies the custom alert style to the dialog; declining just
        // dismisses it through the null listener.
        AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(Act, R.style.AlertDialogCustom))
                .setMessage("آیا میخواهید از حساب کاربری خود خارج شوید؟ ")
                .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // -1 is the positive button
                        if(whichButton == DialogInterface.BUTTON_POSITIVE) LogoffFinal();
                    }
                }).setNegativeButton("خیر",null).show();

        // The message view is looked up only after show(), since the dialog's layout does not
        // exist before it is shown.
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        // The font is loaded from assets on each call and the message is set right-to-left.
        textView.setTypeface(Typeface.createFromAsset(Act.getAssets(), "yekan_normal.ttf"));
        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    void OpenSearch()
    {
        Intent i = new Intent(Act, LstActivity.class);
        i.putExtra("searchmod", true);
        startActivity(i);
    }

    void LogoffFinal()
    {
        // Saved user data is cleared before navigating, so the main screen starts without the
        // stored login.
        StaticClasses.ClearSavedUser(Act);

        Intent i = new Intent(Act, MainActivity.class);
        // CLEAR_TOP removes activities above an existing main screen, and finishing the host
        // afterwards keeps it from staying in the back stack.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        Act.finish();
    }

}
