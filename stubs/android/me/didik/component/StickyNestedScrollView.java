// Stands in for me.didik.component.StickyNestedScrollView, a library that the registry doesn't serve.
package me.didik.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A NestedScrollView whose descendants tagged "sticky" stay at the top of the view once the
 * scroll has passed them, until their parent's bottom pushes them on.
 */
public class StickyNestedScrollView extends NestedScrollView {

    public static final String STICKY_TAG = "sticky";
    private final List<View> stickyViews = new ArrayList<>();

    public StickyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        stickyViews.clear();
        if (getChildCount() > 0)
            findStickyViews(getChildAt(0));
        updateStickyViews();
    }

    private void findStickyViews(View v) {
        Object tag = v.getTag();
        if (tag instanceof String && ((String) tag).contains(STICKY_TAG)) {
            stickyViews.add(v);
            return;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                findStickyViews(((ViewGroup) v).getChildAt(i));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateStickyViews();
    }

    /** Shifts each sticky view down by how far the scroll has passed its top, and raises it over its siblings. */
    private void updateStickyViews() {
        for (View v : stickyViews) {
            int top = 0;
            for (View p = v; p != getChildAt(0); p = (View) p.getParent())
                top += p.getTop();
            int shift = Math.max(0, getScrollY() - top);
            View parent = (View) v.getParent();
            shift = Math.min(shift, Math.max(0, parent.getHeight() - v.getBottom()));
            v.setTranslationY(shift);
            v.setTranslationZ(shift > 0 ? 1 : 0);
        }
    }
}
