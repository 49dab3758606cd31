/*
 * Shows a searchable single-choice list of brands for one category and reports the picked brand's
 * ID and name through BrandDialogInterface. onCreate wires the views, then starts a DownloadData
 * request for the category. Its success callback parses the JSON into ListBrands and calls
 * LoadBrandList, which rebuilds the RadioGroup from that list. Each edit of the search box calls
 * LoadBrandList again with the trimmed text, so ListBrands keeps the full list and only the
 * buttons are redrawn. Send reads the checked button's tag and text, Cancel reports ID 0 with an
 * empty name, and both then dismiss the dialog.
 */
package Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.DownloadData;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.velsania.app.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import json.tblBrand;

public class BrandDialog extends Dialog {

    public interface BrandDialogInterface {
        /**
         * Called on Send and on Cancel; Cancel passes 0 and an empty string, so a receiver has to
         * treat ID 0 as no choice.
         */
        void OnBrandClicked(long brand_id, String brand_name);
    }
    final String TAG = "BrandDialog";
    Activity Act;
    BrandDialogInterface TheInterface;
    /**
     * Category whose brands are requested by SelectAllBrands in onCreate.
     */
    long TheCatId;
    /**
     * Brand to pre-check; every rebuild of the list checks the button whose tag equals this ID.
     */
    long TheBrandId;
    EditText DialogBrand_Search;
    RadioGroup DialogBrand_RadioGroup;
    ProgressBar DialogBrand_ProgressBar;
    /**
     * Every brand from the last successful download. It is empty until then, so searching before
     * the download ends shows no buttons; filtering never changes it.
     */
    List<tblBrand> ListBrands = new ArrayList<>();

    public BrandDialog(Activity a, BrandDialogInterface inter, long cat_id, long brand_id) {
        super(a);
        Act = a;
        TheInterface=inter;
        TheBrandId = brand_id;
        TheCatId = cat_id;
        Log.e(TAG, "CatId: "+TheCatId );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_brand);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setLayout(wlp.width, wlp.height);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        DialogBrand_RadioGroup = findViewById(R.id.DialogBrand_RadioGroup);
        DialogBrand_ProgressBar = findViewById(R.id.DialogBrand_ProgressBar);
        DialogBrand_Search = findViewById(R.id.DialogBrand_Search);
        DialogBrand_Search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                String txt = DialogBrand_Search.getText().toString().trim();
                // Runs on every keystroke and rebuilds all the buttons from ListBrands.
                LoadBrandList(txt);
        } });

        Button DialogBrand_BtnSend = findViewById(R.id.DialogBrand_BtnSend);
        DialogBrand_BtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int rad_checked = DialogBrand_RadioGroup.getCheckedRadioButtonId();
                // no brand selected
                if (rad_checked == View.NO_ID) {
                    Snackbar.make(view, "\u06cc\u06a9\u06cc \u0627\u0632 \u0628\u0631\u0646\u062f\u0647\u0627 \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f.", Snackbar.LENGTH_SHORT).show();
                    return;
                }

                RadioButton myRadB = DialogBrand_RadioGroup.findViewById(rad_checked);
                // The tag was set to the brand's ID in LoadBrandList, so the cast unboxes that ID.
                long id = (long) myRadB.getTag();
                String title= myRadB.getText().toString().trim();
                TheInterface.OnBrandClicked(id, title);
                dismiss();
            }
        });

        ImageView DialogBrand_BtnCancel = findViewById(R.id.DialogBrand_BtnCancel);
        DialogBrand_BtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel still notifies the listener, with 0 and an empty name as the no-brand
                // values.
                TheInterface.OnBrandClicked(0, "");
                dismiss();
            }
        });
        DialogBrand_ProgressBar.setVisibility(View.VISIBLE);
        DownloadData myData = new DownloadData(Act, new DownloadData.DownloadInterface() {
            @Override
            public void OnDownloadTextSuccess(String Text) {
                Gson gson = new Gson();
                Type tbllist = new TypeToken<List<tblBrand>>(){}.getType();
                // Replaces the ListBrands reference with the parsed list rather than adding to the
                // old one.
                ListBrands = gson.fromJson(Text, tbllist);
                // Builds the buttons with an empty filter, so text typed while waiting for the
                // download is not applied until the next edit.
                LoadBrandList("");
                DialogBrand_ProgressBar.setVisibility(View.GONE);
            }
            @Override
            public void OnDownloadError(String Error) {
                // On error ListBrands keeps its old contents (empty on the first load) and only
                // the spinner is hidden.
                DialogBrand_ProgressBar.setVisibility(View.GONE);
            }
        });
        myData.SelectAllBrands(TheCatId);




    }

    /**
     * Rebuilds the RadioGroup from ListBrands, keeping brands whose Titlefa contains the trimmed
     * search text. The match is case-sensitive, so "al" keeps "Gala" but not "Alpha". An empty
     * search shows every brand.
     */
    private void LoadBrandList(String s) {
        String search = s.trim();
        List<tblBrand> ShownBrands = new ArrayList<>();
        if (!search.isEmpty()) {
            for (tblBrand aBrand:ListBrands) {
                if (aBrand.Titlefa.contains(search)) {
                    ShownBrands.add(aBrand);
                }
            }
        } else {
            ShownBrands.addAll(ListBrands);
        }
        // The group's choice goes with its buttons, or Send would look up a removed one.
        DialogBrand_RadioGroup.clearCheck();
        DialogBrand_RadioGroup.removeAllViews();
        // The text and layout direction setters used below need API 17, so older devices keep the
        // default direction.
        boolean isRtol = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
        LinearLayout.LayoutParams lparms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparms.gravity = Gravity.RIGHT;
        for (tblBrand b:ShownBrands) {
            RadioButton myRadio = new RadioButton(Act);
            myRadio.setText(b.Titlefa);
            myRadio.setTag(b.ID);
            if (isRtol) {
                myRadio.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                myRadio.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                myRadio.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            // A rebuild checks the preselected brand again whenever it is still shown, even if the
            // user had picked another before searching.
            if (b.ID == TheBrandId){
                myRadio.setChecked(true);
            }
            // The group records and unchecks its buttons by id, so each button needs one.
            myRadio.setId(View.generateViewId());
            DialogBrand_RadioGroup.addView(myRadio);
        }

    }
}
