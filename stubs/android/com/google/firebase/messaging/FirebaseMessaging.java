// Stand-in for Firebase Cloud Messaging (needs Google Play services, which no machine here has): getToken hands out a random token kept per app instance (saved across launches) so the app's own push registration runs; subscribeToTopic only succeeds.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private final SharedPreferences Prefs;
    private final String Key;

    public FirebaseMessaging(Context context, String appName) {
        Prefs = context.getSharedPreferences("firebase_messaging_stand_in", Context.MODE_PRIVATE);
        Key = "token_" + appName;
    }

    public synchronized Task<String> getToken() {
        String token = Prefs.getString(Key, "");
        if (token.isEmpty()) {
            token = "local-" + UUID.randomUUID();
            Prefs.edit().putString(Key, token).apply();
        }
        return Tasks.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        return Tasks.forResult(null);
    }
}
