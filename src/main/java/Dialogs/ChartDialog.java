/*
 * Shows a full-width dialog with a WebView that loads a chart page for one item ID and a progress
 * bar while the page loads. onCreate configures the WebView and starts the load. The inner
 * CustomWebClient shows or hides the progress bar from the page's start, finish and error
 * callbacks. Touching outside does not close the dialog; the red close icon does.
 */
package Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ir.velsania.app.R;

public class ChartDialog extends Dialog {
    public Activity Act;
    /**
     * Item whose chart is requested; it is appended as the id query parameter of the page URL.
     */
    long TheItemID;
    WebView Dialog_Chart_WebView;
    ProgressBar Dialog_Chart_Progress;

    public ChartDialog(Activity a, long item_id) {
        super(a);
        Act = a;
        TheItemID=item_id;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_chart);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setLayout(wlp.width, wlp.height);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        Dialog_Chart_Progress = findViewById(R.id.Dialog_Chart_Progress);
        Dialog_Chart_WebView = findViewById(R.id.Dialog_Chart_WebView);
        // JavaScript and DOM storage are turned on so the chart page's scripts can run.
        Dialog_Chart_WebView.getSettings().setJavaScriptEnabled(true);
        Dialog_Chart_WebView.getSettings().setDomStorageEnabled(true);
        Dialog_Chart_WebView.loadUrl("https://pricecompare.example/chartshow.aspx?id="+TheItemID);
        Dialog_Chart_WebView.setWebViewClient(new CustomWebClient());
        ImageView Dialog_Chart_ImgClose = findViewById(R.id.Dialog_Chart_ImgClose);
        Dialog_Chart_ImgClose.setColorFilter(Color.RED);
        Dialog_Chart_ImgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Keeps the dialog open on outside touches, leaving the close icon or the back key to
        // close it.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Drives Dialog_Chart_Progress from WebView events: it is shown when a page starts and hidden
     * when the page finishes or a load error is reported.
     */
    class CustomWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Defers to the base class, which returns false, so links open inside this WebView
            // rather than in another app.
            return super.shouldOverrideUrlLoading(view, request);
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Dialog_Chart_Progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Dialog_Chart_Progress.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Hides the bar on error as well, so a failed load does not leave it spinning.
            Dialog_Chart_Progress.setVisibility(View.GONE);
        }
    }
}
