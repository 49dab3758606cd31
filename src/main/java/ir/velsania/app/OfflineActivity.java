/*
 * Shows an offline screen that waits for the user to retry the connection. When a non-empty url
 * extra was passed, a successful retry returns that url as the result; otherwise it starts
 * MainActivity without animation. In both cases it finishes itself, and a second button opens the
 * Wi-Fi settings.
 */
package ir.velsania.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.StaticClasses;

public class OfflineActivity extends AppCompatActivity {

    /**
     * Stays empty when no url extra arrived, which selects the MainActivity path on retry.
     */
    private String Url = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);
        Window window = getWindow();
        StaticClasses.SetTopBarColor(window, getResources());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        String extraUrl = getIntent().getStringExtra("url");
        if (extraUrl!=null && !extraUrl.equals("")){
            this.Url = extraUrl;
        }
        Button BtnRecheck = (Button)findViewById(R.id.BtnRecheck);
        BtnRecheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While still offline the screen stays open and only a toast is shown.
                if(app.ConnectivityReceiver.isConnected()){
                    if (Url != null && !Url.equals("")) {
                        Intent i = new Intent();
                        i.putExtra("url", Url);
                        // The url reaches only a caller that started this screen for a result.
                        setResult(Activity.RESULT_OK, i);
                        finish();
                    } else {
                        Intent i = new Intent(OfflineActivity.this, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(i);
                        finish();
                    }

                } else {
                    Toast.makeText(OfflineActivity.this, "هنوز به اینترنت متصل نیستید.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView BtnCheckSetting = (TextView)findViewById(R.id.BtnCheckSetting);
        BtnCheckSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings; the user comes back here and taps retry.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }
}
