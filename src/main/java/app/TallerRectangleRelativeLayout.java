/*
 * Measures a RelativeLayout as a rectangle whose height is 60 percent of its width, then passes
 * both as exact specs to the normal RelativeLayout measuring of its children.
 */
package app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TallerRectangleRelativeLayout  extends RelativeLayout {
    public TallerRectangleRelativeLayout(Context context) {
        super(context);
    }
    public TallerRectangleRelativeLayout(Context context,AttributeSet attrs) {
        super(context, attrs);
    }

    // Override onMeasure method to make this View as a Rectangle
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        // The width is an exact nonzero width if given, else an exact nonzero height, else the
        // smaller offered size, as in the other fixed-ratio layouts.
        if (widthMode == MeasureSpec.EXACTLY && widthSize > 0) {
            width = widthSize;
        } else if (heightMode == MeasureSpec.EXACTLY && heightSize > 0) {
            width = heightSize;
        } else {
            width = Math.min(widthSize, heightSize);
        }
        // Integer math truncates: width 1080 gives 648, and width 333 gives 19980 / 100 = 199.
        height = width * 60 / 100;

        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
