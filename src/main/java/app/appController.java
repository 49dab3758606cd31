package app;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import com.google.android.gms.analytics.Tracker;

/**
 * The Application (manifest android:name): one Volley queue and one analytics tracker for the
 * process. At start it loads the saved user and re-applies the saved night-mode choice.
 */
public class appController extends Application {
    private static appController mInstance;
    private RequestQueue mRequestQueue;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        StaticClasses.TheUser = StaticClasses.GetCurrentUser(this);
        SharedPreferences p = StaticClasses.Prefs(this);
        if (p.contains(StaticClasses.PREF_NIGHT)) {
            AppCompatDelegate.setDefaultNightMode(p.getBoolean(StaticClasses.PREF_NIGHT, false)
                    ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    public static synchronized appController getInstance() {
        return mInstance;
    }

    public synchronized <T> void addToRequestQueue(Request<T> req) {
        if (mRequestQueue == null) {
            // What Volley.newRequestQueue does, without its class, which also links the Apache
            // HTTP client that newer Android releases no longer carry.
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            mRequestQueue.start();
        }
        mRequestQueue.add(req);
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}
