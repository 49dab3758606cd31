/*
 * Shows a title and message with one OK button and records the outcome in the public TheResult
 * field instead of using a callback. onCreate fills the views and keeps the dialog open on outside
 * touches; onClick sets TheResult.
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

public class Dialog_Custom extends Dialog implements
        android.view.View.OnClickListener {

    public Activity Act;
    /**
     * Null until onClick runs; then "OK Clicked" for the OK button, or "Normal Close" for any
     * other view that uses this listener.
     */
    public String TheResult;
    public Button ok;
    String Text, Title;
    TextView TxtText, TxtTitle;

    public Dialog_Custom(Activity a, String _text, String _title) {
        super(a);
        this.Act = a;
        Text = _text;
        Title = _title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ok = (Button) findViewById(R.id.Dialog_ok_btn_ok);
        ok.setOnClickListener(this);
        TxtText = (TextView) findViewById(R.id.Dialog_ok_text);
        TxtText.setText(Text);
        TxtTitle = (TextView) findViewById(R.id.Dialog_ok_title);
        TxtTitle.setText(Title);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Dialog_ok_btn_ok:
                // Only the OK branch dismisses; the default branch records a result and keeps the
                // dialog open.
                dismiss();
                TheResult = "OK Clicked";
                break;
            default:
                TheResult = "Normal Close";
                break;
        }
    }
}
