/*
 * Displays one image full screen in a zoomable PhotoView, loaded with Glide from the "URL" intent
 * extra.
 */
package ir.velsania.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

public class ZoomImageActivity extends AppCompatActivity {
//----------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_image);

        PhotoView photoView = findViewById(R.id.fullscreen_content);
        Intent intent=getIntent();
        String imgurl=intent.getStringExtra("URL");
        // Passing the activity to Glide.with ties the load to this activity's lifecycle.
        Glide.with(ZoomImageActivity.this).load(imgurl).into(photoView);
    }
//----------------------------------------------------------------------------
//----------------------------------------------------------------------------
}
