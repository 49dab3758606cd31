/*
 * Drives MainActivity under Robolectric through its home tab's category, ad and top-list views,
 * bottom-navigation switching between its three tab fragments, and favourites for logged-in and
 * logged-out users. It also covers the side menu dialog and exiting on a second back press. A
 * second group checks the number, date, saved-user and fragment-rebuild rules those screens rely
 * on. Logged-in cases put item ids into ShopServer's watch map under the stub user's id before
 * AccountTest.login and before the activity reaches favourites, so the tab's load sees those
 * items.
 */
package ir.velsania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.security.Permission;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import app.FarsiHelper;
import app.NumberTextWatcherForThousand;
import app.StaticClasses;
import ir.velsania.app.ui.category.Fragment_Category;
import json.tbluser;
import stub.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MainActivity with its home, category and favourites tabs, the side menu and exit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class MainTest extends StubTestBase {

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The texts of a RecyclerView's shown rows, waiting until it has some. */
    static List<String> rows(View v) {
        // The view must be a RecyclerView. isShown also needs every ancestor visible, so a list in
        // a hidden tab keeps the wait going.
        waitUntil(() -> v.isShown() && ((RecyclerView) v).getChildCount() > 0);
        return texts(v);
    }

    @Test
    public void homeShowsTheStubsCategoriesAdsAndTopLists() {
        MainActivity act = start();

        assertEquals(List.of("موبایل و تبلت", "لپ\u200cتاپ و کامپیوتر", "لوازم خانگی"), rows(act.findViewById(R.id.FragmentHome_RecyclerCategory)));
        List<String> tops = rows(act.findViewById(R.id.FragmentHome_RecyclerTopList));
        assertTrue(tops.toString(), tops.containsAll(List.of("پربازدیدترین گوشی‌ها", "بیشترین تخفیف", "محصولات اپل", "گوشی اپل آیفون ۱۳")));
        // Prices are shown in toman (rials / 10), in Persian digits with thousands separators.
        assertTrue(tops.toString(), tops.stream().anyMatch(t -> t.matches("[۰-۹]{1,3}(,[۰-۹]{3})+")));
        ViewPager ads = act.findViewById(R.id.FragmentHome_ViewPager);
        waitUntil(() -> ads.getAdapter() != null);
        // The wait ensures the ad pager's adapter is set before its page count of two is read.
        assertEquals(2, ads.getAdapter().getCount());
    }

    @Test
    public void bottomNavigationShowsTheCategoryAndFavouritesTabs() {
        tbluser u = AccountTest.stubUser("secret12");
        // The watch map is keyed by user id and holds the item ids whose prices that user follows.
        ShopServer.start().watch.put(u.id, new HashSet<>(Set.of(103L)));
        AccountTest.login(u);
        MainActivity act = start();
        BottomNavigationView nav = act.findViewById(R.id.navigation_bottom);

        nav.setSelectedItemId(R.id.navigation_bottom_category);
        shadowOf(Looper.getMainLooper()).idle();
        // Switching tabs hides the previous fragment instead of removing it, so Frag1Home stays in
        // place but hidden.
        assertTrue(act.Frag1Home.isHidden());
        assertEquals(List.of("موبایل و تبلت", "لپ\u200cتاپ و کامپیوتر", "لوازم خانگی"), rows(act.findViewById(R.id.FragCat_Recycler)));

        nav.setSelectedItemId(R.id.navigation_bottom_favorite);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.Frag2Cat.isHidden());
        // The user watches the price of item 103.
        View fav = act.Frag3Fav.getView();
        waitUntil(() -> texts(fav).contains("گوشی اپل آیفون ۱۳"));

        nav.setSelectedItemId(R.id.navigation_bottom_home);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(act.Frag1Home.isHidden());
        assertTrue(act.Frag3Fav.isHidden());
    }

    @Test
    public void favouritesTabAsksALoggedOutUserToLogIn() {
        MainActivity act = start();
        ((BottomNavigationView) act.findViewById(R.id.navigation_bottom)).setSelectedItemId(R.id.navigation_bottom_favorite);
        shadowOf(Looper.getMainLooper()).idle();
        View card = act.findViewById(R.id.FragFav_CvLoginFirst);
        assertTrue(card.isShown());
        act.findViewById(R.id.FragFav_CvLogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    /** Logging in, or coming back from another screen, within the minute of the tab's last load. */
    @Test
    public void favouritesTabListsTheWatchListAfterLoggingInAndComingBack() {
        // The tab is selected while the user is still logged out, and login happens afterwards.
        // Only the lifecycle round trips below can make the list appear.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) c.get().findViewById(R.id.navigation_bottom)).setSelectedItemId(R.id.navigation_bottom_favorite);
        tbluser u = AccountTest.stubUser("secret12");
        ShopServer.start().watch.put(u.id, new HashSet<>(Set.of(103L, 106L)));
        AccountTest.login(u);
        for (int back = 0; back < 2; back++) {
            // Each pass runs the full path of leaving and coming back, pause, stop, restart, start
            // and resume. Both passes must show the two watched items and no duplicates.
            c.pause().stop().restart().start().resume();
            waitUntil(() -> texts(c.get().Frag3Fav.getView()).containsAll(List.of("گوشی اپل آیفون ۱۳", "تبلت سامسونگ گلکسی تب A8")));
            assertEquals(2, ((RecyclerView) c.get().findViewById(R.id.FragFav_Recycler)).getAdapter().getItemCount());
        }
    }

    @Test
    public void sideMenuOpensWithItsEntries() {
        MainActivity act = start();
        // The user icon opens the side menu as a dialog. Its eight entries are read from
        // SideRecycle in order.
        act.findViewById(R.id.Main_TopUserIcon).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertEquals(List.of("جستجوی قیمت ها", "لیست پیگیری قیمت", "پربازدیدترین ها", "آخرین مشاهدات", "ورود و ثبت نام",
                "ارسال اپلیکیشن", "ثبت فروشگاه", "درباره ما"), rows(menu.findViewById(R.id.SideRecycle)));
        menu.findViewById(R.id.Side_BtnClose).performClick();
        assertFalse(menu.isShowing());
    }

    /** ExitApp ends the process; the test keeps its JVM by refusing that exit. */
    @SuppressWarnings("removal")
    @Test
    public void backTwiceExits() {
        MainActivity act = start();
        act.onBackPressed();
        // The first press only shows the toast, and the activity is not finishing.
        assertEquals("برای خروج، دوبار بازگشت را بزنید.", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        // After 2 s the first press is forgotten.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Since the window has passed, this press counts as a new first press and does not finish
        // the activity.
        act.onBackPressed();
        assertFalse(act.isFinishing());

        SecurityManager before = System.getSecurityManager();
        Integer[] status = {null};
        // checkPermission is left empty so that installing this manager and other checks all pass.
        // checkExit records the status and throws, which stops System.exit from ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            act.onBackPressed();
        } catch (SecurityException expected) {
        } finally {
            // The previous manager is restored in finally, so later tests run without this one,
            // even if the press throws something else.
            System.setSecurityManager(before);
        }
        // The third press fell within the window, so exit was called with status 0 and the
        // activity was set to finish first.
        assertEquals(Integer.valueOf(0), status[0]);
        assertTrue(act.isFinishing());
    }

    // ------------------------------------------------ the rules these rest on

    @Test
    public void persianDigitsAndThousandsSeparators() {
        // splitDigits groups by threes from the right, leaves numbers under 1000 as they are, and
        // keeps a minus sign in front of its first group.
        assertEquals("۱,۲۵۰,۰۰۰", FarsiHelper.toPersianNumber(NumberTextWatcherForThousand.splitDigits(1250000)));
        assertEquals("999", NumberTextWatcherForThousand.splitDigits(999));
        assertEquals("100,000", NumberTextWatcherForThousand.splitDigits(100000));
        assertEquals("-1,000", NumberTextWatcherForThousand.splitDigits(-1000));
        assertEquals("1,234.56", NumberTextWatcherForThousand.getDecimalFormattedString("1234.56"));
        // EnglishDigit turns a mix of digit forms into ASCII digits and leaves the separators
        // alone.
        assertEquals("12,345", StaticClasses.EnglishDigit("۱۲,۳٤٥"));
    }

    @Test
    public void savedUserRoundTrip() {
        // The password string passed to stubUser comes back unchanged in pass after the save and
        // read.
        tbluser saved = AccountTest.stubUser("secret12");
        saved.mobile = "09120000000";
        AccountTest.login(saved);
        tbluser u = StaticClasses.GetCurrentUser(RuntimeEnvironment.getApplication());
        assertEquals(saved.id, u.id);
        // Joining the four fields compares them all in one assertion.
        assertEquals(saved.fullname + saved.email + saved.mobile + saved.pass, u.fullname + u.email + u.mobile + u.pass);
        // The app reads it back at start.
        StaticClasses.TheUser = new tbluser();
        start();
        assertEquals(saved.email, StaticClasses.TheUser.email);

        StaticClasses.ClearSavedUser(RuntimeEnvironment.getApplication());
        // Clearing keeps TheUser non-null and resets it to an empty user with id 0.
        assertNotNull(StaticClasses.TheUser);
        assertEquals(0, StaticClasses.TheUser.id);
        assertEquals(0, StaticClasses.GetCurrentUser(RuntimeEnvironment.getApplication()).id);
        // Storing malformed JSON under the user key makes GetCurrentUser return an id of 0 instead
        // of throwing.
        RuntimeEnvironment.getApplication().getSharedPreferences("velsania", 0).edit().putString("user", "{not json").commit();
        assertEquals(0, StaticClasses.GetCurrentUser(RuntimeEnvironment.getApplication()).id);
    }

    @Test
    public void dateTexts() {
        // Anything under a minute, negative values included, reads as a moment ago. Counts round
        // down, so 3 h 59 min gives 3 hours, 45 days gives 1 month and 400 days gives 1 year.
        assertEquals("چند لحظه پیش", StaticClasses.GetDateDiff(30_000));
        assertEquals("چند لحظه پیش", StaticClasses.GetDateDiff(-5_000));
        assertEquals("۵ دقیقه پیش", StaticClasses.GetDateDiff(5 * 60_000));
        assertEquals("۳ ساعت پیش", StaticClasses.GetDateDiff(3 * 3_600_000L + 59 * 60_000));
        assertEquals("۲ روز پیش", StaticClasses.GetDateDiff(2 * 86_400_000L));
        assertEquals("۱ ماه پیش", StaticClasses.GetDateDiff(45 * 86_400_000L));
        assertEquals("۱ سال پیش", StaticClasses.GetDateDiff(400 * 86_400_000L));
        long t = StaticClasses.GetDate("2024-03-05 10:20:30").getTime();
        // A space, a T, and slashes in the date all parse to the same instant.
        assertEquals(t, StaticClasses.GetDate("2024-03-05T10:20:30").getTime());
        assertEquals(t, StaticClasses.GetDate("2024/03/05 10:20:30").getTime());
        // A string that is not a date parses to roughly now, within a minute.
        assertTrue(Math.abs(System.currentTimeMillis() - StaticClasses.GetDate("دیروز").getTime()) < 60_000);
    }

    /** A recreated screen keeps its own three tabs and the one that was shown. */
    @Test
    public void recreatedScreenSwitchesBetweenItsTabs() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) c.get().findViewById(R.id.navigation_bottom)).setSelectedItemId(R.id.navigation_bottom_category);
        // After recreate, the fragment manager must hold the recreated tabs, with only the one
        // tagged 2Cat visible.
        c.recreate();
        FragmentManager fm = c.get().getSupportFragmentManager();
        assertEquals(List.of("2Cat"), fm.getFragments().stream().filter(Fragment::isVisible).map(Fragment::getTag).collect(Collectors.toList()));
        ((BottomNavigationView) c.get().findViewById(R.id.navigation_bottom)).setSelectedItemId(R.id.navigation_bottom_favorite);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("3Fav"), fm.getFragments().stream().filter(Fragment::isVisible).map(Fragment::getTag).collect(Collectors.toList()));
    }

    /** A category level whose view is rebuilt lists its children again, under no header. */
    @Test
    public void rebuiltCategoryLevelListsItsChildren() {
        FragmentManager fm = start().getSupportFragmentManager();
        Fragment_Category f = new Fragment_Category();
        Bundle args = new Bundle();
        // ARG_ItemID 1 opens the category level whose children are the two listed below.
        args.putLong("ARG_ItemID", 1);
        f.setArguments(args);
        fm.beginTransaction().add(R.id.Main_FrameLayout, f).commitNow();
        assertEquals(List.of("گوشی موبایل", "تبلت"), rows(f.getView().findViewById(R.id.FragCat_Recycler)));
        // Detaching and attaching again destroys the fragment's view and builds a new one, while
        // keeping the same fragment and arguments.
        fm.beginTransaction().detach(f).commitNow();
        fm.beginTransaction().attach(f).commitNow();
        // After the rebuild, the parent header row is not shown, but the child rows are listed
        // again.
        assertFalse(f.getView().findViewById(R.id.FragCat_LinearFather).isShown());
        assertEquals(List.of("گوشی موبایل", "تبلت"), rows(f.getView().findViewById(R.id.FragCat_Recycler)));
    }

    /** The logged-out favourites tab loads nothing and shows only the login card. */
    @Test
    public void loggedOutFavouritesTabShowsOnlyTheLoginCard() {
        MainActivity act = start();
        ((BottomNavigationView) act.findViewById(R.id.navigation_bottom)).setSelectedItemId(R.id.navigation_bottom_favorite);
        shadowOf(Looper.getMainLooper()).idle();
        // With no user logged in, the progress bar, the shimmer and the no-item text all stay off
        // screen.
        for (int id : new int[]{R.id.FragFav_ProgressBar, R.id.FragFav_Shimmer, R.id.FragFav_TvNoItem})
            assertFalse(act.findViewById(id).isShown());
        assertTrue(act.findViewById(R.id.FragFav_CvLoginFirst).isShown());
    }

    /** A failed list request ends the favourites tab's loading. */
    @Test
    public void favouritesTabStopsLoadingWhenTheListFails() {
        tbluser u = AccountTest.stubUser("secret12");
        // The stub answers a list with an empty item id with a server error.
        ShopServer.start().watch.put(u.id, new HashSet<Long>(Collections.singleton(null)));
        AccountTest.login(u);
        MainActivity act = start();
        ((BottomNavigationView) act.findViewById(R.id.navigation_bottom)).setSelectedItemId(R.id.navigation_bottom_favorite);
        // The failed request must lead to the no-item text. The shimmer and the swipe refresh must
        // both stop.
        waitUntil(() -> act.findViewById(R.id.FragFav_TvNoItem).isShown());
        assertFalse(act.findViewById(R.id.FragFav_Shimmer).isShown());
        assertFalse(((SwipeRefreshLayout) act.findViewById(R.id.UserList_SwipeRefreshNoItem)).isRefreshing());
    }

    /** Closing the screen ends the ad slider's timer thread. */
    @Test
    public void closingTheScreenEndsTheSliderTimer() {
        // The set taken before the activity is built is passed back in, so mine holds only timer
        // threads that appeared with this screen.
        Set<Thread> before = ProductTest.timersSince(Collections.emptySet());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager ads = c.get().findViewById(R.id.FragmentHome_ViewPager);
        waitUntil(() -> ads.getAdapter() != null);
        Set<Thread> mine = ProductTest.timersSince(before);
        assertEquals(1, mine.size());
        c.pause().stop().destroy();
        // Destroy must end that one thread. The wait polls until it is no longer alive.
        waitUntil(() -> !mine.iterator().next().isAlive());
    }
}
