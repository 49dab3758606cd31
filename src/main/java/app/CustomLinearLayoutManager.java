package app;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager that does not scroll vertically by itself when ScrollEnabled is false
 * (for a list inside a scroll view).
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    private final boolean ScrollEnabled;

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout, boolean ScrollEnabled) {
        super(context, orientation, reverseLayout);
        this.ScrollEnabled = ScrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        return ScrollEnabled && super.canScrollVertically();
    }
}
