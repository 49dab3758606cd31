package app;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A grid laid out right to left; with ScrollEnabled false it does not scroll by itself (for a
 * grid inside a scroll view).
 */
public class GridLayoutManagerRTL extends GridLayoutManager {
    private final boolean ScrollEnabled;

    public GridLayoutManagerRTL(Context context, int spanCount, int orientation, boolean reverseLayout, boolean ScrollEnabled) {
        super(context, spanCount, orientation, reverseLayout);
        this.ScrollEnabled = ScrollEnabled;
    }

    @Override
    protected boolean isLayoutRTL() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return ScrollEnabled && super.canScrollVertically();
    }
}
