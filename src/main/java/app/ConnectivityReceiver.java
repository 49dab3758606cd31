package app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityReceiver {
    /** True when the device has a network connection (or is making one). */
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) appController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }
}
