/*
 * Turns the launching intent into one query: category, tag, brand, price bounds in rials, filter
 * ids, sort and search text. That query is paged from the server through
 * DownloadData.SelectAllItem into a grid, whose endless-scroll listener asks for each following
 * page. Every chip or dialog change that alters the query ends in Reload, which rebuilds the
 * chips, empties the grid and bumps QueryNumber so that pages still in flight for the old query
 * are thrown away. In search mode the list layout is hidden instead. There, each edit of the box
 * fires two completion requests, and up to ten recent searches are kept as JSON in
 * SharedPreferences. Picking any entry saves it and starts a new instance of this activity in list
 * mode.
 */
package ir.velsania.app;

import Dialogs.BrandDialog;
import Dialogs.FiltersDialog;
import Dialogs.SortDialog;

import RecyclerViews.CategoryGridRecycler;
import RecyclerViews.CategorySearchCompleteRecycler;
import RecyclerViews.Category_ListPage_Recycler;
import RecyclerViews.PrdRecycler;
import RecyclerViews.SuggestedSearchRecycler;
import RecyclerViews.TagsRecycler;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.DownloadData;
import app.EndlessRecyclerViewScrollListener;
import app.FarsiHelper;
import app.GridLayoutManagerRTL;
import app.NumberTextWatcherForThousand;
import app.StaticClasses;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import enums.TheFilterType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import json.ListPageTop;
import json.SavedSearchJson;
import json.SuggestedSearchJson;
import json.tblCategory;
import json.tblItem;
import json.tbltags;
import json.tbltopitems;

/**
 * The product list and search screen. With "searchmod" it shows the search box, the server's
 * suggestions, the recent searches kept on the device and completions while typing. Otherwise it
 * lists the products of a category ("catid", "cattitle", "cat_name", "searchincat"), of a top list
 * ("topitem") or of a tag ("StrTopBtnTAGS"), page by page, under the sort and filter chips, the
 * subcategories and the tags of the category.
 */
public class LstActivity extends AppCompatActivity implements Category_ListPage_Recycler.TopItemsClick,
        SortDialog.SortDialogInterface, BrandDialog.BrandDialogInterface, FiltersDialog.FilterDialogInterface,
        CategorySearchCompleteRecycler.SimilarSearchClicked, SuggestedSearchRecycler.SuggestedSearchClickInterface {

    /**
     * Page size sent with every SelectAllItem call; the page index counts in units of it.
     */
    static final int ItemPerPage = 10;
    static final int MaxSavedSearch = 10;
    /**
     * SharedPreferences file that holds the recent searches, as one JSON array under the key
     * "list".
     */
    static final String SavedSearchPrefs = "saved_search";

    // The query. Prices are in rials, as the server's prices; the filters dialog and the chips
    // show tomans.
    long CatId = 0, BrandId = 0, MinPrice = 0, MaxPrice = 0;
    /**
     * These strings start empty rather than null, so the chips and the request can call isEmpty on
     * them; Str keeps that true for values read from JSON or extras.
     */
    String CatName = "", SearchStr = "", Sort = "visit", SortDir = "", BrandName = "", FilterIds = "", SelectStr = "";
    boolean OnlyHasPrice = false;
    /**
     * Non-null only when the screen was opened from a tag; it adds the tag chip, and RemoveTag
     * sets it back to null.
     */
    tbltags TheTag = null;

    /**
     * When true only the search-side fields below are set up and the list-side views stay null;
     * when false it is the other way round.
     */
    boolean SearchMode = false;
    RecyclerView Lst_Recycler, Lst_ChipsRecycler, Lst_CatGridRecycler, Lst_TagsRecycler;
    ProgressBar Lst_ProgressBar;
    TextView Lst_TvNoItem;
    /**
     * Handed to PrdRecycler when the adapter is made and afterwards only changed in place (clear,
     * addAll), each change followed by notifyDataSetChanged.
     */
    List<tblItem> TheItems = new ArrayList<>();
    PrdRecycler TheAdapter;
    /**
     * Handed to the chips adapter in the same way; BuildChips refills this same list object.
     */
    List<ListPageTop> TheChips = new ArrayList<>();
    Category_ListPage_Recycler ChipsAdapter;
    EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Kept so that it shows the ticked filters again (it takes none in); dropped with the filters
     * or the category.
     */
    FiltersDialog TheFiltersDialog = null;
    /**
     * Counts the queries; a page that comes back for an older query is dropped.
     */
    int QueryNumber = 0;

    /**
     * Search-mode views, looked up only by StartSearchMode and null in list mode.
     */
    EditText Lst_TxtSearch;
    TextView Lst_TvSaved, Lst_TvSuggest;
    /**
     * CompleteList is what the completion adapter shows; only MergeComplete writes it, always as
     * the SimilarWords half followed by the CompleteCats half.
     */
    List<tblCategory> CompleteList = new ArrayList<>(), SimilarWords = new ArrayList<>(), CompleteCats = new ArrayList<>();
    /**
     * SavedList mirrors the recent searches on the device; SuggestList holds the server's
     * suggestions.
     */
    List<SuggestedSearchJson> SavedList = new ArrayList<>(), SuggestList = new ArrayList<>();
    CategorySearchCompleteRecycler CompleteAdapter;
    SuggestedSearchRecycler SavedAdapter, SuggestAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lst);

        Window window = getWindow();
        StaticClasses.SetTopBarColor(window, getResources());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_main_light);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent = getIntent();
        // Search mode returns before any list view is looked up, so no list method may run in that
        // mode.
        SearchMode = intent.getBooleanExtra("searchmod", false);
        if (SearchMode) {
            setTitle("جستجو");
            StartSearchMode();
            return;
        }

        String Title;
        String TopItemJson = intent.getStringExtra("topitem");
        String TagJson = intent.getStringExtra("StrTopBtnTAGS");
        // Precedence is topitem, then tag, then the plain category extras; an intent carrying both
        // JSON extras is read as a top item.
        if (TopItemJson != null) {
            tbltopitems top = new Gson().fromJson(TopItemJson, tbltopitems.class);
            Title = top.maintitle;
            CatId = top.catid;
            BrandId = top.brandid;
            BrandName = Str(top.brandname);
            // onlyhasprice is a boxed Boolean here; null counts as false.
            OnlyHasPrice = top.onlyhasprice != null && top.onlyhasprice;
            FilterIds = Str(top.filter);
            SelectStr = Str(top.selectstr);
            SearchStr = Str(top.searchstr);
            // The top item's sort replaces the default only when it is non-empty, and its
            // direction is taken only together with it.
            if (!Str(top.sort).isEmpty()) {
                Sort = top.sort;
                SortDir = Str(top.sortmod);
            }
            MinPrice = top.minprice;
            MaxPrice = top.maxprice;
        } else if (TagJson != null) {
            TheTag = new Gson().fromJson(TagJson, tbltags.class);
            Title = "#" + TheTag.title;
            // The tag's catId, min and max are boxed and may be null; null becomes 0, which the
            // rest of the class reads as no category or no bound.
            CatId = TheTag.catId == null ? 0 : TheTag.catId;
            CatName = Str(TheTag.catName);
            SearchStr = Str(TheTag.search);
            if (!Str(TheTag.sort).isEmpty())
                Sort = TheTag.sort;
            MinPrice = TheTag.min == null ? 0 : TheTag.min;
            MaxPrice = TheTag.max == null ? 0 : TheTag.max;
        } else {
            // A plain category launch; a missing catid gives 0, so neither a category chip nor the
            // subcategory and tag strips appear.
            CatId = intent.getLongExtra("catid", 0);
            Title = intent.getStringExtra("cattitle");
            CatName = Str(intent.getStringExtra("cat_name"));
            SearchStr = Str(intent.getStringExtra("searchincat"));
        }
        // A sort without a direction takes the one the sort dialog gives it.
        if (SortDir.isEmpty())
            SortDir = Sort.equals("price") ? "asc" : Sort.equals("discount") ? "desc" : "";
        setTitle(Title);

        Lst_ProgressBar = findViewById(R.id.Lst_ProgressBar);
        Lst_TvNoItem = findViewById(R.id.Lst_TvNoItem);
        Lst_ChipsRecycler = findViewById(R.id.Lst_ChipsRecycler);
        Lst_ChipsRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        ChipsAdapter = new Category_ListPage_Recycler(TheChips, this, this);
        Lst_ChipsRecycler.setAdapter(ChipsAdapter);
        Lst_CatGridRecycler = findViewById(R.id.Lst_CatGridRecycler);
        Lst_CatGridRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        Lst_TagsRecycler = findViewById(R.id.Lst_TagsRecycler);
        Lst_TagsRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        // The same column count goes to the grid layout manager and to PrdRecycler, so the adapter
        // works with the grid's real width in columns.
        int NumCol = StaticClasses.CalculateNumberOfColumns(this);
        GridLayoutManagerRTL mLayoutManager = new GridLayoutManagerRTL(this, NumCol, GridLayoutManagerRTL.VERTICAL, false, true);
        Lst_Recycler = findViewById(R.id.Lst_Recycler);
        Lst_Recycler.setLayoutManager(mLayoutManager);
        TheAdapter = new PrdRecycler(TheItems, this, R.layout.recycler_item, NumCol);
        Lst_Recycler.setAdapter(TheAdapter);
        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The first page (0) is loaded by Reload; the listener counts the next ones from 1.
                LoadPage(page);
            }
        };
        Lst_Recycler.addOnScrollListener(scrollListener);

        // The category strips load on their own requests, next to the first product page, and do
        // not depend on it.
        LoadCategoryParts();
        Reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A search run from here is saved on the way out; show it when the user comes back.
        if (SearchMode)
            ShowSavedSearches();
    }

    /**
     * Maps null to an empty string so that the query fields never hold null.
     */
    static String Str(String s) {
        return s == null ? "" : s;
    }

    //****************************************LIST**************************************

    /**
     * Rebuilds the chips from the query and loads its first page.
     */
    void Reload() {
        // Chips are rebuilt first so that they show the query that is about to be loaded.
        BuildChips();
        // Example: page 2 of query 3 is in flight and the user removes the brand, so QueryNumber
        // becomes 4. When page 2 arrives, its ForQuery of 3 differs and the page is dropped, so
        // old products never mix into the new list.
        QueryNumber++;
        TheItems.clear();
        TheAdapter.notifyDataSetChanged();
        // The scroll listener's own page count starts over for the new list, so the next page it
        // asks for belongs to the new query.
        scrollListener.resetState();
        Lst_ProgressBar.setVisibility(View.VISIBLE);
        Lst_TvNoItem.setVisibility(View.GONE);
        LoadPage(0);
    }

    void LoadPage(int Page) {
        // Captured now so that the callbacks can tell whether the query changed while the request
        // was out.
        final int ForQuery = QueryNumber;
        DownloadData dd = new DownloadData(this, new DownloadData.DownloadInterface() {
            @Override
            public void OnDownloadTextSuccess(String Json) {
                if (ForQuery != QueryNumber)
                    return;
                Lst_ProgressBar.setVisibility(View.GONE);
                List<tblItem> tmp = Parse(Json, new TypeToken<List<tblItem>>() {
                }.getType());
                // A reply that fails to parse (null) is treated like an empty page: nothing is
                // appended, and the items already shown stay.
                if (tmp != null && tmp.size() > 0) {
                    TheItems.addAll(tmp);
                    TheAdapter.notifyDataSetChanged();
                }
                // The no-item text appears only when nothing at all has loaded, e.g. an empty
                // first page; an empty later page leaves it hidden.
                if (TheItems.isEmpty())
                    Lst_TvNoItem.setVisibility(View.VISIBLE);
            }

            @Override
            public void OnDownloadError(String ErrorText) {
                // An error for an older query is ignored; an error for the current one hides the
                // progress bar and toasts, and the loaded items stay.
                if (ForQuery != QueryNumber)
                    return;
                Lst_ProgressBar.setVisibility(View.GONE);
                Toast.makeText(LstActivity.this, "خطا در دریافت اطلاعات...", Toast.LENGTH_SHORT).show();
            }
        });
        // Prices go out in rials; the argument order has to match SelectAllItem's parameters.
        dd.SelectAllItem(Page, ItemPerPage, Sort, SortDir, CatId, FilterIds, BrandId, SearchStr, OnlyHasPrice, MinPrice, MaxPrice, SelectStr);
    }

    /**
     * The subcategories and the tags of the category, each shown when it has some.
     */
    void LoadCategoryParts() {
        // Both strips are hidden first, so after the category is cleared (CatId 0) they stay
        // hidden.
        Lst_CatGridRecycler.setVisibility(View.GONE);
        Lst_TagsRecycler.setVisibility(View.GONE);
        if (CatId <= 0)
            return;
        // The reply is compared with CatId again; if the category was removed meanwhile (CatId now
        // 0), that reply is ignored.
        final long ForCat = CatId;
        DownloadData Cats = new DownloadData(this, new DownloadData.DownloadInterface() {
            @Override
            public void OnDownloadTextSuccess(String Json) {
                List<tblCategory> l = Parse(Json, new TypeToken<List<tblCategory>>() {
                }.getType());
                // Errors, parse failures and empty lists all leave the strip hidden.
                if (ForCat != CatId || l == null || l.isEmpty())
                    return;
                Lst_CatGridRecycler.setAdapter(new CategoryGridRecycler(l, LstActivity.this));
                Lst_CatGridRecycler.setVisibility(View.VISIBLE);
            }

            @Override
            public void OnDownloadError(String ErrorText) {
            }
        });
        // The empty text asks for the category's own subcategories; Complete makes the same call
        // with 0 and the typed text.
        Cats.SelectAllCategory(CatId, "");
        DownloadData Tags = new DownloadData(this, new DownloadData.DownloadInterface() {
            @Override
            public void OnDownloadTextSuccess(String Json) {
                List<tbltags> l = Parse(Json, new TypeToken<List<tbltags>>() {
                }.getType());
                if (ForCat != CatId || l == null || l.isEmpty())
                    return;
                Lst_TagsRecycler.setAdapter(new TagsRecycler(l, LstActivity.this));
                Lst_TagsRecycler.setVisibility(View.VISIBLE);
            }

            @Override
            public void OnDownloadError(String ErrorText) {
            }
        });
        Tags.SelectAllTags(CatId);
    }

    /**
     * Any exception Gson throws becomes null, so every caller checks for null instead of catching.
     * T is fixed only by the variable the result is assigned to.
     */
    static <T> T Parse(String Json, Type type) {
        try {
            return new Gson().fromJson(Json, type);
        } catch (Exception ex) {
            return null;
        }
    }

    //****************************************CHIPS**************************************

    /**
     * One chip a part of the query. A filled chip shows a part in use and removes it when tapped;
     * an unfilled one (Id -1) asks for it.
     */
    void BuildChips() {
        // The chips are rebuilt from scratch in a fixed order: sort first (RemoveFilter reads
        // index 0), then category, tag, brand, price from, price to and filters.
        TheChips.clear();
        // Added unfilled with id 0; UpdateSortMode below fills it from Sort and SortDir.
        AddChip(TheFilterType.Sorting, 0, "", false);
        if (CatId > 0)
            AddChip(TheFilterType.Category, CatId, CatName.isEmpty() ? "دسته بندی" : CatName, true);
        if (TheTag != null)
            AddChip(TheFilterType.Tag, 0, "#" + TheTag.title, true);
        // A filled brand chip carries BrandId; an unfilled one carries -1, which RemoveFilter
        // takes as a request for the brand dialog.
        if (BrandId > 0)
            AddChip(TheFilterType.Brand, BrandId, BrandName, true);
        else
            AddChip(TheFilterType.Brand, -1, "برند", false);
        if (MinPrice > 0)
            AddChip(TheFilterType.PriceFrom, MinPrice, "از " + Toman(MinPrice) + " تومان", true);
        else
            AddChip(TheFilterType.PriceFrom, -1, "از قیمت", false);
        if (MaxPrice > 0)
            AddChip(TheFilterType.PriceTo, MaxPrice, "تا " + Toman(MaxPrice) + " تومان", true);
        else
            AddChip(TheFilterType.PriceTo, -1, "تا قیمت", false);
        // Filled with id 0 when any filter id or the only-priced flag is set, and unfilled with -1
        // otherwise. That id tells RemoveFilter whether to clear the filters or open the dialog.
        if (!FilterIds.isEmpty() || OnlyHasPrice)
            AddChip(TheFilterType.Filter, 0, "فیلترها", true);
        else
            AddChip(TheFilterType.Filter, -1, "فیلترها", false);
        ChipsAdapter.notifyDataSetChanged();
        ChipsAdapter.UpdateSortMode(Sort, SortDir);
    }

    void AddChip(TheFilterType Type, long Id, String Title, boolean Filled) {
        ListPageTop chip = new ListPageTop();
        chip.Type = Type;
        chip.Id = Id;
        chip.Title = Title;
        chip.Filled = Filled;
        TheChips.add(chip);
    }

    /**
     * Integer division truncates, so 12,345 rials shows as 1,234 tomans.
     */
    static String Toman(long Rial) {
        return FarsiHelper.toPersianNumber(NumberTextWatcherForThousand.splitDigits(Rial / 10));
    }

    @Override
    public void RemoveFilter(TheFilterType Type, long TheId) {
        // Each case either opens a dialog and returns without reloading (the dialog's callback
        // reloads later) or clears its part of the query and falls through to Reload.
        switch (Type) {
            case Sorting:
                // The sort chip is the first; UpdateSortMode fills it for any sort but "visit".
                if (!TheChips.get(0).Filled) {
                    new SortDialog(this, this, Sort, SortDir).show();
                    return;
                }
                Sort = "visit";
                SortDir = "";
                break;
            case Category:
                // The kept filters dialog was built for the old CatId, so it is dropped.
                // LoadCategoryParts then runs with CatId 0, which just hides both strips.
                CatId = 0;
                CatName = "";
                TheFiltersDialog = null;
                LoadCategoryParts();
                break;
            case Brand:
                // -1 is the unfilled chip's id from BuildChips; a filled chip carries the brand id
                // and clears it instead.
                if (TheId == -1) {
                    new BrandDialog(this, this, CatId, BrandId).show();
                    return;
                }
                BrandId = 0;
                BrandName = "";
                break;
            case PriceFrom:
                MinPrice = 0;
                // The field in the kept dialog is cleared too; otherwise reopening it would bring
                // the removed bound back.
                ClearDialogPrice(R.id.DialogFilters_TxtFrom);
                break;
            case PriceTo:
                MaxPrice = 0;
                ClearDialogPrice(R.id.DialogFilters_TxtTo);
                break;
            case Filter:
                if (TheId == -1) {
                    ShowFilters();
                    return;
                }
                // Both parts of the filter chip are cleared, and the dialog is dropped so that its
                // ticks start fresh.
                FilterIds = "";
                OnlyHasPrice = false;
                TheFiltersDialog = null;
                break;
        }
        Reload();
    }

    /**
     * Takes away what the tag set: its search text, sort and price range.
     */
    @Override
    public void RemoveTag() {
        // CatId and CatName that came with the tag are kept, so the category chip stays after the
        // tag chip goes.
        TheTag = null;
        SearchStr = "";
        Sort = "visit";
        SortDir = "";
        MinPrice = 0;
        MaxPrice = 0;
        ClearDialogPrice(R.id.DialogFilters_TxtFrom);
        ClearDialogPrice(R.id.DialogFilters_TxtTo);
        Reload();
    }

    @Override
    public void AskMinPrice() {
        // Both price chips open the same filters dialog, where both bounds are edited.
        ShowFilters();
    }

    @Override
    public void AskMaxPrice() {
        ShowFilters();
    }

    /**
     * Empties a price field of the kept filters dialog, whose watcher then forgets that bound.
     */
    void ClearDialogPrice(int FieldId) {
        // Without a kept dialog there is nothing to clear; the next ShowFilters builds one from
        // the current MinPrice and MaxPrice.
        if (TheFiltersDialog != null)
            ((EditText) TheFiltersDialog.findViewById(FieldId)).setText("");
    }

    void ShowFilters() {
        // Made once and then reused, with the prices turned into tomans (MaxPrice 5,000,000 rials
        // opens as 500,000). Later changes to the prices reach it only through ClearDialogPrice or
        // by dropping it.
        if (TheFiltersDialog == null)
            TheFiltersDialog = new FiltersDialog(this, this, CatId, MinPrice / 10, MaxPrice / 10, OnlyHasPrice);
        TheFiltersDialog.show();
    }

    @Override
    public void OnSortClicked(String Sort, String SortDir) {
        this.Sort = Sort;
        this.SortDir = SortDir;
        Reload();
    }

    /**
     * The dialog's cancel sends id 0: the brand stays as it was.
     */
    @Override
    public void OnBrandClicked(long brand_id, String brand_name) {
        // 0 is the cancel id; any other id replaces the brand and reloads.
        if (brand_id == 0)
            return;
        BrandId = brand_id;
        BrandName = brand_name;
        Reload();
    }

    @Override
    public void OnFilterClicked(long PriceFromVal, long PriceToVal, String FilterIDs, boolean IsOnlyHasPrice) {
        // The dialog gives tomans, so they are multiplied back into rials (500,000 becomes
        // 5,000,000). A 0 stays 0, which BuildChips and the request read as no bound.
        MinPrice = PriceFromVal * 10;
        MaxPrice = PriceToVal * 10;
        FilterIds = FilterIDs;
        OnlyHasPrice = IsOnlyHasPrice;
        Reload();
    }

    //****************************************SEARCH**************************************

    void StartSearchMode() {
        // Search mode swaps the two layouts; the list views of the other layout are never
        // initialised here.
        findViewById(R.id.Lst_ListLayout).setVisibility(View.GONE);
        findViewById(R.id.Lst_SearchLayout).setVisibility(View.VISIBLE);
        Lst_TvSaved = findViewById(R.id.Lst_TvSaved);
        Lst_TvSuggest = findViewById(R.id.Lst_TvSuggest);

        RecyclerView Lst_SearchCompleteRecycler = findViewById(R.id.Lst_SearchCompleteRecycler);
        Lst_SearchCompleteRecycler.setLayoutManager(new LinearLayoutManager(this));
        CompleteAdapter = new CategorySearchCompleteRecycler(CompleteList, this, this);
        Lst_SearchCompleteRecycler.setAdapter(CompleteAdapter);
        RecyclerView Lst_SavedRecycler = findViewById(R.id.Lst_SavedRecycler);
        Lst_SavedRecycler.setLayoutManager(new LinearLayoutManager(this));
        SavedAdapter = new SuggestedSearchRecycler(SavedList, this, true, false, this);
        Lst_SavedRecycler.setAdapter(SavedAdapter);
        RecyclerView Lst_SuggestRecycler = findViewById(R.id.Lst_SuggestRecycler);
        Lst_SuggestRecycler.setLayoutManager(new LinearLayoutManager(this));
        SuggestAdapter = new SuggestedSearchRecycler(SuggestList, this, false, true, this);
        Lst_SuggestRecycler.setAdapter(SuggestAdapter);

        Lst_TxtSearch = findViewById(R.id.Lst_TxtSearch);
        Lst_TxtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so each keystroke can start two completion requests;
                // Complete drops what is stale.
                Complete(s.toString().trim());
            }
        });
        Lst_TxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key, or the enter key going down (not again going up).
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
                    return actionId == EditorInfo.IME_NULL;
                String Text = v.getText().toString().trim();
                // An empty box does nothing and leaves the key to the system.
                if (Text.isEmpty())
                    return false;
                // Free text searches every category: catId 0, no category name, not category-only.
                OpenList(new SavedSearchJson(Text, 0, "", false));
                return true;
            }
        });

        // Suggestions are fetched once per StartSearchMode. On an error or an empty list the
        // heading keeps its layout visibility.
        DownloadData dd = new DownloadData(this, new DownloadData.DownloadInterface() {
            @Override
            public void OnDownloadTextSuccess(String Json) {
                List<SuggestedSearchJson> l = Parse(Json, new TypeToken<List<SuggestedSearchJson>>() {
                }.getType());
                if (l == null || l.isEmpty())
                    return;
                SuggestList.addAll(l);
                SuggestAdapter.notifyDataSetChanged();
                Lst_TvSuggest.setVisibility(View.VISIBLE);
            }

            @Override
            public void OnDownloadError(String ErrorText) {
            }
        });
        dd.GetSuggestedSearch();
    }

    /**
     * Similar words, then the categories to search in, for the text in the box; answers for an
     * older text are dropped.
     */
    void Complete(final String Text) {
        // Clearing both halves first empties the shown list at once, so old completions never sit
        // beside new text.
        SimilarWords.clear();
        CompleteCats.clear();
        MergeComplete();
        // Empty text sends no request, and the list stays empty.
        if (Text.isEmpty())
            return;
        // Both requests run in parallel and may answer in either order; each fills only its own
        // half, so the merged order stays words first, categories second.
        CompleteInto(Text, SimilarWords).SelectSimilarWords(Text);
        CompleteInto(Text, CompleteCats).SelectAllCategory(0, Text);
    }

    /**
     * A request whose answer, if the box still holds the text, replaces that half of the
     * completions.
     */
    DownloadData CompleteInto(final String Text, final List<tblCategory> Half) {
        return new DownloadData(this, new DownloadData.DownloadInterface() {
            @Override
            public void OnDownloadTextSuccess(String Json) {
                List<tblCategory> l = Parse(Json, new TypeToken<List<tblCategory>>() {
                }.getType());
                // Example: the user types "lap" and then "laptop"; the reply for "lap" finds
                // "laptop" in the box and is dropped. An empty reply is accepted and empties that
                // half; a parse failure leaves it as it was.
                if (l == null || !Text.equals(Lst_TxtSearch.getText().toString().trim()))
                    return;
                Half.clear();
                Half.addAll(l);
                MergeComplete();
            }

            @Override
            public void OnDownloadError(String ErrorText) {
            }
        });
    }

    void MergeComplete() {
        CompleteList.clear();
        CompleteList.addAll(SimilarWords);
        CompleteList.addAll(CompleteCats);
        CompleteAdapter.notifyDataSetChanged();
    }

    /**
     * Saves the search and opens its list: the category alone, or the text searched in it.
     */
    void OpenList(SavedSearchJson s) {
        // Saved before the new screen starts, so the list is already up to date when onResume runs
        // here again.
        SaveSearch(s);
        Intent i = new Intent(this, LstActivity.class);
        i.putExtra("catid", s.catId);
        // A category-only entry opens that category under its own name. Otherwise the text is
        // searched inside the category, titled for example "phone-Mobiles", or just "phone" when
        // there is no category name.
        if (s.onlyCat) {
            i.putExtra("cattitle", s.catName);
        } else {
            i.putExtra("searchincat", s.title);
            i.putExtra("cattitle", s.catName.isEmpty() ? s.title : s.title + "-" + s.catName);
        }
        i.putExtra("cat_name", s.catName);
        startActivity(i);
    }

    @Override
    public void SimilarClicked(String findstr, long CatId) {
        // The completion row gives a category id but no name, so the new list's title is the text
        // alone.
        OpenList(new SavedSearchJson(findstr, CatId, "", false));
    }

    @Override
    public void MainClicked(SavedSearchJson theSavedSearch) {
        OpenList(theSavedSearch);
    }

    @Override
    public void CloseClicked(SavedSearchJson theSavedSearch) {
        // The whole list is read, changed and written back; RemoveSame drops every matching copy.
        List<SavedSearchJson> l = ReadSavedSearches();
        RemoveSame(l, theSavedSearch);
        WriteSavedSearches(l);
        ShowSavedSearches();
    }

    void ShowSavedSearches() {
        SavedList.clear();
        for (SavedSearchJson s : ReadSavedSearches())
            SavedList.add(new SuggestedSearchJson(s));
        SavedAdapter.notifyDataSetChanged();
        // The heading is shown only while at least one recent search exists.
        Lst_TvSaved.setVisibility(SavedList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    //****************************************RECENT SEARCHES**************************************

    /**
     * The newest first, each once, at most MaxSavedSearch.
     */
    void SaveSearch(SavedSearchJson s) {
        // Example: with ten saved, saving an existing C removes it and puts it first, still ten.
        // Saving a new K makes eleven, and the last one is dropped.
        List<SavedSearchJson> l = ReadSavedSearches();
        RemoveSame(l, s);
        l.add(0, s);
        while (l.size() > MaxSavedSearch)
            l.remove(l.size() - 1);
        WriteSavedSearches(l);
    }

    static void RemoveSame(List<SavedSearchJson> l, SavedSearchJson s) {
        // The loop runs backwards so a removal does not skip the next element. Entries match on
        // title, catId and onlyCat; catName is not compared.
        for (int i = l.size() - 1; i >= 0; i--) {
            SavedSearchJson o = l.get(i);
            // TextUtils.equals treats two null titles as equal and never throws on null.
            if (TextUtils.equals(o.title, s.title) && o.catId == s.catId && o.onlyCat == s.onlyCat)
                l.remove(i);
        }
    }

    SharedPreferences SavedPrefs() {
        return getSharedPreferences(SavedSearchPrefs, MODE_PRIVATE);
    }

    List<SavedSearchJson> ReadSavedSearches() {
        // Nothing saved yet reads as "[]". A stored value that fails to parse becomes an empty
        // list, and the next write replaces it.
        List<SavedSearchJson> l = Parse(SavedPrefs().getString("list", "[]"), new TypeToken<List<SavedSearchJson>>() {
        }.getType());
        return l == null ? new ArrayList<SavedSearchJson>() : l;
    }

    void WriteSavedSearches(List<SavedSearchJson> l) {
        // apply writes to disk in the background, but later reads through the same preferences
        // already see the new list, which ShowSavedSearches relies on right after a write.
        SavedPrefs().edit().putString("list", new Gson().toJson(l)).apply();
    }
}
