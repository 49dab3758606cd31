// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo:android-image-cropper), which the registry doesn't serve: the builder that starts the crop screen, and its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    /** The request code of the crop screen's result in the caller's onActivityResult. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String EXTRA_TITLE = "crop_title";
    static final String EXTRA_BUTTON = "crop_button";
    static final String EXTRA_ASPECT_X = "crop_aspect_x";
    static final String EXTRA_ASPECT_Y = "crop_aspect_y";
    static final String EXTRA_FIX_ASPECT = "crop_fix_aspect";

    private CropImage() {
    }

    /** Starts building a crop of a picture that the user picks from the gallery. */
    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** The result that CropImageActivity returned, or null when it returned none (cancelled). */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null || data.getData() == null) return null;
        return new ActivityResult(data.getData());
    }

    public static final class ActivityBuilder {
        private final Intent options = new Intent();

        ActivityBuilder() {
        }

        /** The crop screen here draws no guidelines. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setActivityTitle(CharSequence title) {
            options.putExtra(EXTRA_TITLE, title);
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            options.putExtra(EXTRA_ASPECT_X, aspectRatioX);
            options.putExtra(EXTRA_ASPECT_Y, aspectRatioY);
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            options.putExtra(EXTRA_BUTTON, title);
            return this;
        }

        /** The crop here is always a rectangle, the one shape the app asks for. */
        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            options.putExtra(EXTRA_FIX_ASPECT, fixAspectRatio);
            return this;
        }

        /** Opens CropImageActivity; its result comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE. */
        public void start(Activity activity) {
            Intent intent = new Intent(options).setClass(activity, CropImageActivity.class);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** The cropped picture, a JPEG file in the app's cache. */
        public Uri getUri() {
            return uri;
        }
    }
}
