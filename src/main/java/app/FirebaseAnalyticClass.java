package app;

import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * App events for Firebase Analytics. That SDK is not part of this build, so the events are only
 * written to the log, with the push tags the app last registered.
 */
public class FirebaseAnalyticClass {
    public static List<String> lsttag;

    public static void UploadAnalyticData(Context c, String ItemId, String ItemName, String Category, String ContentType, String EventName) {
        Log.i("FirebaseAnalytic", EventName + " id=" + ItemId + " name=" + ItemName + " category=" + Category
                + " type=" + ContentType + " tags=" + lsttag);
    }
}
