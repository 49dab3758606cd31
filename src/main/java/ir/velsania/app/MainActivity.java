/*
 * Hosts the app's main screen. onCreate sends the user to OfflineActivity when there is no
 * connection, and shows a splash overlay that a ten-second scroll animation fades out. It keeps
 * three fragments in one container and switches among them by hiding and showing rather than
 * replacing. It also re-checks a saved login after five seconds, registers a named Firebase app to
 * fetch a messaging token, reports a changed token to the server, and builds a side menu on
 * demand. The logged-in user lives in StaticClasses.TheUser, which onResume and the logoff path
 * reload before the favorites fragment is rebuilt.
 */
package ir.velsania.app;

import Dialogs.Dialog_Custom;
import Dialogs.SideMenuDialog;

import RecyclerViews.SideMenuRecycler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.DownloadData;
import app.NoUserScrollView;
import app.StaticClasses;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import ir.velsania.app.ui.category.Fragment_Category;
import ir.velsania.app.ui.chat.ChatListAdminActivity;
import ir.velsania.app.ui.favorite.Fragment_Favorite;
import ir.velsania.app.ui.home.HomeFragment;
import ir.metrix.Metrix;

import json.SideMenuEnum;
import json.tbluser;

public class MainActivity extends AppCompatActivity {

    /**
     * Set by the first back press and cleared by a delayed task two seconds later; a second press
     * inside that window exits the app.
     */
    boolean doubleBackToExitPressedOnce = false;
    RelativeLayout Main_SplashScreen;
    Toolbar toolbar;
    /**
     * The fragment currently shown; both branches of onCreate set it before the navigation
     * listener is attached, and each tab switch hides it before showing the chosen fragment.
     */
    Fragment fmActive = null;
    FragmentManager fm;
    HomeFragment Frag1Home;
    Fragment_Category Frag2Cat;
    Fragment_Favorite Frag3Fav;
    BottomNavigationView navigation_bottom;
    /**
     * Switches tabs by hiding the active fragment and showing the target, so each fragment keeps
     * its view and state across switches. Returning true marks the item selected; an unknown id
     * returns false and leaves the selection as it was.
     */
    BottomNavigationView.OnNavigationItemSelectedListener NavBottom = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_bottom_home:
                    fm.beginTransaction().hide(fmActive).show(Frag1Home).commit();
                    fmActive = Frag1Home;
                    return true;
                case R.id.navigation_bottom_category:
                    fm.beginTransaction().hide(fmActive).show(Frag2Cat).commit();
                    fmActive = Frag2Cat;
                    return true;
                case R.id.navigation_bottom_favorite:
                    fm.beginTransaction().hide(fmActive).show(Frag3Fav).commit();
                    fmActive = Frag3Fav;
                    return true;
            }
            return false;
        }
    };
    /**
     * Cached side menu; null means the next tap on the user icon builds a fresh one.
     */
    SideMenuDialog SideDialog = null;
    /**
     * Guards CloseLoading so the splash fade-out starts at most once.
     */
    boolean NowClosed = false;

    @Override
    protected void onResume() {
        // Reloads the saved user and rebuilds the favorites fragment, since a login or logout may
        // have happened on another screen.
        UpdateLoginStatus();
        super.onResume();
        // The side menu is dismissed here to come back closed after one of its entries opened
        // another screen, and dropped so that the next tap builds it with the current login state.
        if (this.SideDialog != null) {
            SideDialog.dismiss();
            SideDialog = null;
        }
        Log.e("MainAct", "LoadUserList: Act onResume");
    }

    /**
     * Rebuilds the favorites fragment by detaching and re-attaching it in one transaction, which
     * tears down and recreates its view. Returns without doing anything before fm is set or while
     * no fragment with tag 3Fav is found.
     */
    void UpdateFavs() {
        if (this.fm == null)
            return;
        Fragment frgFav = getSupportFragmentManager().findFragmentByTag("3Fav");
        if (frgFav == null)
            return;
        FragmentTransaction fragTransaction = fm.beginTransaction();
        fragTransaction.detach(frgFav);
        fragTransaction.attach(frgFav);
        fragTransaction.commit();

    }

    void UpdateLoginStatus() {
        // Reads the persisted user into the shared static field that the rest of the activity
        // checks for id > 0.
        StaticClasses.TheUser = StaticClasses.GetCurrentUser(this);
        UpdateFavs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a connection the offline screen is started with no transition and this activity
        // is finished.
        if (!app.ConnectivityReceiver.isConnected()) {
            Intent i = new Intent(MainActivity.this, OfflineActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            finish();
        }

        setContentView(R.layout.activity_main);
        Window window = getWindow();
        StaticClasses.SetTopBarColor(window, getResources(), R.color.White);
        // Forces right-to-left layout on API 17 and above, where the layout direction API exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // Must run after setContentView, since it looks up the splash views.
        startAnim();

        // re-validate the saved session a few seconds after start
        if (StaticClasses.TheUser != null && StaticClasses.TheUser.id > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Logs in again with the stored credentials. A reply whose user id is not
                    // positive means the session is no longer valid, so the user sees a toast and
                    // is logged off. Network errors are ignored and keep the saved session.
                    DownloadData d = new DownloadData(MainActivity.this, new DownloadData.DownloadInterface() {
                        @Override
                        public void OnDownloadTextSuccess(String data) {
                            Gson gs = new Gson();
                            tbluser MyUser = gs.fromJson(data, tbluser.class);

                            if (MyUser.id > 0) {
                                return;
                            } else {
                                Toast.makeText(MainActivity.this, "نشست کاربری شما منقضی شده است، لطفا دوباره وارد شوید...", Toast.LENGTH_SHORT).show();
                                LogoffFinal();
                            }
                        }

                        @Override
                        public void OnDownloadError(String errormessage) {
                        }
                    });
                    // An 11-character mobile field is used as the login name; any other length, or
                    // null, sends the email instead.
                    if (StaticClasses.TheUser.mobile != null && StaticClasses.TheUser.mobile.length() == 11) {
                        d.LoginUser(StaticClasses.TheUser.mobile, StaticClasses.TheUser.pass);
                    } else {
                        d.LoginUser(StaticClasses.TheUser.email, StaticClasses.TheUser.pass);
                    }
                }
            }, 5000);

        }
        try {
            // Firebase options are read from the manifest's meta-data. If that bundle is absent,
            // ai.metaData is null and the resulting exception falls into the generic catch below,
            // skipping token handling.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getApplication().getPackageName(), PackageManager.GET_META_DATA);
            String PROJECT_ID = ai.metaData.getString("MAIN_FIRE_PROJECT_ID");
            String APPLICATION_ID = ai.metaData.getString("MAIN_FIRE_APP_ID");
            String API_KEY = ai.metaData.getString("MAIN_FIRE_API_KEY");
            String STORAGE_BUCKET = ai.metaData.getString("MAIN_FIRE_STORAGE_BUCKET");

            FirebaseOptions options = new FirebaseOptions.Builder()
                    .setProjectId(PROJECT_ID)
                    .setApplicationId(APPLICATION_ID)
                    .setApiKey(API_KEY)
                    .setStorageBucket(STORAGE_BUCKET)
                    .build();
            // A named app is created instead of the default one, and messaging is taken from this
            // instance. initializeApp throws when that name already exists in the process, and the
            // generic catch absorbs it.
            FirebaseApp fa = FirebaseApp.initializeApp(this /* Context */, options, "VelsaniaFirebase");
            FirebaseMessaging msg = fa.get(FirebaseMessaging.class);

            msg.getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.e("VelsaniaFirebase", "Fetching FCM registration token failed", task.getException());
                        return;
                    }
                    // Get new FCM registration token
                    String token = task.getResult();
                    Log.e("VelsaniaFirebase", "The VelsaniaFireBase Token is: " + token);

                    // The token is only reported to the server when it differs from the one
                    // already held. TheVelsaniaNotificationToken must not be null here.
                    if (!StaticClasses.TheVelsaniaNotificationToken.equals(token)) {
                        DownloadData.SubmitMetrixEvent("svksa", "Token Refreshed - OK", 0, null);
                        StaticClasses.TheVelsaniaNotificationToken = token;
                        // The server's reply text is passed to StaticClasses.OpenByParam; success
                        // and failure are each recorded as an analytics event.
                        DownloadData d = new DownloadData(MainActivity.this, new DownloadData.DownloadInterface() {
                            @Override
                            public void OnDownloadTextSuccess(String result) {
                                StaticClasses.OpenByParam(MainActivity.this, result);
                                DownloadData.SubmitMetrixEvent("svksa", "Sent to Velsania Open - OK", 0, null);
                            }

                            @Override
                            public void OnDownloadError(String errormessage) {
                                DownloadData.SubmitMetrixEvent("svksa", "Error In Sending to Velsania When Open", 0, null);
                            }
                        });
                        d.UpdatePushStatus(token, "", true);
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception ex) {
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar shows only custom content: title, home button and logo are all turned off.
        final androidx.appcompat.app.ActionBar actBar = getSupportActionBar();
        actBar.setDefaultDisplayHomeAsUpEnabled(false);
        actBar.setDisplayHomeAsUpEnabled(false);
        actBar.setDisplayShowCustomEnabled(true);
        actBar.setDisplayShowHomeEnabled(false);
        actBar.setDisplayShowTitleEnabled(false);
        actBar.setDisplayUseLogoEnabled(false);
        actBar.setHomeButtonEnabled(false);

        // Tag 1Main being present means the fragment manager restored the fragments, so new
        // instances must not be added a second time.
        fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("1Main") != null) {
            // A recreated activity gets its three fragments back from the saved state, each still
            // hidden or shown, so fmActive is the one that is shown.
            Frag1Home = (HomeFragment) fm.findFragmentByTag("1Main");
            Frag2Cat = (Fragment_Category) fm.findFragmentByTag("2Cat");
            Frag3Fav = (Fragment_Favorite) fm.findFragmentByTag("3Fav");
            fmActive = !Frag2Cat.isHidden() ? Frag2Cat : !Frag3Fav.isHidden() ? Frag3Fav : Frag1Home;
        } else {
            Frag1Home = new HomeFragment();
            fmActive = Frag1Home;
            Frag2Cat = new Fragment_Category();
            Frag3Fav = new Fragment_Favorite();

            // Three separate commits add favorites and category hidden before home. Home is added
            // last and left visible, so it is the starting tab and matches fmActive.
            fm.beginTransaction().add(R.id.Main_FrameLayout, Frag3Fav, "3Fav").hide(Frag3Fav).commit();
            fm.beginTransaction().add(R.id.Main_FrameLayout, Frag2Cat, "2Cat").hide(Frag2Cat).commit();
            fm.beginTransaction().add(R.id.Main_FrameLayout, Frag1Home, "1Main").commit();
        }
        UpdateLoginStatus();


        navigation_bottom = (BottomNavigationView) findViewById(R.id.navigation_bottom);
        navigation_bottom.setOnNavigationItemSelectedListener(NavBottom);
        BottomNavFonts();

        ImageView SearchIcon = (ImageView) findViewById(R.id.Main_TopSearchIcon);
        SearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenSearch();
            }
        });
        ImageView SideIcon = (ImageView) findViewById(R.id.Main_TopUserIcon);
        SideIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The side menu dialog is built on the first tap and reused until the next resume.
                if (SideDialog == null) {
                    // Each entry either opens a screen or a share chooser. Recent views and
                    // favorites need a user with id > 0 and send anyone else to the login page.
                    SideDialog = new SideMenuDialog(MainActivity.this, new SideMenuRecycler.SideMenuInterface() {
                        @Override
                        public void SideMenuOnClick(SideMenuEnum sme) {
                            if (sme == SideMenuEnum.MostViews) {
                                Intent i = new Intent(MainActivity.this, LstActivity.class);
                                i.putExtra("catid", 0L);
                                i.putExtra("cattitle", "پربازدید ترین ها");
                                i.putExtra("cat_name", "پربازدید ترین ها");
                                startActivity(i);
                            } else if (sme == SideMenuEnum.RecentViews) {
                                if (StaticClasses.TheUser != null && StaticClasses.TheUser.id > 0) {
                                    Intent i = new Intent(MainActivity.this, UserListActivity.class);
                                    i.putExtra("mod", "lastseen");
                                    startActivity(i);
                                } else {
                                    OpenLoginPage();
                                }
                            } else if (sme == SideMenuEnum.SearchPrice) {
                                OpenSearch();
                            } else if (sme == SideMenuEnum.Favorites) {
                                if (StaticClasses.TheUser != null && StaticClasses.TheUser.id > 0) {
                                    Intent i = new Intent(MainActivity.this, UserListActivity.class);
                                    i.putExtra("mod", "userlist");
                                    startActivity(i);
                                } else {
                                    OpenLoginPage();
                                }
                            } else if (sme == SideMenuEnum.Login) {
                                OpenLoginPage();
                            } else if (sme == SideMenuEnum.AboutUs) {
                                Intent aboutPage = new Intent(MainActivity.this, AboutActivity.class);
                                startActivity(aboutPage);
                            } else if (sme == SideMenuEnum.SendApp) {
                                // Shares a plain-text message through the system chooser, with a
                                // store link built from this app's package name.
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                String shareBody = "اپلیکیشن ایمالز را از اینجا دانلود کنید:\nhttps://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT,"لینک دانلود اپلیکیشن ایمالز");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری:"));
                            } else if (sme == SideMenuEnum.NewShop) {
                                OpenSubmitStore();
                            } else if (sme == SideMenuEnum.LogOff) {
                                LogOff();
                            } else if (sme.compareTo(SideMenuEnum.Shop1) >= 0 && sme.compareTo(SideMenuEnum.Shop5) <= 0) {
                                // A shop's row opens the shop's chats for its admin.
                                Intent i = new Intent(MainActivity.this, ChatListAdminActivity.class);
                                // The dialog maps the enum row back to that shop's id. Rows Shop1
                                // through Shop5 are matched as one range by their declaration
                                // order.
                                i.putExtra("ShopId", SideDialog.ShopIdOf(sme));
                                startActivity(i);
                            }
                        }
                    });
                }
                SideDialog.show();

            }
        });

        toolbar.setTitle("");
        setTitle("");

        // Analytics calls are wrapped so a failure there cannot stop onCreate.
        try {
            //Submit Metrix
            DownloadData.SubmitMetrixEvent("lxbgq", "", 0, null);
            Metrix.getSessionId();
        } catch (Exception err) {
        }
    }


    /**
     * Fades the splash overlay out with the splash animation and hides it when the animation ends.
     * The scroll animator's end listener calls it. It returns early if the fade has already
     * started or if startAnim has not set the overlay.
     */
    public void CloseLoading() {
        if (NowClosed) {
            return;
        }
        if (Main_SplashScreen == null) {
            return;
        }
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.splash);
        fadeOutAnimation.setRepeatCount(0);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                Main_SplashScreen.setVisibility(View.GONE);
            }


            @Override
            public void onAnimationStart(Animation arg0) {
            }

        });
        Main_SplashScreen.startAnimation(fadeOutAnimation);
        NowClosed = true;
    }

    /**
     * Shows the splash overlay with a day or night background and scrolls its content to y 500. On
     * API 11 and above a value animator drives scrollTo on each frame for ten seconds, and its end
     * triggers CloseLoading.
     */
    void startAnim() {
        Main_SplashScreen = (RelativeLayout) findViewById(R.id.Main_SplashScreen);
        Main_SplashScreen.setVisibility(View.VISIBLE);
        final ImageView SplashBack = (ImageView) findViewById(R.id.Main_SplashBack);
        final NoUserScrollView LoadScrollView = (NoUserScrollView) findViewById(R.id.LoadScrollView);
        // Masking uiMode leaves only the night bits; UI_MODE_NIGHT_YES selects the dark background
        // and any other value the light one.
        int nightModeFlags =
                getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            SplashBack.setBackgroundResource(R.drawable.load_back_code_dark);
        } else {
            SplashBack.setBackgroundResource(R.drawable.load_back_code);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            LoadScrollView.smoothScrollTo(0, 500);
        } else {
            // animate from the current scroll position
            ValueAnimator animator = ValueAnimator.ofInt(LoadScrollView.getScrollY(), 500);
            animator.setDuration(10000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int animateToY = (Integer) valueAnimator.getAnimatedValue();
                    LoadScrollView.scrollTo(0, animateToY);//will update the actual scroll position
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                 @Override
                public void onAnimationEnd(Animator animation) {
                    CloseLoading();
                }
            });
            animator.start();
        }
    }

    /**
     * Clears the saved user, reloads the shared state, then starts this activity again with
     * CLEAR_TOP so any activities above it in the task are removed, and finishes the current
     * instance.
     */
    void LogoffFinal()
    {
        StaticClasses.ClearSavedUser(this);
        UpdateLoginStatus();
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Asks for confirmation in a themed dialog; only the positive button logs off, and the
     * negative one just closes it.
     */
    void LogOff() {

        AlertDialog mDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setMessage("آیا میخواهید از حساب کاربری خود خارج شوید؟ ")
                .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            LogoffFinal();
                        }
                    }
                })
                .setNegativeButton("خیر", null)
                .show();

        // The message view can only be found after show() has created the dialog's content, so
        // restyling happens here rather than in the builder.
        TextView messageText = (TextView) mDialog.findViewById(android.R.id.message);
        // Loads the font from assets on every call.
        Typeface face = Typeface.createFromAsset(this.getAssets(), "yekan_normal.ttf");
        messageText.setTypeface(face);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            messageText.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so this activity adds no options menu items of its own.
        return true;
    }

    void OpenLoginPage() {
        Intent loginPage = new Intent(MainActivity.this, LoginActivity.class);
        startActivity(loginPage);
    }

    void OpenSubmitStore() {

        // Opens the store submission page through StaticClasses.OpenCustomTab.
        StaticClasses.OpenCustomTab(MainActivity.this, "https://shop-portal.example/ShopRequest", null, true);
    }

    @Override
    public void onBackPressed() {
        ExitWithTwice();
    }

    /**
     * The first press arms the flag and shows a hint; a second press within 2000 ms exits, and
     * otherwise the delayed task resets the flag.
     */
    void ExitWithTwice() {

        if (doubleBackToExitPressedOnce) {
            ExitApp();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(MainActivity.this, "برای خروج، دوبار بازگشت را بزنید.", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Finishes every activity in this task's affinity and then ends the process.
     */
    void ExitApp() {
        ActivityCompat.finishAffinity(MainActivity.this);
        System.exit(0);
    }


    void MsgBox(String Msg) {
        // The window background is made transparent so only the dialog's own layout is drawn.
        Dialog_Custom sr = new Dialog_Custom(MainActivity.this, Msg, "پیام سیستم");
        sr.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        sr.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_main_search) {
            OpenSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void OpenSearch() {

        Intent i = new Intent(MainActivity.this, LstActivity.class);
        i.putExtra("searchmod", true);
        startActivity(i);
    }


    void BottomNavFonts() {
    }
}
