/*
 * Signs a user in with email and password, or through a web Google sign-in that returns to this
 * activity with a user JSON in its data URI. Both routes end in CheckForLogin, which checks
 * lengths, shows the loading overlay and sends the hashed password through DownloadData.LoginUser.
 * On success it saves the user, reports analytics, sends the notification token with
 * UpdatePushStatus, optionally starts MainActivity and closes this screen. Registration is started
 * for result with request code 100, and onActivityResult closes this screen once a user with a
 * non-zero id is stored.
 */
package ir.velsania.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.DownloadData;
import app.FirebaseAnalyticClass;
import app.StaticClasses;

import com.google.gson.Gson;

import json.tbluser;

public class LoginActivity extends AppCompatActivity {

    final String TAG = "GoogleLogin";

    EditText Login_TxtEmail, Login_TxtPassword;
    CheckBox Login_ChkShowPass;
    CardView Login_CvRegister, Login_CvGoogleLogin;
    Button Login_BtnLogin;
    RelativeLayout Login_Loading;
    ImageView Login_ImgEmail, Login_ImgPassword;

    /**
     * Set by the redirecttouserpanel extra or by a Google sign-in return; when true, a successful
     * login starts MainActivity before this screen finishes.
     */
    boolean RedirectToUserPanel = false;


    //************اجرا شونده بعد از بازگشت به برنامه************
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used when opening RegisterActivity; a stored user with a
        // non-zero id after registration means the user is signed in, so this screen is no longer
        // needed.
        if (requestCode == 100) {
            if (StaticClasses.TheUser != null && StaticClasses.TheUser.id != 0) {
                finish();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Window w = getWindow(); // in Activity's onCreate() for instance
        StaticClasses.SetTopBarColor(w, getResources()); //برای تعغیر وضعیت بار
        // setLayoutDirection exists only from API 17, so older devices keep the default direction.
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

        //********اگر از پنل کاربری فراخوانی شده ********
        if (getIntent().hasExtra("redirecttouserpanel")) {
            RedirectToUserPanel = true;
        }

        //گوگل آنالیتکس
        DownloadData.SubmitGoogleAnalyticView("loginpage");

        Login_TxtEmail = (EditText) findViewById(R.id.Login_TxtEmail);
        Login_TxtPassword = (EditText) findViewById(R.id.Login_TxtPassword);
        Login_ChkShowPass = (CheckBox) findViewById(R.id.Login_ChkShowPass);
        Login_CvRegister = (CardView) findViewById(R.id.Login_CvRegister);
        Login_BtnLogin = (Button) findViewById(R.id.Login_BtnLogin);
        Login_CvGoogleLogin = (CardView) findViewById(R.id.Login_CvGoogleLogin);

        Login_ImgEmail = (ImageView) findViewById(R.id.Login_ImgEmail);
        Login_ImgPassword = (ImageView) findViewById(R.id.Login_ImgPassword);

        Login_ImgPassword.setColorFilter(getResources().getColor(R.color.colorPrimary));
        Login_ImgEmail.setColorFilter(getResources().getColor(R.color.colorPrimary));

        Login_Loading = (RelativeLayout) findViewById(R.id.Login_Loading);
        Login_Loading.setVisibility(View.GONE);

        // Runs after the views and loading overlay are bound, because it may call CheckForLogin at
        // once, which uses Login_Loading.
        CheckForGoogleAuth();


        Login_ChkShowPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Switching the input type between visible-password and password variations
                    // shows or masks the typed characters without clearing them.
                    Login_TxtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    Login_TxtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        Login_CvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("redirecttouserpanel", true);
                // Started for result so onActivityResult can close this screen once registration
                // has signed the user in.
                startActivityForResult(intent, 100);
            }
        });

        TextView Login_TxtForgotPass = (TextView) findViewById(R.id.Login_TxtForgotPass);
        Login_TxtForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgotPassActivity.class);
                startActivity(intent);
            }
        });
        Login_BtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckForLogin(Login_TxtEmail.getText().toString().trim(), Login_TxtPassword.getText().toString().trim());
            }
        });

        Login_CvGoogleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the web sign-in page in a custom tab; the login itself is completed only
                // when this activity is started with a data URI carrying a user parameter.
                StaticClasses.OpenCustomTab(LoginActivity.this, "https://velsania.ir/googleauth.aspx?fromapp=1", "", true);
            }
        });

    }

    //*****بازگشت کاربر از گوگل اتنتیکس******
    private void CheckForGoogleAuth() {
        Log.e(TAG, "CheckForGoogleAuth started");
        Intent intent = getIntent();
        Uri data = intent.getData();
        // Acts only when the launch intent has a data URI with a user query parameter; any other
        // launch logs and does nothing.
        if (data != null && data.getQueryParameter("user") != null) {
            String UserTxt = data.getQueryParameter("user");

            Gson gson = new Gson();
            // The parameter is read as a JSON tbluser, and its email and pass fields are passed to
            // CheckForLogin as if the user had typed them.
            tbluser TmpUser = gson.fromJson(UserTxt, tbluser.class);

            getIntent().setFlags(getIntent().FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            RedirectToUserPanel = true; //برای انتقال به پنل بعد از ورود موفق
            CheckForLogin(TmpUser.email, TmpUser.pass);
        } else {
            Log.e(TAG, "CheckForGoogleAuth is null");
        }
    }

    private void CheckForLogin(String email, String password) {
        Log.e(TAG, "Check For Login Start");

        if (email.length() < 5 || password.length() < 5) { //بررسی نامطلوب بودن اطلاعات
            Toast.makeText(LoginActivity.this, "اطلاعات وارد شده صحیح نمی باشد. در صورتی که عضو ایمالز نیستید از قسمت ثبت نام، حساب خود را فعال کنید", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            //نمایش لودینگ
            Login_Loading.setVisibility(View.VISIBLE);

            DownloadData downloadData = new DownloadData(this, new DownloadData.DownloadInterface() {
                @Override
                public void OnDownloadTextSuccess(String txtJason) {
                    Login_Loading.setVisibility(View.GONE);

                    Gson gson = new Gson();
                    // The reply is parsed as a tbluser; an id above zero marks success, and any
                    // other id is treated as invalid or inactive credentials.
                    final tbluser TmpUser = gson.fromJson(txtJason, tbluser.class);

                    if (TmpUser.id > 0) { //در صورت ورود موفق
                        Log.e(TAG, "Check For Login Success 1");
                        // The user is saved before the follow-up calls, which read the user
                        // through TmpUser.
                        StaticClasses.SaveUser(TmpUser, LoginActivity.this);

                        //*******ارسال رویداد ورود کاربر به گوگل آنالیتیکس********
                        DownloadData.SubmitGoogleAnalyticEvent("login", "user loged : " + TmpUser.fullname + " id:" + TmpUser.id);
                        // After the analytics events, a second DownloadData request sends the
                        // stored notification token; its reply is handed to OpenByParam, and a
                        // failure is reported only when a token existed.
                        FirebaseAnalyticClass.UploadAnalyticData(LoginActivity.this, "", "", "", "", "login");
                        //متریکس
                        DownloadData.SubmitMetrixEvent("jxcma", "Login Success", TmpUser.id, null);

                        //ارسال توکن نوتیفکیشن و اتصال کاربر در صورت وجود
                        new DownloadData(LoginActivity.this, new DownloadData.DownloadInterface() {
                            @Override
                            public void OnDownloadTextSuccess(String txtJason) {
                                StaticClasses.OpenByParam(LoginActivity.this, txtJason);
                                //ارسال رویداد ارسال توکن ایمالز به ایمالز به متریکس
                                DownloadData.SubmitMetrixEvent("svksa", "Sent to Velsania When Login - OK", TmpUser.id, null);
                            }

                            @Override
                            public void OnDownloadError(String ShowMsg) {
                                if (StaticClasses.TheVelsaniaNotificationToken != null && !StaticClasses.TheVelsaniaNotificationToken.isEmpty()) {
                                    //ارسال رویداد خطا در ارسال توکن ایمالز به ایمالز به متریکس
                                    DownloadData.SubmitMetrixEvent("svksa", "Error In Sending to Velsania When Login", TmpUser.id, null);
                                }
                            }
                        }).UpdatePushStatus(StaticClasses.TheVelsaniaNotificationToken, "", true);

                        // MainActivity is started before finish so the user lands on it instead of
                        // the screen that opened this one.
                        if (RedirectToUserPanel) { //در صورت فراخوانی از پنل کاربری

                            //شروع کردن مجدد برای شروع از صفحه پنل کاربری مستقیم
                            Intent newActivity = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(newActivity);

                        }
                        // Runs on every successful login, with or without redirection.
                        finish(); //بستن صفحه ورود


                        Log.e(TAG, "Check For Login Success 2");
                    } else {
                        // Failed logins keep the screen open so the user can correct the fields.
                        DownloadData.SubmitMetrixEvent("jxcma", "UserIsNotActive", TmpUser.id, null);
                        Toast.makeText(LoginActivity.this, "اطلاعات وارد شده صحیح نمی باشد در صورتی که عضو ایمالز نیستید از قسمت ثبت نام ،حساب خود را فعال کنید", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void OnDownloadError(String ShowMsg) {
                    // A transport error only hides the overlay; no message is shown.
                    Login_Loading.setVisibility(View.GONE);
                }
            });

            //ارسال درخواست برای ورود
            if (StaticClasses.GenerateHash_SHA1(password).isEmpty()) {
                // Reached when hashing yields an empty string; the error is reported and no
                // request is sent.
                DownloadData.SubmitGoogleAnalyticError("error on login hash", true);
                return;
            }

            // The server receives the GenerateHash_SHA1 result in place of the typed password.
            downloadData.LoginUser(email, StaticClasses.GenerateHash_SHA1(password));
        } catch (Exception ex) {
            //گوگل آنالیتکس
            DownloadData.SubmitGoogleAnalyticError("error on login", true);
        }

    }
}
