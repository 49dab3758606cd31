/*
 * Collects a star rating and comment text for a shop, either as a new comment or as a reply to a
 * named comment. It passes them to a ShopComment_Interface once both pass the checks in the send
 * button.
 */
package Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import ir.velsania.app.R;

public class ShopCommentDialog extends Dialog {
    Activity Act;


    ShopComment_Interface TheInterface;
    EditText DialogComment_TxtComment;
    RatingBar DialogComment_RatingRate;
    Button DialogComment_BtnSend;
    /**
     * Id of the comment being replied to. onCreate forces it to 0 when no usable reply name was
     * given.
     */
    long ReplyToId;
    String ReplyToName;

    public interface ShopComment_Interface {
        void NewShopCommentSend(long ReplyToId, int UserRate, String UserComment);
    }

    public ShopCommentDialog(Activity act, ShopComment_Interface sci, long ReplyToId, String ReplyToName) {
        super(act);
        this.Act = act;
        this.TheInterface = sci;
        this.ReplyToId = ReplyToId;
        this.ReplyToName = ReplyToName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_comment_shop);

        Window window = getWindow();
        if (window != null) {
            // Full width, height wraps the content
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        TextView tvTitle = findViewById(R.id.DialogCommentReport_TvTitle);
        // Reply mode needs a non-empty name and a nonzero id together. A name with id 0, or an id
        // with no name, falls back to the plain prompt.
        if (ReplyToName != null && !ReplyToName.isEmpty() && ReplyToId != 0)
            tvTitle.setText("ارسال پاسخ به: " + ReplyToName);
        else {
            tvTitle.setText("لطفا نظر خود را بنویسید.");
            // Resetting here means an id passed without a name reaches the callback as 0.
            ReplyToId = 0;
        }

        DialogComment_RatingRate = findViewById(R.id.DialogComment_RatingRate);
        DialogComment_TxtComment = findViewById(R.id.DialogComment_TxtComment);
        DialogComment_BtnSend = findViewById(R.id.DialogComment_BtnSend);
        DialogComment_BtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String UserComment = DialogComment_TxtComment.getText().toString().trim();
                // Any text shorter than two characters after trimming, such as a single letter, is
                // rejected.
                if (UserComment.isEmpty() || UserComment.length() < 2) {
                    Snackbar.make(DialogComment_BtnSend, "لطفا نظر خود را بنویسید.", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                // The cast truncates, so a 3.5-star rating is sent as 3, and anything below one
                // star becomes 0 and is rejected below.
                int UserRate = (int) DialogComment_RatingRate.getRating();
                if (UserRate == 0) {
                    Snackbar.make(DialogComment_BtnSend, "لطفا امتیاز خود با ستاره ها انتخاب کنید.", Snackbar.LENGTH_SHORT).show();
                    return;
                }

                TheInterface.NewShopCommentSend(ReplyToId, UserRate, UserComment);

            }
        });
    }

}
