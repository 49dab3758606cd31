/*
 * Measures a LinearLayout as a square whose side comes from the incoming specs, then lets
 * LinearLayout place its children inside that fixed size.
 */
package app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout {
    public SquareLinearLayout(Context context) {
        super(context);
    }
    public SquareLinearLayout(Context context,AttributeSet attrs) {
        super(context, attrs);
    }

    // Override onMeasure method to make this View as a Square View
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        // An exact nonzero width wins; otherwise an exact nonzero height sets the side. Otherwise
        // the smaller size is used, so AT_MOST 800 by AT_MOST 600 gives a side of 600.
        if (widthMode == MeasureSpec.EXACTLY && widthSize > 0) {
            width = widthSize;
        } else if (heightMode == MeasureSpec.EXACTLY && heightSize > 0) {
            width = heightSize;
        } else {
            width = Math.min(widthSize, heightSize);
        }
        height = width;

        // Both specs become EXACTLY, so children measure against the square and not the parent's
        // original limits.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
