/*
 * Shows a filter sheet for one category, with two price fields, an only-priced switch and
 * checkboxes for filter items loaded from the server, and hands the choices to a
 * FilterDialogInterface. onCreate wires the views, seeds the fields from the constructor values
 * and starts a price-limit request. When that request ends, by success or error,
 * DownloadProperties fetches the attributes and fills the list. The two text watchers reformat
 * typed prices and keep TheFromVal and TheToVal current, and UpdatePriceStr turns that pair into
 * the summary label. On send, the checked boxes are read back into a comma-wrapped id string for
 * the callback.
 */
package Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.DownloadData;
import app.FarsiHelper;
import app.NumberTextWatcherForThousand;
import app.StaticClasses;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.velsania.app.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import json.tblfilteratt;
import json.tblfilteritem;
import json.tblpricelimit;

public class FiltersDialog extends Dialog {


    /**
     * Called only from the send button, just before the dialog dismisses itself. FilterIDs is
     * empty when nothing is checked; otherwise it holds the ids wrapped in commas.
     */
    public interface FilterDialogInterface {
        void OnFilterClicked(long PriceFromVal, long PriceToVal, String FilterIDs, boolean IsOnlyHasPrice);
    }

    Activity Act;
    FilterDialogInterface TheInterface;
    RelativeLayout DialogFilters_ProgressBar;
    LinearLayout DialogFilters_LinearFilterList;
    TextView DialogFilters_TvPriceRange;
    EditText DialogFilters_TxtFrom, DialogFilters_TxtTo;
    SwitchCompat DialogFilters_SwOnlyHasPrice;

    /**
     * Ids of the checked filter items. It is rebuilt from the checkboxes on each send, and
     * DownloadProperties checks each new box against it.
     */
    List<Integer> _SelectedFilters = new ArrayList<>();

    /**
     * The price bounds, where 0 means unset. The watchers overwrite them on every edit, and
     * UpdatePriceStr and the send button read them.
     */
    long TheCatID = 0, TheFromVal = 0, TheToVal = 0;
    boolean TheOnlyHasPrice;
    /**
     * Set when the price-limit request ends. A Gson result of null leaves it null.
     */
    tblpricelimit TheCatPriceLimit = null;


    /**
     * Only stores the arguments; the views do not exist until onCreate, so the starting values
     * reach the fields there.
     */
    public FiltersDialog(Activity act, FilterDialogInterface fDi,
                         long CatID, long FromValue, long ToValue, boolean OnlyHasPrice) {
        super(act);

        Act = act;
        TheInterface = fDi;
        TheCatID = CatID;
        TheFromVal = FromValue;
        TheToVal = ToValue;
        TheOnlyHasPrice = OnlyHasPrice;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_filters);

        Window window = getWindow();
        if (window != null) {
            // Full width, height wraps the content
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            // A transparent window background means only the layout's own background is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Resizes the window when the keyboard opens, so the price fields and buttons stay
            // reachable.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        Button DialogFilters_BtnSend = findViewById(R.id.DialogFilters_BtnSend);
        DialogFilters_BtnSend.setOnClickListener(BtnFiltersSend);

        DialogFilters_ProgressBar = findViewById(R.id.DialogFilters_ProgressBar);
        DialogFilters_LinearFilterList = findViewById(R.id.DialogFilters_LinearFilterList);

        ImageView DialogFilter_BtnCancel = findViewById(R.id.DialogFilter_BtnCancel);
        DialogFilter_BtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // This view must be found before either price field gets text, because setText fires the
        // watchers, which call UpdatePriceStr on this view.
        DialogFilters_TvPriceRange = findViewById(R.id.DialogFilters_TvPriceRange);
        DialogFilters_SwOnlyHasPrice = findViewById(R.id.DialogFilters_SwOnlyHasPrice);


        DialogFilters_TxtTo = findViewById(R.id.DialogFilters_TxtTo);
        DialogFilters_TxtTo.addTextChangedListener(TxtToChanged);

        // Setting the text runs TxtToChanged, which regroups it and stores the parsed value back
        // into TheToVal.
        if (TheToVal > 0)
            DialogFilters_TxtTo.setText(TheToVal + "");
        // Refreshes the label even when no To value was set; for example, with both bounds at 0 it
        // shows the all-ranges text.
        UpdatePriceStr();


        DialogFilters_TxtFrom = findViewById(R.id.DialogFilters_TxtFrom);
        DialogFilters_TxtFrom.addTextChangedListener(TxtFromChanged);

        if (TheFromVal > 0)
            DialogFilters_TxtFrom.setText(TheFromVal + "");

        if (TheOnlyHasPrice) {
            DialogFilters_SwOnlyHasPrice.setChecked(true);
        }

        DialogFilters_TxtTo.setHint(FarsiHelper.toPersianNumber("مثلا 2,000,000"));
        DialogFilters_TxtFrom.setHint(FarsiHelper.toPersianNumber("مثلا 100,000"));

        // The price limits are fetched first, and the attribute list only after that request
        // finishes, so the two network calls run one after the other.
        DownloadData downloadData = new DownloadData(Act, new DownloadData.DownloadInterface() {
            @Override
            public void OnDownloadTextSuccess(String jsonStr) {
                try {
                    Gson gson = new Gson();
                    tblpricelimit Pricelimit = gson.fromJson(jsonStr, tblpricelimit.class);
                    if (Pricelimit != null)
                        TheCatPriceLimit = Pricelimit;
                } catch (Exception e) {
                    // A response Gson cannot parse falls back to fixed limits, the same ones the
                    // error path uses.
                    TheCatPriceLimit = new tblpricelimit();
                    TheCatPriceLimit.maxprice = 990000000;
                    TheCatPriceLimit.minprice = 10000;
                }
                // Called on both outcomes, so the filter list is always requested.
                DownloadProperties();
            }

            @Override
            public void OnDownloadError(String ErrorText) {
                TheCatPriceLimit = new tblpricelimit();
                TheCatPriceLimit.maxprice = 990000000;
                TheCatPriceLimit.minprice = 10000;
                DownloadProperties();
            }
        });
        downloadData.PriceLimit(TheCatID);

    }

    /**
     * Requests the category's filter attributes. On success it hides the progress overlay and
     * appends one centred title per attribute, followed by one checkbox per item. Each checkbox id
     * is the item ID cast to int, and the send button reads it back as the filter id. An error
     * response adds nothing to the list.
     */
    void DownloadProperties() {
        DownloadData AttributesData = new DownloadData(Act, new DownloadData.DownloadInterface() {
            @Override
            public void OnDownloadTextSuccess(String jsonStr) {

                Gson gson = new Gson();
                Type type = new TypeToken<List<tblfilteratt>>() {
                }.getType();
                List<tblfilteratt> tblfilterattList = gson.fromJson(jsonStr, type);
                DialogFilters_ProgressBar.setVisibility(View.GONE);
                LinearLayout.LayoutParams checkBoxLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // One params object is shared by every checkbox, and setMargins takes pixels, not
                // dp.
                checkBoxLayoutParams.setMargins(20, 10, 20, 10);

                for (tblfilteratt TheAtt : tblfilterattList) {
                    // Title views get no id, so they keep View.NO_ID (-1), and the send loop skips
                    // them for that reason.
                    TextView tvTitle = new TextView(Act);
                    tvTitle.setText(TheAtt.Atttitle);
                    tvTitle.setGravity(Gravity.CENTER);
                    tvTitle.setTextSize(20);
                    DialogFilters_LinearFilterList.addView(tvTitle);

                    for (tblfilteritem TheItem : TheAtt.Filteritems) {
                        CheckBox chk = new CheckBox(Act);
                        chk.setText(TheItem.title);
                        chk.setId((int) TheItem.ID);
                        chk.setGravity(Gravity.RIGHT);
                        // Pre-checks the items whose id is already in _SelectedFilters.
                        if (_SelectedFilters.contains((int) TheItem.ID))
                            chk.setChecked(true);
                        chk.setLayoutParams(checkBoxLayoutParams);
                        DialogFilters_LinearFilterList.addView(chk);
                    }

                }

            }

            @Override
            public void OnDownloadError(String ErrorText) {

            }
        });
        AttributesData.SelectAllFilterAttributes(TheCatID);
    }

    /**
     * Set to false while the watcher writes its own formatted text, so the nested afterTextChanged
     * call caused by setText returns early instead of looping.
     */
    boolean TxtTo_AllowToEvent = true;
    TextWatcher TxtToChanged = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            String TheTextStr = s.toString();
            // Text longer than 15 characters loses its last character. The setText re-enters this
            // watcher before the flag check, so trimming repeats until 15 characters remain, and
            // that pass then formats normally.
            if (TheTextStr.length() > 15) {
                DialogFilters_TxtTo.setText(TheTextStr.substring(0, TheTextStr.length() - 1));
                return;
            }
            if (!TxtTo_AllowToEvent) return;
            TxtTo_AllowToEvent = false;
            long TempVal = 0;
            try {
                // Commas are stripped and the text goes through StaticClasses.EnglishDigit before
                // parsing. Cleared or non-numeric text throws and lands in the catch.
                TempVal = Long.parseLong(StaticClasses.EnglishDigit(TheTextStr.replace(",", "")));
                // Twelve digits at most, so the grouped text fits the 15 characters above.
                while (TempVal > 999999999999L) TempVal /= 10;
                // For example, a 13-digit 1234567890123 is divided once, to 123456789012, before
                // it is stored.
                TheToVal = TempVal;
                // The stored value is regrouped in thousands and passed through
                // FarsiHelper.toPersianNumber. For example, typing 12345 stores 12345 and displays
                // it as a grouped 12,345.
                TheTextStr = FarsiHelper.toPersianNumber(NumberTextWatcherForThousand.getDecimalFormattedString(TempVal + ""));
                DialogFilters_TxtTo.setText(TheTextStr);
                // Keeps the caret after the last digit of the rewritten text.
                DialogFilters_TxtTo.setSelection(TheTextStr.length());
            } catch (Exception e) {
                // Resets the bound to 0 and leaves the typed text as it is.
                TheToVal = 0;
            }
            UpdatePriceStr();
            TxtTo_AllowToEvent = true;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    boolean TxtFrom_AllowToEvent = true;
    TextWatcher TxtFromChanged = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            // Unlike the To field, this text is trimmed first; the remaining steps match
            // TxtToChanged.
            String TheTextStr = s.toString().trim();
            if (TheTextStr.length() > 15) {
                DialogFilters_TxtFrom.setText(TheTextStr.substring(0, TheTextStr.length() - 1));
                return;
            }
            if (!TxtFrom_AllowToEvent) return;
            TxtFrom_AllowToEvent = false;
            long TempVal = 0;
            try {
                TempVal = Long.parseLong(StaticClasses.EnglishDigit(TheTextStr.replace(",", "")));
                while (TempVal > 999999999999L) TempVal /= 10;
                TheFromVal = TempVal;
                TheTextStr = FarsiHelper.toPersianNumber(NumberTextWatcherForThousand.getDecimalFormattedString(TempVal + ""));
                DialogFilters_TxtFrom.setText(TheTextStr);
                DialogFilters_TxtFrom.setSelection(TheTextStr.length());
            } catch (Exception e) {
                // A cleared or unparseable field resets the lower bound to 0.
                TheFromVal = 0;
            }
            UpdatePriceStr();
            TxtFrom_AllowToEvent = true;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Picks one of four label texts from the two bounds: both 0, both set, only From, or only To.
     * For example, From 100000 with To 0 gives the more-than text with 100,000 grouped. A negative
     * bound matches no branch and leaves the label as it was.
     */
    private void UpdatePriceStr() {
        if (TheFromVal == 0 && TheToVal == 0) {
            DialogFilters_TvPriceRange.setText("تمام بازه های قیمتی");
            return;
        }

        if (TheFromVal > 0 && TheToVal > 0) {
            StringBuilder str = new StringBuilder();
            str.append("از قیمت ");
            str.append(FarsiHelper.toPersianNumber(NumberTextWatcherForThousand.splitDigits(TheFromVal)));
            str.append(" تا قیمت ");
            str.append(FarsiHelper.toPersianNumber(NumberTextWatcherForThousand.splitDigits(TheToVal)));
            str.append(" تومان");
            DialogFilters_TvPriceRange.setText(str);
            return;
        }

        if (TheFromVal > 0 && TheToVal == 0) {
            StringBuilder str = new StringBuilder();
            str.append("بیشتر از قیمت ");
            str.append(FarsiHelper.toPersianNumber(NumberTextWatcherForThousand.splitDigits(TheFromVal)));
            str.append(" تومان");
            DialogFilters_TvPriceRange.setText(str);
            return;
        }

        if (TheFromVal == 0 && TheToVal > 0) {
            StringBuilder str = new StringBuilder();
            str.append("کمتر از قیمت ");
            str.append(FarsiHelper.toPersianNumber(NumberTextWatcherForThousand.splitDigits(TheToVal)));
            str.append(" تومان");
            DialogFilters_TvPriceRange.setText(str);
        }
    }

    /**
     * Checks the range, collects the checked ids, builds the id string, reports through
     * TheInterface, and then dismisses.
     */
    View.OnClickListener BtnFiltersSend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A "to" value of 0 means no upper bound
            if (TheToVal > 0 && TheFromVal > TheToVal) {
                // Returns before dismissing, so the user can correct the bounds; From 500 with To
                // 200 lands here.
                Snackbar.make(v, "بازه قیمتی صحیح نمی باشد", Snackbar.LENGTH_LONG).show();
                return;
            }

            // The list is rebuilt from scratch so that boxes the user unchecked drop out.
            _SelectedFilters.clear();
            for (int cc = 0; cc < DialogFilters_LinearFilterList.getChildCount(); cc++) {
                // Attribute titles have the negative View.NO_ID, so only the checkboxes pass this
                // test and reach the cast.
                if (DialogFilters_LinearFilterList.getChildAt(cc).getId() >= 0) {
                    CheckBox chk = (CheckBox) DialogFilters_LinearFilterList.getChildAt(cc);
                    if (chk.isChecked())
                        _SelectedFilters.add(chk.getId());
                }
            }

            // Each id is wrapped in commas on both sides; for example, 3 and 17 give ",3,17,".
            // With nothing checked, only the leading comma remains, and it is turned into an empty
            // string.
            String Filters = ",";
            for (int FltrID : _SelectedFilters)
                Filters += FltrID + ",";
            if (Filters.replace(",", "").length() == 0)
                Filters = "";
            // Read at send time, so the switch state at the moment of the tap is what the callback
            // gets.
            boolean HasPrice = DialogFilters_SwOnlyHasPrice.isChecked();
            TheInterface.OnFilterClicked(TheFromVal, TheToVal, Filters, HasPrice);
            dismiss();
        }
    };
}
