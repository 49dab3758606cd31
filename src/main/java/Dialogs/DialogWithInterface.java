/*
 * Shows a title and message from the constructor with one OK button and reports the click to a
 * BtnClickedInter callback. onCreate copies the texts into the views, and touching outside does
 * not close the dialog.
 */
package Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ir.velsania.app.R;

public class DialogWithInterface extends Dialog implements android.view.View.OnClickListener {
    String Text, Title;
    public Button ok;
    TextView TxtText, TxtTitle;
    BtnClickedInter inter;

    public interface BtnClickedInter {
        /**
         * which is 1 when the OK button was clicked and 2 for any other view that uses this
         * listener.
         */
        void BtnClicked(int which);
    }

    public DialogWithInterface(Activity a, String _text, String _title, BtnClickedInter callback) {
        super(a);
        Text = _text;
        Title = _title;
        inter = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ok = findViewById(R.id.Dialog_ok_btn_ok);
        ok.setOnClickListener(this);
        TxtText = findViewById(R.id.Dialog_ok_text);
        TxtText.setText(Text);
        TxtTitle = findViewById(R.id.Dialog_ok_title);
        TxtTitle.setText(Title);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Dialog_ok_btn_ok:
                dismiss();
                // Dismisses first, then reports 1 for the OK button.
                inter.BtnClicked(1);
                break;
            default:
                // Reached only for a view other than the OK button that has this dialog as its
                // click listener; it reports 2 and leaves the dialog open.
                inter.BtnClicked(2);
                break;
        }
    }
}
