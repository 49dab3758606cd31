// Stand-in for Firebase's FirebaseOptions (firebase-common, not served by the registry): the settings an app instance is made with, which no server here needs, so they are not kept.
package com.google.firebase;

public final class FirebaseOptions {
    public static final class Builder {
        public Builder setProjectId(String id) {
            return this;
        }

        public Builder setApplicationId(String id) {
            return this;
        }

        public Builder setApiKey(String key) {
            return this;
        }

        public Builder setStorageBucket(String bucket) {
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions();
        }
    }
}
