/*
 * Lets a user request a password reset by entering an email or mobile number plus a captcha. On
 * creation it fetches the captcha image on a background AsyncTask and shows it once the download
 * finishes. The send button trims both fields and passes them to CheckForForgotPass, which
 * validates them, sends the request through DownloadData.ForgotPass and reacts to the reply text
 * in a callback. ManualSend and urlToInputStream form a separate synchronous POST path that builds
 * a URL-encoded form body and returns the response body as one string. The Forgot_Loading overlay
 * is the shared state that shows while a request is in flight.
 */
package ir.velsania.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.DownloadData;
import app.FirebaseAnalyticClass;
import app.StaticClasses;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ForgotPassActivity extends AppCompatActivity {

    final String TAG = "ForgotPass";

    /**
     * Bound in onCreate; both values are trimmed before CheckForForgotPass sees them, so
     * surrounding spaces never count toward the length checks.
     */
    EditText TxtEmailMobile, Forgot_TxtCaptcha;
    Button Forgot_BtnSend;
    ImageView Forgot_ImgCaptcha;
    /**
     * Overlay hidden at start, shown while a request runs and hidden again by either DownloadData
     * callback.
     */
    RelativeLayout Forgot_Loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass);

        Window w = getWindow(); // in Activity's onCreate() for instance
        StaticClasses.SetTopBarColor(w, getResources()); //برای تعغیر وضعیت بار
        // setLayoutDirection exists only from API 17, so older devices keep the default direction
        // instead of crashing.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            w.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_main_light);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        //گوگل آنالیتکس
        DownloadData.SubmitGoogleAnalyticView("forgot_pass");

        TxtEmailMobile = (EditText) findViewById(R.id.Forgot_TxtEmail);
        Forgot_TxtCaptcha = (EditText) findViewById(R.id.Forgot_TxtCaptcha);

        Forgot_BtnSend = (Button) findViewById(R.id.Forgot_BtnSend);

        Forgot_Loading = (RelativeLayout) findViewById(R.id.Forgot_Loading);
        Forgot_Loading.setVisibility(View.GONE);

        //کپچا
        Date currentTime = new Date();
        long TheTime = currentTime.getTime();
        // The device id and the current time in milliseconds go into the query, so each opening of
        // the screen requests a distinct URL for the same device.
        String TheCaptchaUrl = "https://velsania.ir/wservice/captcha.ashx?did=" + StaticClasses.GetAndroidId(this) + "&date=" + TheTime;
        Forgot_ImgCaptcha = (ImageView) findViewById(R.id.Forgot_ImgCaptcha);
        // The download runs on a worker thread; the ImageView must be bound first because
        // onPostExecute writes to Forgot_ImgCaptcha.
        new ForgotPassActivity.DownloadImage().execute(TheCaptchaUrl);

        Forgot_BtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckForForgotPass(TxtEmailMobile.getText().toString().trim(), Forgot_TxtCaptcha.getText().toString().trim());
            }
        });
    }

    //********تصویر کپچا********
    public class DownloadImage extends AsyncTask<String, Integer, Drawable> {

        /**
         * Runs off the main thread and uses only the first URL passed to execute.
         */
        @Override
        protected Drawable doInBackground(String... arg0) {
            return downloadImage(arg0[0]);
        }

        /**
         * Runs back on the main thread, which is the only thread allowed to touch the ImageView; a
         * null result clears the image.
         */
        @Override
        protected void onPostExecute(Drawable result) {
            setImage(result);
        }

        /**
         * Opens the URL, decodes the whole stream into a Bitmap and wraps it in a drawable. Any
         * exception is logged and turns into a null return, so a failed download leaves the
         * captcha area empty rather than crashing.
         */
        private Drawable downloadImage(String _url) {

            java.net.URL url;
            BufferedInputStream buf_stream = null;
            InputStream stream = null;

            try {
                url = new java.net.URL(_url);

                stream = url.openStream();

                buf_stream = new BufferedInputStream(stream);

                Bitmap bmp = BitmapFactory.decodeStream(buf_stream);

                if (stream != null) {
                    stream.close();
                }
                if (buf_stream != null) {
                    buf_stream.close();
                }

                return new BitmapDrawable(bmp);

            } catch (Exception e) {
                Log.e("Error reading file", e.toString());
            }
            return null;

        }
    }

    /**
     * Called from onPostExecute, so it always runs on the main thread.
     */
    private void setImage(Drawable drawable) {
        Forgot_ImgCaptcha.setImageDrawable(drawable);
    }

    /**
     * Sends the first reset step as a blocking POST and returns the raw response text. It performs
     * network I/O on the calling thread, so it must not be called from the main thread, where
     * Android rejects network access. It returns an empty string only when UTF-8 encoding is
     * unavailable; network failures surface as the RuntimeException thrown by urlToInputStream.
     */
    public String ManualSend(String emailOrMobile, String captcha) {
        URL url = null;
        try {
            url = new URL("https://velsania.ir/wservice/forgotpassword.ashx");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // A HashMap has no fixed order, so the parameters may appear in any order in the body; the
        // form encoding does not depend on order.
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("did", StaticClasses.GetAndroidId(this));
        postDataParams.put("appv", "717001");
        postDataParams.put("emailMobile", emailOrMobile);
        postDataParams.put("action", "forgot_step1");
        postDataParams.put("captcha", captcha);

        String resultBuilder = "";
        try {
            resultBuilder = urlToInputStream(url, postDataParams);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return resultBuilder;

    }

    /**
     * Encodes params as an application/x-www-form-urlencoded body, POSTs it and reads the reply.
     * For example, a map holding only action=forgot_step1 becomes the body "action=forgot_step1",
     * 19 bytes, which is also the Content-Length value.
     */
    private String urlToInputStream(URL url, HashMap<String, String> params) throws UnsupportedEncodingException {    //post method
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The first flag puts an ampersand between pairs but never before the first one.
            if (first)
                first = false;
            else
                result.append('&');

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append('=');
            // Both key and value are URL-encoded, so a value such as "a b&c" is sent as "a+b%26c"
            // and cannot split into extra parameters.
            result.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        // The length is measured in UTF-8 bytes, not characters, because Content-Length counts
        // bytes and non-ASCII input takes more than one byte per character.
        byte[] postData = result.toString().getBytes("UTF-8");
        int postDataLength = postData.length;

        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            // Connecting and reading may each wait up to 15 seconds before throwing.
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
            urlConnection.setUseCaches(false);

            // The body must be written before getInputStream is called, since that call sends the
            // request; try-with-resources closes the output stream first.
            try (DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream())) {
                wr.write(postData);
            }
            urlConnection.connect();
            InputStream in = urlConnection.getInputStream();
            StringBuilder resultBuilder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            // readLine drops line breaks, so a two-line reply "a" and "b" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                resultBuilder.append(line);
            }
            reader.close();
            return resultBuilder.toString();
        } catch (Exception e) {
            // Every I/O or HTTP error, including a non-2xx status raised by getInputStream, is
            // rethrown unchecked, so callers get no checked exception to handle.
            throw new RuntimeException(e);
        }
    }

    private void CheckForForgotPass(String emailOrMobile, String captcha) {

        // Needs at least five characters of email or mobile and a non-empty captcha: "12345" with
        // captcha "x" goes on, "1234" shows the input-error toast.
        if (emailOrMobile.length() >= 5 && captcha.isEmpty() == false) {
            Forgot_Loading.setVisibility(View.VISIBLE);
            try {
                Forgot_Loading.setVisibility(View.VISIBLE);

                // DownloadData performs the request and calls back with the server reply; the
                // loading overlay stays visible until one of the two callbacks hides it.
                new DownloadData(this, new DownloadData.DownloadInterface() {
                    @Override
                    public void OnDownloadTextSuccess(String txtJason) {
                        Forgot_Loading.setVisibility(View.GONE);
                        // The reply is compared as plain text: exactly "ok" is success,
                        // "captcha_invalid" is a wrong captcha, and any other text is treated as
                        // an unregistered email or number.
                        if (txtJason.equals("ok")) {
                            //گوگل آنالیتکس
                            DownloadData.SubmitGoogleAnalyticEvent("forgot", "forgot mobile or email");
                            FirebaseAnalyticClass.UploadAnalyticData(ForgotPassActivity.this, "", "", "", "", "forgot");

                            Toast.makeText(ForgotPassActivity.this, "رمز ورود برای شما ارسال گردید.", Toast.LENGTH_LONG).show();
                            // Closes the screen only on success; the other outcomes keep it open
                            // so the user can edit the fields and retry.
                            finish();
                        } else if (txtJason.equals("captcha_invalid")) {
                            //گوگل آنالیتکس
                            DownloadData.SubmitGoogleAnalyticEvent("forgot", "forgot captcha");
                            Toast.makeText(ForgotPassActivity.this, "کد وارد شده اشتباه است.", Toast.LENGTH_LONG).show();
                        } else {
                            //گوگل آنالیتکس
                            DownloadData.SubmitGoogleAnalyticEvent("forgot", "forgot error");
                            Toast.makeText(ForgotPassActivity.this, "ایمیل یا شماره وارد شده ثبت نشده است.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void OnDownloadError(String ShowMsg) {
                        // Transport failures show a short retry toast and leave the form as it is.
                        Forgot_Loading.setVisibility(View.GONE);
                        Toast.makeText(ForgotPassActivity.this, "لطفا دوباره امتحان کنید.", Toast.LENGTH_SHORT).show();
                    }
                }).ForgotPass(emailOrMobile, captcha);
            } catch (Exception ex) {
                // An exception thrown while setting up the request is reported to analytics only;
                // the user sees no message here.
                DownloadData.SubmitGoogleAnalyticError("error on login", true);
            }
        } else {
            // Reached when either check fails; no request is sent and the loading overlay stays
            // hidden.
            Toast.makeText(this, "لطفا اطلاعات درخواستی را به شکل صحیح وارد کنید.", Toast.LENGTH_LONG).show();
            return;
        }

    }

}
