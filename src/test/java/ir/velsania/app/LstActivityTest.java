/*
 * Drives LstActivity under Robolectric through each list job a user can do: typed search, the
 * sort, brand and filter dialogs, tags, paging, recent searches, product taps and entry from the
 * main screen's category rows. Each test opens the screen from an intent and waits for loading to
 * end, which it reads as Lst_ProgressBar turning GONE. It then reads the loaded items' ids or
 * titles and the chip strip's ListPageTop entries. Taps go through real views found by their text
 * or id, so row binding and click listeners run as they would on a device. When a tap starts a new
 * screen, next takes that intent and opens it, so a test follows the navigation chain one screen
 * at a time.
 */
package ir.velsania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import Dialogs.BrandDialog;
import enums.TheFilterType;
import json.ListPageTop;
import json.tblItem;
import json.tbltopitems;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** LstActivity, the product list and search screen, with its chips, dialogs and strips. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class LstActivityTest extends StubTestBase {

    /**
     * setup runs create, start and resume. The wait for the first load is skipped in search mode,
     * where the progress bar is not waited on.
     */
    static LstActivity open(Intent i) {
        LstActivity a = Robolectric.buildActivity(LstActivity.class, i).setup().get();
        if (!a.SearchMode) loaded(a);
        return a;
    }

    /** The list as Fragment_Category's rows open it. */
    static LstActivity category(long id, String title) {
        // The same title goes into both cattitle and cat_name, so whichever extra the screen
        // reads, the title is the same.
        Intent i = new Intent().putExtra("catid", id).putExtra("cattitle", title).putExtra("cat_name", title);
        return open(i);
    }

    static LstActivity search() {
        return open(new Intent().putExtra("searchmod", true));
    }

    /** Opens the screen that the activity started last, as the system would. */
    static LstActivity next(Activity a) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a later call sees the
        // next one. The class check stops a test from silently opening a different screen.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(LstActivity.class.getName(), i.getComponent().getClassName());
        return open(i);
    }

    static void loaded(LstActivity a) {
        // This only polls for GONE, so if the bar is already hidden it returns at once. Callers
        // use it right after an action that starts a load.
        waitUntil(() -> a.Lst_ProgressBar.getVisibility() == View.GONE);
    }

    static List<String> titles(LstActivity a) {
        List<String> l = new ArrayList<>();
        for (tblItem it : a.TheItems) l.add(it.Title);
        return l;
    }

    static List<Long> ids(LstActivity a) {
        List<Long> l = new ArrayList<>();
        for (tblItem it : a.TheItems) l.add(it.ID);
        return l;
    }

    static ListPageTop chip(LstActivity a, TheFilterType t) {
        // Returns the first chip of that type, or null when the strip has none. Tests use null to
        // show that a chip was removed.
        for (ListPageTop c : a.TheChips) if (c.Type == t) return c;
        return null;
    }

    /** Taps the chip of that type in the chips strip, as the user does. */
    static void tapChip(LstActivity a, TheFilterType t) {
        // scrollToPosition only asks for layout. Each poll advances the main looper by 20 ms so
        // that layout and binding run, until a holder exists for that adapter position.
        int i = a.TheChips.indexOf(chip(a, t));
        RecyclerView rv = a.Lst_ChipsRecycler;
        rv.scrollToPosition(i);
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return rv.findViewHolderForAdapterPosition(i) != null;
        });
        // The click goes to the row's LinearBack view inside the bound holder. The idle that
        // follows runs whatever the listener posted, such as showing a dialog or starting a load.
        rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.recycler_catListPage_LinearBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of a list (a RecyclerView or the brands' RadioGroup) that shows the text. */
    static void tapRow(ViewGroup rv, String text) {
        // Rows can bind after the data arrives, so this waits for the text to appear before
        // searching the views for it.
        waitUntil(() -> texts(rv).contains(text));
        find(rv, text).performClick();
    }

    /** The innermost clickable view that shows the text. */
    static View find(View v, String text) {
        // The search is depth-first and checks children before their parent, so the deepest
        // clickable match wins. For example, a clickable row holding a plain TextView returns the
        // row, because the TextView itself is not clickable.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return v.isClickable() && texts(v).contains(text) ? v : null;
    }

    /** The texts of a list's rows, once it shows them all. */
    static List<String> rows(RecyclerView rv) {
        // Waits until every adapter item has a child view. This makes texts cover all rows rather
        // than only the first ones laid out.
        waitUntil(() -> rv.getAdapter().getItemCount() > 0 && rv.getChildCount() == rv.getAdapter().getItemCount());
        return texts(rv);
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // getLatestDialog returns the most recently created dialog. The assertion makes sure it is
        // the one now on screen.
        assertTrue(d.isShowing());
        return d;
    }

    static void type(LstActivity a, String text) {
        a.Lst_TxtSearch.setText(text);
        // Sending IME_ACTION_SEARCH calls the box's editor-action listener, just as the keyboard's
        // search key would.
        a.Lst_TxtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    // ------------------------------------------------ one test a job

    @Test
    public void searchTypedInTheBoxListsMatchingProducts() {
        // The search screen does not list results itself. It starts a new list screen for the
        // query, which next then opens.
        LstActivity s = search();
        type(s, "سامسونگ");
        LstActivity a = next(s);
        assertEquals("سامسونگ", a.getTitle().toString());
        // Ids are checked in the order the screen keeps them, so this also pins the result order.
        assertEquals(List.of(102L, 101L, 106L, 111L, 112L), ids(a));
        assertTrue(titles(a).stream().allMatch(t -> t.contains("سامسونگ")));
    }

    @Test
    public void categorySortedByPriceFromTheSortDialogComesBackInThatOrder() {
        LstActivity a = category(11, "گوشی موبایل");
        tapChip(a, TheFilterType.Sorting);
        // tapChip already idled the looper, so the sort dialog is showing by the time it is read
        // here.
        Dialog d = dialog();
        ((RadioButton) d.findViewById(R.id.DialogSort_Sw_PriceDesc)).performClick();
        d.findViewById(R.id.DialogSort_BtnSend).performClick();
        loaded(a);
        List<Long> prices = new ArrayList<>();
        for (tblItem it : a.TheItems) prices.add(it.minprice);
        // Dearest first; an item with no price comes last.
        assertEquals(5, prices.size());
        // Only the four priced items are compared pairwise, as (0,1), (1,2) and (2,3). The fifth
        // item must carry a price of 0 and sit last.
        for (int i = 1; i < 4; i++) assertTrue(prices.toString(), prices.get(i - 1) >= prices.get(i));
        assertEquals(0L, (long) prices.get(4));
        assertEquals("اول گران ترین", chip(a, TheFilterType.Sorting).Title);
        assertTrue(chip(a, TheFilterType.Sorting).Filled);
    }

    @Test
    public void brandChosenInItsDialogNarrowsTheListAndItsChipRemovesIt() {
        // Category 11 holds five items in this data, which is the count the brand test returns to
        // after clearing.
        LstActivity a = category(11, "گوشی موبایل");
        tapChip(a, TheFilterType.Brand);
        Dialog d = dialog();
        RadioGroup g = d.findViewById(R.id.DialogBrand_RadioGroup);
        // The brand rows fill in after the dialog shows, so the test waits for all three before
        // tapping one.
        waitUntil(() -> g.getChildCount() == 3);
        tapRow(g, "شیائومی");
        d.findViewById(R.id.DialogBrand_BtnSend).performClick();
        loaded(a);
        assertEquals(List.of(104L, 105L), ids(a));
        assertEquals("شیائومی", chip(a, TheFilterType.Brand).Title);

        // Tapping a filled brand chip clears the brand instead of reopening the dialog, which
        // brings back all five items.
        tapChip(a, TheFilterType.Brand);
        loaded(a);
        assertEquals(5, a.TheItems.size());
        assertFalse(chip(a, TheFilterType.Brand).Filled);
    }

    @Test
    public void filtersAndAPriceRangeFromTheFiltersDialogNarrowTheList() {
        LstActivity a = category(11, "گوشی موبایل");
        tapChip(a, TheFilterType.PriceFrom);
        Dialog d = dialog();
        // The filter rows load inside the dialog, and the check box read below exists only once
        // its progress bar is gone.
        waitUntil(() -> d.findViewById(R.id.DialogFilters_ProgressBar).getVisibility() == View.GONE);
        // Tomans in the dialog; the server's prices are rials.
        ((EditText) d.findViewById(R.id.DialogFilters_TxtTo)).setText("30000000");
        ViewGroup list = d.findViewById(R.id.DialogFilters_LinearFilterList);
        ((CheckBox) list.findViewById(4)).setChecked(true);
        d.findViewById(R.id.DialogFilters_BtnSend).performClick();
        loaded(a);
        assertEquals(List.of(101L), ids(a));
        // The chip shows the upper bound in Persian digits with thousands separators.
        assertEquals("تا ۳۰,۰۰۰,۰۰۰ تومان", chip(a, TheFilterType.PriceTo).Title);
        assertTrue(chip(a, TheFilterType.Filter).Filled);
        assertFalse(chip(a, TheFilterType.PriceFrom).Filled);

        // Its chip removes the upper bound; the dialog keeps the ticked filter and forgets the bound.
        tapChip(a, TheFilterType.PriceTo);
        loaded(a);
        assertEquals(List.of(102L, 101L, 105L), ids(a));
        // The PriceFrom chip is unfilled, so tapping it reopens the filters dialog. The checks
        // then read the views kept from the first showing.
        tapChip(a, TheFilterType.PriceFrom);
        assertTrue(((CheckBox) list.findViewById(4)).isChecked());
        assertEquals("", ((EditText) d.findViewById(R.id.DialogFilters_TxtTo)).getText().toString());
    }

    @Test
    public void tagOpensItsList() {
        LstActivity a = category(11, "گوشی موبایل");
        // A tag row starts a new list screen. That screen's title and its Tag chip both carry the
        // tag text.
        tapRow(a.Lst_TagsRecycler, "#آیفون");
        LstActivity t = next(a);
        assertEquals("#آیفون", t.getTitle().toString());
        assertEquals(List.of(103L), ids(t));
        assertEquals("#آیفون", chip(t, TheFilterType.Tag).Title);
    }

    @Test
    public void secondPageLoadsOnScroll() {
        // Category id 0 with this title asks for the most-viewed list across all categories, which
        // has more than one page.
        Intent i = new Intent().putExtra("catid", 0L).putExtra("cattitle", "پربازدید ترین ها").putExtra("cat_name", "پربازدید ترین ها");
        LstActivity a = open(i);
        assertTrue(a.TheItems.size() >= LstActivity.ItemPerPage);
        // Scrolling to the last item of the first page is what triggers the next page. The wait
        // ends when all twelve items have arrived.
        a.Lst_Recycler.scrollToPosition(LstActivity.ItemPerPage - 1);
        waitUntil(() -> a.TheItems.size() == 12);
        // Most viewed first, each item once.
        assertEquals(List.of(103L, 102L, 101L, 109L, 104L, 107L, 108L, 105L, 106L, 110L, 111L, 112L), ids(a));
    }

    @Test
    public void recentSearchIsSavedAndRemoved() {
        LstActivity s = search();
        type(s, "آیفون");
        // The started list screen is only discarded here, because the save happens on the search
        // screen when the query is sent.
        shadowOf(s).getNextStartedActivity();

        LstActivity s2 = search();
        // A newly built search screen shows the query, so saved searches outlive the activity that
        // wrote them.
        assertEquals(List.of("آیفون"), rows(s2.findViewById(R.id.Lst_SavedRecycler)));
        RecyclerView saved = s2.findViewById(R.id.Lst_SavedRecycler);
        // The close icon on the first saved row removes that entry. The idle runs the adapter
        // update it posts.
        saved.getChildAt(0).findViewById(R.id.Rc_Suggest_Close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, saved.getAdapter().getItemCount());
        assertEquals(View.GONE, s2.findViewById(R.id.Lst_TvSaved).getVisibility());
        // A further fresh search screen also hides the header, so the removal was stored as well
        // as shown.
        assertEquals(View.GONE, search().findViewById(R.id.Lst_TvSaved).getVisibility());
    }

    @Test
    public void productTapOpensProductActivity() {
        LstActivity a = category(11, "گوشی موبایل");
        waitUntil(() -> a.Lst_Recycler.getChildCount() > 0);
        // Tapping the first product row must start ProductActivity, carrying that item's id as
        // PrdId and its title as PrdName.
        a.Lst_Recycler.getChildAt(0).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(a.TheItems.get(0).ID, i.getLongExtra("PrdId", 0));
        assertEquals(a.TheItems.get(0).Title, i.getStringExtra("PrdName"));
    }

    @Test
    public void homeAndCategoryTabRowsOpenTheCategorysList() {
        // MainActivity's home category row opens LstActivity with that category's seven items, and
        // its grid then lists the two child categories.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapRow(m.findViewById(R.id.FragmentHome_RecyclerCategory), "موبایل و تبلت");
        LstActivity a = next(m);
        assertEquals("موبایل و تبلت", a.getTitle().toString());
        assertEquals(7, a.TheItems.size());
        waitUntil(() -> texts(a.Lst_CatGridRecycler).equals(List.of("گوشی موبایل", "تبلت")));

        ((BottomNavigationView) m.findViewById(R.id.navigation_bottom)).setSelectedItemId(R.id.navigation_bottom_category);
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(m.findViewById(R.id.FragCat_Recycler), "لوازم خانگی");
        LstActivity c = next(m);
        assertEquals(List.of(110L, 111L, 112L), ids(c));
        // A subcategory opens its own list.
        tapRow(c.Lst_CatGridRecycler, "یخچال");
        assertEquals(List.of(110L, 111L), ids(next(c)));
    }

    // ------------------------------------------------ the rules the jobs rest on

    @Test
    public void searchBoxCompletesWithSimilarWordsThenCategoriesAndShowsSuggestions() {
        LstActivity s = search();
        RecyclerView suggest = s.findViewById(R.id.Lst_SuggestRecycler);
        // The suggestions load when the screen opens, independent of anything typed. Completions
        // load after text is set, without a search action.
        waitUntil(() -> suggest.getAdapter().getItemCount() > 0);
        s.Lst_TxtSearch.setText("گوشی");
        RecyclerView complete = s.findViewById(R.id.Lst_SearchCompleteRecycler);
        // The four completions come back in a fixed order: similar words first, then the matching
        // category, then the search-in-category entry.
        waitUntil(() -> s.CompleteList.size() == 4);
        assertEquals(List.of("موبایل", "تلفن همراه", "گوشی موبایل", "جستجو در گوشی موبایل"), s.CompleteList.stream().map(c -> c.title).toList());
        // A similar word searches in its category; this one matches nothing, which shows as such.
        tapRow(complete, "تلفن همراه");
        LstActivity w = next(s);
        assertEquals(0, w.TheItems.size());
        assertEquals(View.VISIBLE, w.Lst_TvNoItem.getVisibility());
        // An empty box drops the completions.
        s.Lst_TxtSearch.setText("");
        // Clearing the box empties the completion adapter at once, without any wait.
        assertEquals(0, complete.getAdapter().getItemCount());
        // A suggested group opens the group alone, and goes first among the recent searches.
        tapRow(suggest, "کالاهای گروه گوشی موبایل");
        LstActivity g = next(s);
        assertEquals(5, g.TheItems.size());
        // A suggested group opens with an empty search string, so the list is the group's five
        // items alone.
        assertEquals("", g.SearchStr);
        // The saved list puts the newest entry first. The group tapped last comes before the
        // earlier similar word.
        assertEquals(List.of("کالاهای گروه گوشی موبایل", "تلفن همراه"), rows(search().findViewById(R.id.Lst_SavedRecycler)));
    }

    @Test
    public void recentSearchesKeepTheNewestFirstAndEachOnce() {
        LstActivity s = search();
        // The first word is sent again after the second. It moves back to the front rather than
        // appearing twice, so two entries remain.
        for (String t : new String[]{"الف", "ب", "الف"}) {
            type(s, t);
            shadowOf(s).getNextStartedActivity();
        }
        assertEquals(List.of("الف", "ب"), rows(search().findViewById(R.id.Lst_SavedRecycler)));
    }

    @Test
    public void sortChipAsksWhenUnsetAndRemovesTheSortWhenSet() {
        tbltopitems top = new tbltopitems();
        top.maintitle = "محصولات اپل";
        top.brandid = 2;
        top.brandname = "اپل";
        top.sort = "price";
        top.sortmod = "asc";
        // The topitem extra is a tbltopitems serialized with Gson. Its brand and its ascending
        // price sort become filled chips, and no Category chip is made.
        LstActivity a = open(new Intent().putExtra("topitem", new Gson().toJson(top)));
        assertEquals(List.of(107L, 103L, 109L), ids(a));
        assertEquals("اول ارزان ترین", chip(a, TheFilterType.Sorting).Title);
        assertEquals("اپل", chip(a, TheFilterType.Brand).Title);
        assertNull(chip(a, TheFilterType.Category));

        // The sort chip is filled, so a tap removes the sort instead of asking. The list then
        // falls back to most-viewed order and the chip title shows that default.
        tapChip(a, TheFilterType.Sorting);
        loaded(a);
        assertEquals(List.of(103L, 109L, 107L), ids(a));
        assertFalse(chip(a, TheFilterType.Sorting).Filled);
        assertEquals("اول پربازدیدترین", chip(a, TheFilterType.Sorting).Title);

        // Once unfilled, the same chip opens the sort dialog, with the default most-visited option
        // already checked.
        tapChip(a, TheFilterType.Sorting);
        assertTrue(((RadioButton) dialog().findViewById(R.id.DialogSort_Sw_Visit)).isChecked());
    }

    @Test
    public void brandDialogCancelKeepsTheListAndASearchInItNeedsANewPick() {
        LstActivity a = category(11, "گوشی موبایل");
        tapChip(a, TheFilterType.Brand);
        Dialog d = dialog();
        RadioGroup g = d.findViewById(R.id.DialogBrand_RadioGroup);
        waitUntil(() -> g.getChildCount() == 3);
        tapRow(g, "اپل");
        ((EditText) d.findViewById(R.id.DialogBrand_Search)).setText("سامسونگ");
        assertEquals(1, g.getChildCount());
        // With the picked brand filtered out, send does nothing and the dialog stays open. Cancel
        // then closes it without starting a load.
        d.findViewById(R.id.DialogBrand_BtnSend).performClick();
        assertTrue(d.isShowing());
        d.findViewById(R.id.DialogBrand_BtnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertEquals(View.GONE, a.Lst_ProgressBar.getVisibility());
        assertEquals(5, a.TheItems.size());
        assertFalse(chip(a, TheFilterType.Brand).Filled);
    }

    @Test
    public void removingTheTagOrTheCategoryTakesAwayWhatItSet() {
        LstActivity a = category(11, "گوشی موبایل");
        // This tag also carries a cheapest-first sort and a price cap, and both arrive as filled
        // chips on the new screen.
        tapRow(a.Lst_TagsRecycler, "#گوشی ارزان");
        LstActivity t = next(a);
        // Cheapest first, up to 10,000,000 tomans.
        assertEquals(List.of(104L), ids(t));
        assertEquals("اول ارزان ترین", chip(t, TheFilterType.Sorting).Title);
        assertEquals("تا ۱۰,۰۰۰,۰۰۰ تومان", chip(t, TheFilterType.PriceTo).Title);

        // Removing the tag chip also clears the sort and price it brought, so the category's five
        // items return in default order.
        tapChip(t, TheFilterType.Tag);
        loaded(t);
        assertNull(chip(t, TheFilterType.Tag));
        assertFalse(chip(t, TheFilterType.Sorting).Filled);
        assertFalse(chip(t, TheFilterType.PriceTo).Filled);
        assertEquals(List.of(103L, 102L, 101L, 104L, 105L), ids(t));

        // Removing the category chip widens the list beyond category 11. Item 109 appears, and the
        // tag strip hides.
        tapChip(t, TheFilterType.Category);
        loaded(t);
        assertNull(chip(t, TheFilterType.Category));
        assertTrue(ids(t).contains(109L));
        assertEquals(View.GONE, t.Lst_TagsRecycler.getVisibility());
    }

    @Test
    public void brandDialogOpenedWithABrandSendsItAndKeepsOneChecked() {
        LstActivity a = category(11, "گوشی موبایل");
        // BrandDialog is built directly here. Sending with no tap applies the brand given in the
        // last argument, which narrows the list to that brand's two items.
        new BrandDialog(a, a, 11, 3).show();
        Dialog d = dialog();
        RadioGroup g = d.findViewById(R.id.DialogBrand_RadioGroup);
        waitUntil(() -> g.getChildCount() == 3);
        d.findViewById(R.id.DialogBrand_BtnSend).performClick();
        loaded(a);
        assertEquals(List.of(104L, 105L), ids(a));
        assertEquals("شیائومی", chip(a, TheFilterType.Brand).Title);

        new BrandDialog(a, a, 11, 3).show();
        RadioGroup g2 = dialog().findViewById(R.id.DialogBrand_RadioGroup);
        waitUntil(() -> g2.getChildCount() == 3);
        // Tapping another brand in a dialog opened with a preset must leave exactly one radio
        // button checked.
        tapRow(g2, "اپل");
        int checked = 0;
        for (int k = 0; k < g2.getChildCount(); k++) if (((RadioButton) g2.getChildAt(k)).isChecked()) checked++;
        assertEquals(1, checked);
    }
}
