// Stand-in for Firebase's FirebaseApp (firebase-common, not served by the registry): named app instances in this process, each with its own FirebaseMessaging.
package com.google.firebase;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {
    private static final Map<String, FirebaseApp> Apps = new HashMap<>();
    private final FirebaseMessaging Messaging;

    private FirebaseApp(Context context, String name) {
        Messaging = new FirebaseMessaging(context.getApplicationContext(), name);
    }

    /** Makes the app instance called name; a name already made in this process is an error. */
    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        if (Apps.containsKey(name)) throw new IllegalStateException("FirebaseApp " + name + " already exists");
        FirebaseApp app = new FirebaseApp(context, name);
        Apps.put(name, app);
        return app;
    }

    public static synchronized FirebaseApp getInstance(String name) {
        FirebaseApp app = Apps.get(name);
        if (app == null) throw new IllegalStateException("FirebaseApp " + name + " does not exist");
        return app;
    }

    /** The app's component of the given type (only FirebaseMessaging here), or null. */
    public <T> T get(Class<T> type) {
        return type.isInstance(Messaging) ? type.cast(Messaging) : null;
    }
}
