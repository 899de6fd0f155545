/*
 * Lays out RecyclerView items in a linear list and replaces the default smooth scroll with one
 * driven by SlowSmoothScroller. smoothScrollToPosition gets a single scroller, created lazily and
 * cached in a field, points it at the requested position and starts it. The scroller then asks
 * this manager back for the scroll direction. Layout passes that throw IndexOutOfBoundsException
 * are absorbed rather than propagated.
 */
package com.renratro.passwordvault.ui.layoutmanager;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerLinearLayoutManager extends LinearLayoutManager {

    /**
     * Created on the first smooth scroll and reused for every later one, so it keeps the context
     * of the RecyclerView passed on that first call.
     */
    private LinearSmoothScroller smoothScroller;

    public RecyclerLinearLayoutManager(Context context) {
        super(context);
    }

    public RecyclerLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Returns the SmoothScroller, creating it on first use
     *
     * @return recyclerView scroller
     */
    private LinearSmoothScroller getSmoothScroller(RecyclerView recyclerView) {
        if (smoothScroller != null) {
            return smoothScroller;
        }

        smoothScroller = new SlowSmoothScroller(this, recyclerView.getContext());
        return smoothScroller;
    }

    /**
     * smooth scrolls to the given position in recyclerView
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller = getSmoothScroller(recyclerView);
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught; any other exception from the layout pass still
        // propagates to the caller.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The layout cannot be computed right now; ignore the exception to avoid a crash
        }
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // Delegates unchanged; SlowSmoothScroller calls this to learn which way to move toward the
        // target position.
        return super.computeScrollVectorForPosition(targetPosition);
    }

}
