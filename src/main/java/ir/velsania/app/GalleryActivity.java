/*
 * Shows a product's images in a swipeable pager with zoom support and a circle page indicator. The
 * caller passes the images as a JSON array of strings in the ImageList extra, an optional product
 * name for the title and a starting index in ActiveId. With no image list the activity finishes at
 * once. ShowSlider connects the adapter, the indicator and a page listener that records the
 * current page.
 */
package ir.velsania.app;

import Sliders.SliderWithZoom;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.GalleryCustomViewPager;
import app.StaticClasses;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends AppCompatActivity {

    GalleryCustomViewPager Gallery_SliderPager;
    CirclePageIndicator Gallery_Indicator;

    /**
     * Index of the image to open first, read from the ActiveId extra and defaulting to 0.
     */
    int TheActiveId = 0;

    /**
     * Updated by the page listener in ShowSlider; SliderNum_Pages holds the image count.
     */
    int SliderCurrentPage = 0;
    int SliderNum_Pages = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        Window w = getWindow(); // in Activity's onCreate() for instance
        StaticClasses.SetTopBarColor(w, getResources()); //برای تعغیر وضعیت بار
        // setLayoutDirection exists only from API 17, so older devices keep the default direction.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            w.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        //نوار بالایی
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_main_light);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        //نام محصول
        String ThePrdName = getIntent().getStringExtra("ThePrdName");
        if (ThePrdName == null || ThePrdName.isEmpty()) {
            setTitle("تصاویر محصول");
        } else {
            setTitle("تصاویر محصول: " + ThePrdName);
        }

        TheActiveId = getIntent().getIntExtra("ActiveId", 0);

        String ImageList = getIntent().getStringExtra("ImageList");
        // Without images there is nothing to show, so the screen closes before any view is bound.
        if (ImageList == null || ImageList.isEmpty()) {
            finish();
            return;
        }

        Gallery_SliderPager = (GalleryCustomViewPager) findViewById(R.id.Gallery_ViewPager);
        Gallery_Indicator = (CirclePageIndicator) findViewById(R.id.Gallery_Indicator);


        // Gson reads a JSON string array into a list; for example ["a.jpg","b.jpg"] gives two
        // entries at indices 0 and 1.
        List<String> ImgList = new Gson().fromJson(ImageList, new TypeToken<ArrayList<String>>() {
        }.getType());

        if (TheActiveId > ImgList.size()) {
            TheActiveId = 0;
        }
        ShowSlider(ImgList);

    }

    void ShowSlider(List<String> ImageList) {

        if (ImageList == null) {
            return;
        }
        // The adapter must be set before setViewPager, because the indicator reads its page count
        // from the pager's adapter.
        Gallery_SliderPager.setAdapter(new SliderWithZoom(this, ImageList));
        Gallery_Indicator.setViewPager(Gallery_SliderPager);
        if (ImageList.size() == 1) { //اگر فقط یک اسلایدر داشته باشیم
            // Alpha 0 keeps the indicator in the layout but invisible, since a single dot gives no
            // position information.
            Gallery_Indicator.setAlpha(0);
        }
        final float density = getResources().getDisplayMetrics().density;
        // The radius is set in pixels, so 5 dp is scaled by density: at density 2.0 it becomes 10
        // pixels.
        Gallery_Indicator.setRadius(5 * density);
        SliderNum_Pages = ImageList.size();
        // Registered on the indicator because setViewPager makes the indicator the pager's page
        // listener; the indicator forwards page events to this listener.
        Gallery_Indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                SliderCurrentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Scrolls to the starting image with animation once the adapter and indicator are in
        // place.
        Gallery_SliderPager.setCurrentItem(TheActiveId, true);
    }
}
