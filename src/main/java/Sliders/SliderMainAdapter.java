/*
 * Pages ads through a ViewPager, loading each image with Glide from a fixed host prefix plus the
 * item's imgurl. Taps report the page position and the ad's link to a SliderClicked callback. One
 * constructor takes tblads directly. Another wraps plain path strings in tblads holding only
 * imgurl, with any thumbnail marker removed, and sets fromString, which switches pages to centered
 * scaling on a white background. The returned page View is the key object for the pager, and no
 * page state is kept between instances.
 */
package Sliders;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import ir.velsania.app.R;

import java.util.ArrayList;
import java.util.List;

import json.tblads;

public class SliderMainAdapter extends PagerAdapter {
    private List<tblads> AdsList;

    // Context object
    private Context context;

    // Activity Inflater object
    private LayoutInflater inflater;
    private SliderClicked inter;
    boolean fromString = false;

    public SliderMainAdapter(Context context, List<tblads> adsList, SliderClicked inter, boolean fromString) {

        // Get the context object
        this.context = context;

        // Get the ads list
        this.AdsList = adsList;
        this.inter = inter;
        // Initialize Layout Inflater
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Leaves the list, context and inflater null; getCount then returns 0, so the pager never asks
     * for a page.
     */
    public SliderMainAdapter() {
    }

    public SliderMainAdapter(Context context, List<String> imageUrls, SliderClicked inter) {
        this.context = context;
        this.fromString = true;
        this.inter = inter;
        this.AdsList = new ArrayList<>();
        for (String path : imageUrls) {
            tblads ad = new tblads();
            ad.imgurl = path;
            // Only one marker is stripped, with _thumb2 checked before _thumb1, and String.replace
            // removes every occurrence of it. Example: "p/a_thumb2.jpg" becomes "p/a.jpg". These
            // wrapped ads have no link, so a tap reports a null link.
            if (ad.imgurl.contains("_thumb2")) {
                ad.imgurl = ad.imgurl.replace("_thumb2", "");
            } else if (ad.imgurl.contains("_thumb1")) {
                ad.imgurl = ad.imgurl.replace("_thumb1", "");
            }
            this.AdsList.add(ad);
        }
        this.inflater = LayoutInflater.from(context);
    }

    // Returns the amount of images we have defined
    @Override
    public int getCount() {
        if (AdsList == null)
            return 0;
        else
            return AdsList.size();
    }

    // Returns a new object instantiated for the current position
    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        View myImageLayout = inflater.inflate(R.layout.pager_slider_main, view, false);
        ImageView myImage = myImageLayout.findViewById(R.id.view_slider_image);
        final tblads ad = AdsList.get(position);
        // A null or empty path shows the placeholder and makes no request.
        if (ad.imgurl != null && !ad.imgurl.equals("")) {
            Glide
                    .with(view.getContext())
                    .load("https://shop.example/" + ad.imgurl)
                    .thumbnail(0.5f)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(myImage);
        } else
            myImage.setImageResource(R.drawable.placeholder);

        if (fromString) {
            myImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            myImageLayout.setBackgroundColor(Color.WHITE);
        } else
            myImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // position is captured at creation time; inter is checked because a null callback can be
        // passed in, and the no-arg constructor leaves it null.
        myImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inter != null)
                    inter.ClickedOnItem(position, ad.link);
            }
        });
        // The page is added at index 0 and the same View is returned, so isViewFromObject matches
        // it by equality and destroyItem can remove it by cast.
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

    /**
     * Nothing is saved or restored; after recreation the pages are rebuilt from the list.
     */
    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    public interface SliderClicked {
        void ClickedOnItem(int pos, String link);
    }
}
