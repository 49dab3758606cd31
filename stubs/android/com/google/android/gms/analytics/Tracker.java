// Stand-in for Google Analytics' Tracker (play-services-analytics, not served by the registry): hits are only logged.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<>();

    public Tracker() {
    }

    public void setAppId(String id) {
        fields.put("appId", id);
    }

    public void setAppName(String name) {
        fields.put("appName", name);
    }

    public void setAppVersion(String version) {
        fields.put("appVersion", version);
    }

    public void setScreenName(String name) {
        fields.put("screenName", name);
    }

    /** Logs the hit together with the tracker's fields. */
    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(fields);
        all.putAll(hit);
        Log.i("Analytics", all.toString());
    }
}
