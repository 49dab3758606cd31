// Stand-in for Google Analytics' HitBuilders (play-services-analytics, not served by the registry): each builder collects the hit's fields into a map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds each hit as a map under plain keys like hitType and category, unlike the library, whose
 * builders use "&"-prefixed parameter keys like &t and &ec.
 */
public class HitBuilders {
    public static class ExceptionBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public ExceptionBuilder() {
            hit.put("hitType", "exception");
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            hit.put("fatal", "" + fatal);
            return this;
        }

        public ExceptionBuilder setDescription(String description) {
            hit.put("description", description);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("hitType", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder() {
            hit.put("hitType", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
