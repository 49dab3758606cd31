/*
 * Shows one level of a category tree and fetches the list again whenever a level is opened.
 * LoadList sets a header that names the current category and leads to its parent. FirstFetch then
 * asks DownloadData for the entries under the given id and, on success, fills the list behind the
 * adapter. SelectedCategory keeps each category the header has shown, so the header can still be
 * built once the list no longer holds that category. TheFatherID and TheGrandFatherId carry the
 * level across view rebuilds and header clicks.
 */
package ir.velsania.app.ui.category;

import RecyclerViews.CategoryListRecycler;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.DownloadData;
import app.StaticClasses;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.velsania.app.R;

import java.util.ArrayList;
import java.util.List;

import json.tblCategory;

public class Fragment_Category extends Fragment {
    // the fragment initialization parameter
    private static final String ARG_CatID = "ARG_ItemID";


    String SearchStr ="";
    /**
     * Null until the first successful fetch. After that it is the list the adapter holds, refilled
     * in place.
     */
    List<tblCategory> TheCategoryList = null;
    /**
     * Categories that have been shown in the header, searched before TheCategoryList. Entries are
     * never removed.
     */
    List<tblCategory> SelectedCategory = new ArrayList<>();
    ProgressBar FragCat_ProgressBar;
    RecyclerView FragCat_Recycler;
    Activity Act;
    CategoryListRecycler CatAdapter;
    LinearLayout FragCat_LinearFather;
    TextView FragCat_TvFatherName;

    /**
     * The id whose entries are listed. It starts from the argument and changes only when a fetch
     * succeeds.
     */
    private long TheFatherID;
    /**
     * The parent of the category in the header, set when the header is shown and loaded by
     * GoToParent; it stays 0 until then.
     */
    private long TheGrandFatherId;

    public Fragment_Category() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the id stays 0. That loads with id 0, hides the header and sends
            // no view event.
            TheFatherID = getArguments().getLong(ARG_CatID);
        }
        Act = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View TheView = inflater.inflate(R.layout.fragment_category, container, false);


        FragCat_Recycler = (RecyclerView) TheView.findViewById(R.id.FragCat_Recycler);
        FragCat_Recycler.setLayoutManager(new LinearLayoutManager(Act, RecyclerView.VERTICAL, false));
        // A rebuilt view gets the adapter that the earlier fetches filled and FirstFetch refills.
        if (CatAdapter != null)
            FragCat_Recycler.setAdapter(CatAdapter);
        FragCat_ProgressBar = (ProgressBar) TheView.findViewById(R.id.FragCat_ProgressBar);

        FragCat_LinearFather = (LinearLayout)TheView.findViewById(R.id.FragCat_LinearFather);
        FragCat_TvFatherName = (TextView)TheView.findViewById(R.id.FragCat_TvFatherName);

        FragCat_LinearFather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoToParent();
            }
        });
        if(TheFatherID != 0)
            DownloadData.SubmitGoogleAnalyticView("category :id="+TheFatherID);
        // Uses the stored id, so a rebuilt view returns to the last level whose fetch succeeded.
        LoadList(TheFatherID);

        return TheView;
    }

    void GoToParent(){
        LoadList(TheGrandFatherId);
    }
    void LoadList(long fatherId){
        try {
            if(SearchStr != ""){
                FragCat_LinearFather.setVisibility(View.GONE);
            }
            FragCat_ProgressBar.setVisibility(View.VISIBLE);
            // The header needs a loaded, non-empty list and a positive id other than 38; any other
            // case hides it.
            if (TheCategoryList != null && TheCategoryList.size() > 0 && fatherId >0 && fatherId != 38) {
                tblCategory tempCat = null;
                boolean FoundSelected = false;
                // SelectedCategory is checked first because a category shown earlier may no longer
                // be in TheCategoryList. For example, once id 12 is found in the current list it
                // is stored here with its fatherid, so the header can name 12 again after the list
                // holds only 12's entries.
                for (tblCategory item : SelectedCategory
                ) {
                    if (item.iD == fatherId) {
                        tempCat = item;
                        FoundSelected = true;
                        break;
                    }
                }
                if (FoundSelected == false) {
                    for (tblCategory cc : TheCategoryList
                    ) {
                        if (cc.iD == fatherId) {
                            tempCat = cc;
                            SelectedCategory.add(tempCat);
                            break;
                        }
                    }
                }
                // The header shows the category whose children are listed and leads to its
                // parent. If neither loop found it, e.g. the list already shows its children,
                // there is no header.
                if (tempCat != null) {
                    TheGrandFatherId = tempCat.fatherid;
                    FragCat_TvFatherName.setText(tempCat.title);
                    FragCat_LinearFather.setVisibility(View.VISIBLE);
                } else {
                    FragCat_LinearFather.setVisibility(View.GONE);
                }
            } else {
                FragCat_LinearFather.setVisibility(View.GONE);
            }
            // The fetch runs whether or not the header step found a category.
            FirstFetch(fatherId);

        }catch (Exception ex){
            // Any exception while setting the header or starting the fetch ends here with a short
            // message.
            Toast.makeText(Act, "خطایی در دریافت اطلاعات رخ داده است...", Toast.LENGTH_SHORT).show();
        }
    }

    void FirstFetch(final long fatherId){

        DownloadData downloadData = new DownloadData(Act, new DownloadData.DownloadInterface() {
            @Override
            public void OnDownloadTextSuccess(String Result) {
                FragCat_ProgressBar.setVisibility(View.GONE);
                List<tblCategory> TACategory = new Gson().fromJson(Result, new TypeToken<List<tblCategory>>() {
                }.getType());
                 // Set only on success, so a failed fetch keeps the previous id.
                 TheFatherID = fatherId;
                // The first success adopts the parsed list and creates the adapter. Later
                // successes copy into that same list, so the adapter keeps its reference.
                if (CatAdapter == null) {
                    TheCategoryList = TACategory;
                    CatAdapter = new CategoryListRecycler(TheCategoryList, Act);
                    FragCat_Recycler.setAdapter(CatAdapter);
                } else {
                    TheCategoryList.clear();
                    TheCategoryList.addAll(TACategory);
                    CatAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void OnDownloadError(String ErrorText) {
                FragCat_ProgressBar.setVisibility(View.GONE);
                // ErrorInternet is a static counter kept in StaticClasses. The message shows only
                // when the count reaches a multiple of five: 5, 10, 15 and so on.
                StaticClasses.ErrorInternet++;
                if (StaticClasses.ErrorInternet % 5 == 0) {
                    Toast.makeText(Act, "خطا در دریافت اطلاعات...", Toast.LENGTH_SHORT).show();
                }
            }

        });

        // SearchStr is sent with every request, and the reply arrives in the callbacks above.
        downloadData.SelectAllCategory(fatherId, SearchStr);
    }

}
