/*
 * Lets the user pick one of four product sort orders and reports the choice through a callback.
 * The caller passes the current sort key and direction. onCreate sizes the window, binds the four
 * radio buttons, wires the cancel and send buttons, and then pre-checks the option that matches
 * the current sort. On send, the checked option becomes a (sort, direction) pair that goes to
 * SortDialogInterface.OnSortClicked, and the dialog closes; if nothing is checked it stays open
 * and shows a Snackbar.
 */
package Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.android.material.snackbar.Snackbar;

import ir.velsania.app.R;

public class SortDialog extends Dialog {

    /**
     * Keeps the current sort key and direction so onCreate can pre-select the matching option;
     * both are compared with equals there, so they must be non-null.
     */
    public SortDialog(Activity a, SortDialogInterface MyI,String TSort,String TSortDir) {
        super(a);
        Act = a;
        TheInterface = MyI;
        TheSort = TSort;
        TheSortDirection = TSortDir;
    }

    /**
     * Receives the chosen sort key and direction: visit comes with an empty direction, price with
     * asc or desc, and discount always with desc.
     */
    public interface SortDialogInterface {
        void OnSortClicked(String Sort,String SortDir);
    }

    Activity Act;
    SortDialogInterface TheInterface;
    RadioButton DialogSort_Sw_Visit,DialogSort_Sw_Discount,DialogSort_Sw_PriceAsc,DialogSort_Sw_PriceDesc;
    String TheSort,TheSortDirection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because the framework rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sort);

        Window window = getWindow();
        if (window != null) {
            // Full width, height fitted to the content, and a transparent window background so the
            // layout's own shape shows.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        ImageView BtnCancel = findViewById(R.id.DialogSort_BtnCancel);
        BtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortDialog.this.dismiss();
            }
        });

        DialogSort_Sw_Visit = findViewById(R.id.DialogSort_Sw_Visit);
        DialogSort_Sw_Discount = findViewById(R.id.DialogSort_Sw_Discount);
        DialogSort_Sw_PriceAsc = findViewById(R.id.DialogSort_Sw_PriceAsc);
        DialogSort_Sw_PriceDesc = findViewById(R.id.DialogSort_Sw_PriceDesc);


        Button DialogSort_BtnSend = findViewById(R.id.DialogSort_BtnSend);
        DialogSort_BtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in the order visit, price desc, price asc, discount, and the
                // first checked option wins.
                if(DialogSort_Sw_Visit.isChecked())
                    TheInterface.OnSortClicked("visit","");
                else if(DialogSort_Sw_PriceDesc.isChecked())
                    TheInterface.OnSortClicked("price","desc");
                else if(DialogSort_Sw_PriceAsc.isChecked())
                    TheInterface.OnSortClicked("price","asc");
                else if(DialogSort_Sw_Discount.isChecked())
                    TheInterface.OnSortClicked("discount","desc");
                else
                {
                    // Nothing is checked, so the early return keeps the dialog open for the user
                    // to choose.
                    Snackbar.make(v,"لطفا یکی از گزینه ها را انتخاب کنید.",Snackbar.LENGTH_LONG).show();
                    return;
                }
                // Reached only after a callback has fired, so the dialog closes once per sent
                // choice.
                SortDialog.this.dismiss();
            }
        });

        // Pre-selection runs after the listeners are set. An unknown key, or price with a
        // direction other than asc or desc, leaves every option unchecked.
        if(TheSort.equals("visit"))
            DialogSort_Sw_Visit.setChecked(true);
        else if(TheSort.equals("price") && TheSortDirection.equals("desc"))
            DialogSort_Sw_PriceDesc.setChecked(true);
        else if(TheSort.equals("price") && TheSortDirection.equals("asc"))
            DialogSort_Sw_PriceAsc.setChecked(true);
        else if(TheSort.equals("discount"))
            DialogSort_Sw_Discount.setChecked(true);
    }

}
