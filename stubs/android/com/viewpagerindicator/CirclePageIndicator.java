// Stand-in for ViewPagerIndicator's CirclePageIndicator (served only as an old support-library apklib): one dot per page of a ViewPager, the current page's dot filled.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint Fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint Stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float Radius;
    private int Current;
    private ViewPager Pager;
    private ViewPager.OnPageChangeListener Listener;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        Radius = 3 * density;
        Fill.setColor(0xFF1E5AA8);
        Stroke.setStyle(Paint.Style.STROKE);
        Stroke.setStrokeWidth(density);
        Stroke.setColor(0xFF9E9E9E);
    }

    /** Follows the pager's pages from now on. */
    public void setViewPager(ViewPager pager) {
        // Unlike the library, which throws IllegalStateException when the pager has no adapter,
        // this stub accepts such a pager and draws no dots until the adapter has pages.
        Pager = pager;
        pager.addOnPageChangeListener(this);
        Current = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    /** Gets the pager's page events after the indicator has seen them. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        Listener = listener;
    }

    public void setRadius(float radius) {
        Radius = radius;
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The library moves the filled dot with the scroll offset unless snap is set. This stub
        // only passes the event on, so the fill jumps at onPageSelected.
        if (Listener != null) Listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        Current = position;
        invalidate();
        if (Listener != null) Listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (Listener != null) Listener.onPageScrollStateChanged(state);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(2 * Radius + Stroke.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = Pager == null || Pager.getAdapter() == null ? 0 : Pager.getAdapter().getCount();
        if (count == 0) return;
        float step = 3 * Radius;
        float x = (getWidth() - step * (count - 1)) / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++, x += step) {
            canvas.drawCircle(x, y, Radius, i == Current ? Fill : Stroke);
        }
    }
}
