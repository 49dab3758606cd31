// Stand-in for Firebase's FirebaseOptions (firebase-common, not served by the registry): holds the settings an app instance is made with.
package com.google.firebase;

public final class FirebaseOptions {
    final String ProjectId, ApplicationId, ApiKey, StorageBucket;

    FirebaseOptions(Builder b) {
        ProjectId = b.ProjectId;
        ApplicationId = b.ApplicationId;
        ApiKey = b.ApiKey;
        StorageBucket = b.StorageBucket;
    }

    public static final class Builder {
        String ProjectId, ApplicationId, ApiKey, StorageBucket;

        public Builder setProjectId(String id) {
            ProjectId = id;
            return this;
        }

        public Builder setApplicationId(String id) {
            ApplicationId = id;
            return this;
        }

        public Builder setApiKey(String key) {
            ApiKey = key;
            return this;
        }

        public Builder setStorageBucket(String bucket) {
            StorageBucket = bucket;
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(this);
        }
    }
}
