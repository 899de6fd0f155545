/*
 * Smooth scroller that moves at a fixed 70 milliseconds per inch of screen, converted to a
 * per-pixel time from the display density, and takes its scroll direction from the owning layout
 * manager.
 */
package com.renratro.passwordvault.ui.layoutmanager;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

class SlowSmoothScroller extends LinearSmoothScroller {

    private static final float MILLISECONDS_PER_INCH = 70f;

    final RecyclerLinearLayoutManager layoutManager;

    SlowSmoothScroller(RecyclerLinearLayoutManager recyclerLinearLayoutManager, Context context) {
        super(context);

        layoutManager = recyclerLinearLayoutManager;

    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return layoutManager.computeScrollVectorForPosition(targetPosition);
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Time per pixel: at 420 dpi, 70 / 420 ≈ 0.167 ms per pixel, so scrolling 1200 px takes
        // about 200 ms; denser screens get a smaller per-pixel time, so the physical speed stays
        // the same.
        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
    }
}
