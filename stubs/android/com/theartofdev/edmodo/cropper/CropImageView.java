// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo:android-image-cropper), which the registry doesn't serve: the options the app names.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    /** When the crop window's guidelines show. */
    public enum Guidelines {
        ON
    }

    /** The shape of the crop window. */
    public enum CropShape {
        RECTANGLE
    }
}
