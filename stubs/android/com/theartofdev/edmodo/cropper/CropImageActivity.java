// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo:android-image-cropper), which the registry doesn't serve: the crop screen.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Asks the gallery for a picture (ACTION_GET_CONTENT), shows it cut to the asked aspect ratio
 * (the largest centred window of that ratio when the ratio is fixed, the whole picture otherwise)
 * and, on the crop button, writes the cut picture to a JPEG in the cache and returns its file Uri
 * as the result's data. Back, or no picture, returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {
    static final int PICK_REQUEST = 1;
    static final String STATE_SOURCE = "crop_source";

    private Uri source;
    private Bitmap cropped;
    private ImageView preview;
    private Button crop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent options = getIntent();
        CharSequence title = options.getCharSequenceExtra(CropImage.EXTRA_TITLE);
        CharSequence button = options.getCharSequenceExtra(CropImage.EXTRA_BUTTON);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView heading = new TextView(this);
        heading.setText(title == null ? "" : title);
        heading.setTextSize(18);
        heading.setPadding(24, 24, 24, 24);
        preview = new ImageView(this);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        crop = new Button(this);
        crop.setText(button == null ? "Crop" : button);
        crop.setEnabled(false);
        crop.setOnClickListener(v -> Finish());
        root.addView(heading, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(crop, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        if (savedInstanceState != null && savedInstanceState.getParcelable(STATE_SOURCE) != null) {
            Show(savedInstanceState.getParcelable(STATE_SOURCE));
        } else if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(pick, PICK_REQUEST);
            } catch (ActivityNotFoundException e) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_SOURCE, source);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_REQUEST) return;
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Show(data.getData());
    }

    /** Decodes the picked picture and cuts it as the options ask. */
    private void Show(Uri uri) {
        source = uri;
        Bitmap picture;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            picture = BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            picture = null;
        }
        if (picture == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent options = getIntent();
        int w = picture.getWidth(), h = picture.getHeight();
        int ax = options.getIntExtra(CropImage.EXTRA_ASPECT_X, 0), ay = options.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
        if (options.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT, false) && ax > 0 && ay > 0) {
            // The largest window of ratio ax:ay that fits, in the middle of the picture.
            if ((long) w * ay > (long) h * ax) {
                int cw = (int) ((long) h * ax / ay);
                cropped = Bitmap.createBitmap(picture, (w - cw) / 2, 0, cw, h);
            } else {
                int ch = (int) ((long) w * ay / ax);
                cropped = Bitmap.createBitmap(picture, 0, (h - ch) / 2, w, ch);
            }
        } else {
            cropped = picture;
        }
        preview.setImageBitmap(cropped);
        crop.setEnabled(true);
    }

    /** Writes the cut picture to the cache and hands its Uri back. */
    private void Finish() {
        try {
            File out = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (FileOutputStream stream = new FileOutputStream(out)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
