/*
 * Pages a list of image paths as zoomable PhotoView pages. Each image is loaded by Glide from a
 * fixed host prefix after a thumbnail marker is dropped from the path. The stripping happens per
 * page, so the list keeps its original paths. The page View is the pager's key object, pages have
 * no click handling, and no state is saved.
 */
package Sliders;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.github.chrisbanes.photoview.PhotoView;

import ir.velsania.app.R;

import java.util.List;

public class SliderWithZoom extends PagerAdapter {

    private List<String> ImageUrls;

    // Context object
    private Context context;

    // Activity Inflater object
    private LayoutInflater inflater;

    public SliderWithZoom(Context context, List<String> imageUrls){

        // Get the context object
        this.context = context;

        // Get the image list
        this.ImageUrls = imageUrls;

        // Initialize Layout Inflater
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Leaves the list and inflater null; getCount returns 0, so no page is built.
     */
    public SliderWithZoom() {

    }


    // Returns the amount of images we have defined
    @Override
    public int getCount() {
        if(ImageUrls==null){
            return 0;
        }else
        return ImageUrls.size();
    }

    // Returns a new object instantiated for the current position
    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View myImageLayout = inflater.inflate(R.layout.pager_slider_zoom, view, false);
        PhotoView myImage = myImageLayout.findViewById(R.id.ThePhotoView);
        String url = ImageUrls.get(position);
        // Same rule as SliderMainAdapter: _thumb2 wins over _thumb1, and every occurrence of the
        // chosen marker is removed, so "x_thumb1.png" loads as "x.png".
        if (url.contains("_thumb2")) {
            url = url.replace("_thumb2", "");
        }
        else if (url.contains("_thumb1")) {
            url = url.replace("_thumb1", "");
        }
        // Every resolved path is logged at error level under the tag "Gallery", once per page
        // built.
        Log.e("Gallery", url);
        // Paths shorter than five characters, including the empty path, get the placeholder
        // instead of a request; for example "a.jp" has four characters and is not loaded.
        if (!url.equals("") && url.length() >= 5) {
            // Loading uses the adapter's stored context, not the container's context as
            // SliderMainAdapter does.
            Glide
                    .with(context)
                    .load("https://shop.example/" + url)
                    .thumbnail(0.5f)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(myImage);
        }else
            myImage.setImageResource(R.drawable.placeholder);

        // Adding at index 0 and returning the same View lets isViewFromObject and destroyItem
        // identify the page by that object.
        view.addView(myImageLayout, 0);
        return myImageLayout;
    }

    // Removes the page from the container for the given position
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {}

    @Override
    public Parcelable saveState() {
        return null;
    }
}
