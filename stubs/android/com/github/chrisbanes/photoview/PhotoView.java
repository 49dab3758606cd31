// Stand-in for com.github.chrisbanes.photoview.PhotoView, a library the registry doesn't serve: an image view that zooms with pinch and double tap.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private static final float MAX_SCALE = 3f, DOUBLE_TAP_SCALE = 2.5f;
    // base fits the image into the view; zoom is the user's zoom and pan over it, in view coordinates
    private final Matrix base = new Matrix(), zoom = new Matrix(), shown = new Matrix();
    private float scale = 1f;
    private ScaleGestureDetector scaler;
    private GestureDetector taps;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                zoomTo(scale * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
        taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(scale > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale <= 1f) return false;
                zoom.postTranslate(-dx, -dy);
                keepInside();
                return true;
            }
        });
        fit();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        scaler.onTouchEvent(e);
        taps.onTouchEvent(e);
        // a zoomed image pans instead of letting the pager swipe
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || e.getPointerCount() > 1);
        return true;
    }

    /** Fits the whole image centred in the view and drops any zoom. */
    private void fit() {
        if (base == null) return; // called by the super constructor, before the fields exist
        base.reset();
        Drawable d = getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0)
            base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom.reset();
        scale = 1f;
        show();
    }

    private void zoomTo(float target, float fx, float fy) {
        target = Math.max(1f, Math.min(MAX_SCALE, target));
        zoom.postScale(target / scale, target / scale, fx, fy);
        scale = target;
        keepInside();
    }

    /** Moves the zoomed picture back so that no empty edge shows inside the view. */
    private void keepInside() {
        RectF r = new RectF(0, 0, getWidth(), getHeight());
        zoom.mapRect(r);
        float dx = r.left > 0 ? -r.left : (r.right < getWidth() ? getWidth() - r.right : 0);
        float dy = r.top > 0 ? -r.top : (r.bottom < getHeight() ? getHeight() - r.bottom : 0);
        zoom.postTranslate(dx, dy);
        show();
    }

    private void show() {
        shown.set(base);
        shown.postConcat(zoom);
        setImageMatrix(shown);
    }
}
