// Stand-in for the Metrix analytics SDK (ir.metrix, not served by the registry): events are only logged.
package ir.metrix;

import android.util.Log;

import java.util.Map;
import java.util.UUID;

public final class Metrix {
    private static final String SessionId = UUID.randomUUID().toString();

    public static void newEvent(String slug, Map<String, String> attributes) {
        Log.i("Metrix", "event " + slug + " " + attributes);
    }

    /** One id for the life of the process. */
    public static String getSessionId() {
        return SessionId;
    }
}
