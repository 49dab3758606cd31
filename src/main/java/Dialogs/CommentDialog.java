/*
 * Collects a text comment in a dialog titled by the caller and hands it, with a reply-to ID, to
 * NewComment_Interface. The constructor stores the title, reply ID and callback. onCreate shows
 * the title and wires the Cancel icon and the Send button. Send checks the trimmed text and either
 * shows a snackbar or calls the callback.
 */
package Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import ir.velsania.app.R;

public class CommentDialog extends Dialog {
    public interface NewComment_Interface{
        /**
         * ReplyTo is the ID given to the constructor, passed back unchanged.
         */
        void NewCommentSend(long ReplyTo, String text);
    }

    Activity Act;
    String TheTitle;
    /**
     * Comment being replied to, as given by the caller; forwarded as-is to NewCommentSend.
     */
    long RepTo;
    Button DialogPrdComment_BtnSend;
    EditText DialogPrdComment_TxtComment;
    NewComment_Interface TheInterface;
    public CommentDialog(Activity a, long reply_to, NewComment_Interface inter, String title){
        super(a);
        Act=a;
        TheInterface=inter;
        TheTitle=title;
        RepTo=reply_to;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_comment_prd);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setLayout(wlp.width, wlp.height);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        TextView DialogPrdCommentReport_TvTitle=findViewById(R.id.DialogPrdCommentReport_TvTitle);
        DialogPrdCommentReport_TvTitle.setText(TheTitle);

        ImageView DialogPrdCommentReport_BtnCancel=findViewById(R.id.DialogPrdCommentReport_BtnCancel);
        DialogPrdCommentReport_BtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        DialogPrdComment_TxtComment = findViewById(R.id.DialogPrdComment_TxtComment);
        DialogPrdComment_BtnSend = findViewById(R.id.DialogPrdComment_BtnSend);
        DialogPrdComment_BtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = DialogPrdComment_TxtComment.getText().toString().trim();
                Log.e("DialogCM", "new comment clicked");
                // Rejects text shorter than two characters after trimming. For example, " a "
                // trims to "a", which has length 1, so it only shows the snackbar.
                if (text.isEmpty() || text.length() < 2){
                    Snackbar.make(DialogPrdComment_TxtComment,"\u0644\u0637\u0641\u0627 \u062a\u0648\u0636\u06cc\u062d\u0627\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0646\u0648\u06cc\u0633\u06cc\u062f.",Snackbar.LENGTH_SHORT).show();
                } else {
                    Log.e("DialogCM", "new comment DialogCM ReplyId : "+RepTo);
                    // The dialog stays open after sending; the Cancel icon or the caller closes
                    // it.
                    TheInterface.NewCommentSend(RepTo, text);
                }
            }
        });

    }
}
