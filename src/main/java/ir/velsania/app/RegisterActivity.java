/*
 * Drives a four-step sign-up screen. The user picks mobile or email, submits that address to get a
 * confirmation code, submits the code, then enters a full name and password, after which the
 * account is registered and logged in automatically. A single currentStep counter selects the
 * visible panel through ActivateStep. Each network step advances that counter only when
 * DownloadData reports the literal reply "ok". Values gathered in earlier steps (emailmobile,
 * confirmcode, ismobile) are kept in fields and sent again in later requests, so the steps must
 * run in order. Any other reply text is shown to the user as a toast, while "error" and transport
 * failures show a fixed message.
 */
package ir.velsania.app;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.DownloadData;
import app.StaticClasses;

import com.google.gson.Gson;

import json.tbluser;

public class RegisterActivity extends AppCompatActivity {


    /**
     * Set to true when the launching intent carries a redirecttouserpanel extra; only the presence
     * of the key is checked, not its value.
     */
    boolean RedirectToUserPanel = false;

    ProgressDialog progressDialog;
    /**
     * Panel index from 1 to 4 shown by ActivateStep. It starts at 1 (method choice), is set to 2
     * by either card, and rises by one after each successful code request and code check.
     */
    private int currentStep = 1;
    /**
     * Email or mobile text captured, trimmed, when the code is requested, and reused for the code
     * check, the registration and the login.
     */
    private String emailmobile;

    LinearLayout _llstep1;
    RelativeLayout _llstep2;
    RelativeLayout _llstep3;
    RelativeLayout _llstep4;
    EditText Reg_TxtPassword;
    EditText Reg_TxtPassword2;
    EditText Reg_TxtFullName;
    CheckBox Reg_ChkShowPassword;
    Button Reg_BtnRegisterStep2;
    Button Reg_BtnRegisterStep3;
    Button Reg_BtnRegisterStep4;
    TextView Reg_TxtEmailMobile;
    TextView Reg_TxtConfirmCode;
    TextView Reg_TvEmailOrMobile;
    /**
     * Code exactly as typed in step 3, stored before the check request and sent again with the
     * registration.
     */
    private String confirmcode;
    /**
     * Selects the mobile or email path for every request; it defaults to mobile and is overwritten
     * by whichever card is tapped.
     */
    private boolean ismobile = true;
    CardView _cvregisterbymobile;
    CardView _cvregisterbyemail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);


        final Window window = getWindow();
        StaticClasses.SetTopBarColor(window, getResources());


        // Forces right-to-left layout on API 17 and above, where View layout direction exists;
        // older devices are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.back_main_light);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        DownloadData.SubmitGoogleAnalyticView("signup");

        if (this.getIntent().hasExtra("redirecttouserpanel"))
            RedirectToUserPanel = true;

        _llstep1 = (LinearLayout) findViewById(R.id.llstep1);
        _llstep2 = (RelativeLayout) findViewById(R.id.llstep2);
        _llstep3 = (RelativeLayout) findViewById(R.id.llstep3);
        _llstep4 = (RelativeLayout) findViewById(R.id.llstep4);


        Reg_TvEmailOrMobile = (TextView) findViewById(R.id.Reg_TvEmailOrMobile);

        Reg_BtnRegisterStep2 = (Button) findViewById(R.id.Reg_BtnRegisterStep2);
        Reg_BtnRegisterStep2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendConfirmCode();
            }
        });

        Reg_BtnRegisterStep3 = (Button) findViewById(R.id.Reg_BtnRegisterStep3);
        Reg_BtnRegisterStep3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckConfirmCode();
            }
        });

        Reg_BtnRegisterStep4 = (Button) findViewById(R.id.Reg_BtnRegisterStep4);
        Reg_BtnRegisterStep4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterUser();
            }
        });


        // Both cards jump straight to step 2 and adapt the prompt and hint of the shared address
        // field; only the email card also changes its input type, to email-address text.
        _cvregisterbymobile = (CardView) findViewById(R.id.cvregisterbymobile);
        _cvregisterbymobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentStep = 2;
                ismobile = true;

                Reg_TvEmailOrMobile.setText("لطفا شماره موبایل خود را وارد نمایید:");
                Reg_TxtEmailMobile.setHint("شماره موبایل");

                ActivateStep();
            }
        });

        _cvregisterbyemail = (CardView) findViewById(R.id.cvregisterbyemail);
        _cvregisterbyemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentStep = 2;
                ismobile = false;
                Reg_TvEmailOrMobile.setText("لطفا آدرس ایمیل خود را وارد نمایید:");
                Reg_TxtEmailMobile.setHint("آدرس ایمیل");
                Reg_TxtEmailMobile.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                ActivateStep();
            }
        });
        // Assigned after the card listeners are attached, which works because those listeners read
        // it only when clicked, and no click can happen before onCreate returns.
        Reg_TxtEmailMobile = (TextView) findViewById(R.id.Reg_TxtEmailMobile);
        Reg_TxtConfirmCode = (TextView) findViewById(R.id.Reg_TxtConfirmCode);


        Reg_TxtPassword = (EditText) findViewById(R.id.Reg_TxtPassword);
        Reg_TxtPassword2 = (EditText) findViewById(R.id.Reg_TxtPassword2);
        Reg_TxtFullName = (EditText) findViewById(R.id.Reg_TxtFullName);
        Reg_ChkShowPassword = (CheckBox) findViewById(R.id.Reg_ChkShowPassword);

        progressDialog = new ProgressDialog(RegisterActivity.this);
        progressDialog.setMessage("لطفا کمی صبر کنید");
        // Shared dialog for every request. Request handlers hide it so it can be shown again; only
        // the login success path dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);

        // Switches both password fields together between visible and masked text so they always
        // match.
        Reg_ChkShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Reg_TxtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Reg_TxtPassword2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    Reg_TxtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Reg_TxtPassword2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        setTitle("ثبت نام در ایمالز");

    }

    /**
     * Validates step 4 and, if every check passes, registers with the stored address, code and
     * mode. All checks run before returning, so each bad field shows its error at once.
     */
    void RegisterUser() {

        boolean Allow = true;

        int namelen = Reg_TxtFullName.getText().toString().length();
        // Example: "Ali" has length 3 and no space, so both checks fail, while "Ali Rezaei" passes
        // both. The two checks set the same message, so the second only overwrites it.
        if (namelen < 5) {
            Allow = false;
            Reg_TxtFullName.setError("نام و نام خانوادگی صحیح صحیح نمی باشد");
        }
        if (Reg_TxtFullName.getText().toString().contains(" ") == false) {
            Allow = false;
            Reg_TxtFullName.setError("نام و نام خانوادگی صحیح صحیح نمی باشد");
        }


        final String ThePassword;

        // The trimmed length must be 6 to 20 inclusive: "abc12" (5) and any 21-character value are
        // rejected, while "abc123" passes.
        ThePassword = Reg_TxtPassword.getText().toString().trim();
        if (ThePassword.length() < 6) {
            Allow = false;
            Reg_TxtPassword.setError("رمز عبور باید بیشتر از 6 کاراکتر باشد");
        }
        if (ThePassword.length() > 20) {
            Allow = false;
            Reg_TxtPassword.setError("رمز عبور باید کمتر از 20 کاراکتر باشد");
        }

        // The confirmation is trimmed too, so trailing spaces on either field do not cause a
        // mismatch.
        if (ThePassword.equals(Reg_TxtPassword2.getText().toString().trim()) == false) {
            Allow = false;
            Reg_TxtPassword.setError("رمز عبور و تکرار آن باید یکی باشد ");
            Reg_TxtPassword2.setError("رمز عبور و تکرار آن باید یکی باشد ");
        }

        if (Allow == false)
            return;

        // Left showing on an "ok" reply so that it spans the automatic login, whose handler closes
        // it.
        progressDialog.show();

        new DownloadData(this, new DownloadData.DownloadInterface() {
            @Override
            public void OnDownloadTextSuccess(String result) {

                if (result.equals("error")) {
                    progressDialog.hide();
                    Toast.makeText(RegisterActivity.this, "خطایی در ثبت نام شما رخ داده است.", Toast.LENGTH_LONG).show();
                    return;
                }


                if (result.equals("ok")) {
                    DownloadData.SubmitMetrixEvent("fkesg", "New User Registered - OK", 0L, null);
                    // Auto Login
                    String finalpass = StaticClasses.GenerateHash_SHA1(ThePassword);
                    DoLogin(emailmobile, finalpass);
                    return;
                }

                // Any other reply is treated as a server message and shown as is.
                progressDialog.hide();
                Toast.makeText(RegisterActivity.this, result, Toast.LENGTH_LONG).show();

            }

            @Override
            public void OnDownloadError(String result) {
                progressDialog.hide();
                Toast.makeText(RegisterActivity.this, "خطایی در ثبت نام شما رخ داده است.", Toast.LENGTH_LONG).show();
            }
        }
        ).RegisterEmailMobile(emailmobile, confirmcode, Reg_TxtFullName.getText().toString().trim(), ThePassword, ismobile);

    }

    /**
     * Logs in with the stored emailmobile and the given hash, then parses the JSON reply into
     * tbluser. A non-null user with a positive id counts as success: the user is saved and the
     * activity finishes, returning to the caller.
     */
    void DoLogin(String username, String passwordhash) {


        new DownloadData(this, new DownloadData.DownloadInterface() {

            @Override
            public void OnDownloadTextSuccess(String result) {
                // Dismissed before parsing so that the dialog is gone whether the login succeeds
                // or fails.
                progressDialog.dismiss();

                // Malformed JSON or a failure while saving lands in the catch and shows the same
                // login error as an id of 0.
                try {
                    Gson gson = new Gson();
                    tbluser userinfo = gson.fromJson(result, tbluser.class);
                    if (userinfo != null && userinfo.id > 0) {
                        // Save user data

                        StaticClasses.SaveUser(userinfo, RegisterActivity.this);

                        RegisterActivity.this.finish();


                    } else {
                        Toast.makeText(RegisterActivity.this, "خطایی در ورود رخ داده است.", Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception exp) {
                    Toast.makeText(RegisterActivity.this, "خطایی در ورود رخ داده است.", Toast.LENGTH_SHORT).show();
                }

            }


            @Override
            public void OnDownloadError(String result) {
                progressDialog.hide();
                Toast.makeText(RegisterActivity.this, "خطایی در ورود رخ داده است.", Toast.LENGTH_SHORT).show();
            }
        }

        ).LoginUser(emailmobile, passwordhash);

    }

    /**
     * Sends the typed code, untrimmed, with the mode and address from step 2. On "ok", currentStep
     * goes from 3 to 4, showing the name and password panel.
     */
    private void CheckConfirmCode() {
        confirmcode = Reg_TxtConfirmCode.getText().toString();

        progressDialog.show();
        new DownloadData(this, new DownloadData.DownloadInterface() {

            @Override
            public void OnDownloadTextSuccess(String result) {
                progressDialog.hide();
                if (result.equals("error")) {
                    Toast.makeText(RegisterActivity.this, "خطایی در پردازش اطلاعات رخ داده است.", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (result.equals("ok")) {

                    currentStep++;
                    ActivateStep();

                    Toast.makeText(RegisterActivity.this, "لطفا مشخصات خود را تکمیل کنید", Toast.LENGTH_SHORT).show();
                    return;
                }

                Toast.makeText(RegisterActivity.this, result, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnDownloadError(String result) {
                progressDialog.hide();
                Toast.makeText(RegisterActivity.this, "خطایی در پردازش اطلاعات رخ داده است.", Toast.LENGTH_SHORT).show();
            }
        }
        ).Register_ConfirmCode(confirmcode, ismobile, emailmobile);
    }

    /**
     * Captures the trimmed address from step 2 and requests a code for it. On "ok", currentStep
     * goes from 2 to 3. The stored address keeps this value even if the text is edited later,
     * until this method runs again.
     */
    private void SendConfirmCode() {

        emailmobile = Reg_TxtEmailMobile.getText().toString().trim();

        progressDialog.show();
        new DownloadData(this, new DownloadData.DownloadInterface() {
            @Override
            public void OnDownloadTextSuccess(String result) {
                progressDialog.hide();
                if (result.equals("ok")) {
                    currentStep++;
                    ActivateStep();

                    Toast.makeText(RegisterActivity.this, "لطفا کد دریافتی را وارد کنید", Toast.LENGTH_LONG).show();
                    return;
                }

                if (result.equals("error")) {
                    Toast.makeText(RegisterActivity.this, "خطایی در پردازش اطلاعات رخ داده است.", Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(RegisterActivity.this, result, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnDownloadError(String error) {
                progressDialog.hide();
                Toast.makeText(RegisterActivity.this, "خطایی در پردازش اطلاعات رخ داده است.", Toast.LENGTH_LONG).show();
            }
        }
        ).Register_SendConfirmCode(emailmobile, ismobile);
    }


    /**
     * Hides all four panels first so at most one is visible; a currentStep outside 1 to 4 would
     * leave none visible.
     */
    private void ActivateStep() {
        _llstep1.setVisibility(View.GONE);
        _llstep2.setVisibility(View.GONE);
        _llstep3.setVisibility(View.GONE);
        _llstep4.setVisibility(View.GONE);

        switch (currentStep) {
            case 1:
                _llstep1.setVisibility(View.VISIBLE);
                break;
            case 2:
                _llstep2.setVisibility(View.VISIBLE);
                break;
            case 3:
                _llstep3.setVisibility(View.VISIBLE);
                break;
            case 4:
                _llstep4.setVisibility(View.VISIBLE);
                break;
        }


    }


}
