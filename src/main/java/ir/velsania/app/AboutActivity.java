/*
 * Sets up the about screen. It applies the shared top-bar color and lays the window out right to
 * left where the platform allows it. The toolbar's back icon closes the activity. Finally it
 * records an analytics view named "about" and sets the title.
 */
package ir.velsania.app;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.DownloadData;
import app.StaticClasses;

/**
 * The about page that the side menu's "درباره ما" entry opens: a toolbar with back and the app's
 * about text (res/values/main.xml about_text).
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Window window = getWindow();
        StaticClasses.SetTopBarColor(window, getResources());
        // Setting the decor view's layout direction needs API 17; older devices keep their default
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_main_light);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        DownloadData.SubmitGoogleAnalyticView("about");
        setTitle(R.string.about_title);
    }
}
