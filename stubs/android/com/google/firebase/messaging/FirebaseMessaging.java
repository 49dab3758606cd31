// Stand-in for Firebase Cloud Messaging (needs Google Play services, which no machine here has): getToken hands out a random token kept per app instance (saved across launches) so the app's own push registration runs; subscribeToTopic records the topic.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {
    private final SharedPreferences Prefs;
    private final String Key;
    private final Set<String> Topics = new LinkedHashSet<>();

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

    public synchronized Task<Void> subscribeToTopic(String topic) {
        Topics.add(topic);
        return Tasks.forResult(null);
    }
}
