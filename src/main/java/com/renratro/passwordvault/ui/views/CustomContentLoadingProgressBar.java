/*
 * Frame that holds an inflated loading layout and is shown and hidden within a 500 ms timing
 * window. show makes the frame visible, cancels any pending hide and posts a delayed show task.
 * hide cancels a pending show and either hides at once or posts a hide for the rest of the window.
 * The boolean flags keep each task posted at most once, and pending tasks are removed on attach
 * and detach.
 */
package com.renratro.passwordvault.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.renratro.pwm.android.sprint.R;

public class CustomContentLoadingProgressBar extends FrameLayout {

    /**
     * -1 means no start time is recorded, and hide then takes effect immediately.
     */
    long startTime = -1;
    boolean hidePosted = false;
    boolean showPosted = false;
    boolean hideRequested = false;

    private final Runnable hideRunnable = new HideProgressRunnable(this);
    private final Runnable showRunnable = new ShowProgressRunnable(this);

    public CustomContentLoadingProgressBar(Context context) {
        this(context, null);
    }

    public CustomContentLoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        addView(LayoutInflater.from(context).inflate(getLayoutId(), null));
    }

    protected int getLayoutId() {
        return R.layout.loading_progress;
    }

    private void cancelPendingCallbacks() {
        removeCallbacks(hideRunnable);
        removeCallbacks(showRunnable);
    }

    public void show() {
        // Reset the start time.
        startTime = -1;
        hideRequested = false;
        removeCallbacks(hideRunnable);
        hidePosted = false;
        if (!showPosted) {
            // Posted only while no show is pending, so repeated show calls do not restart the 500
            // ms delay.
            postDelayed(showRunnable, 500);
            showPosted = true;
        }
        setVisibility(VISIBLE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        cancelPendingCallbacks();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelPendingCallbacks();
    }

    public void hide() {
        // Indicate that we want to hide the spinner as soon as it's shown.
        hideRequested = true;
        removeCallbacks(showRunnable);
        showPosted = false;
        // Time since the recorded start. If it began 200 ms ago, diff is 200 and the hide runs
        // after the remaining 300 ms; at 500 ms or more, or with no start time, the frame goes
        // GONE at once.
        long diff = System.currentTimeMillis() - startTime;
        if (diff >= 500 || startTime == -1) {
            setVisibility(GONE);
        } else {
            if (!hidePosted) {
                postDelayed(hideRunnable, 500 - diff);
                hidePosted = true;
            }
        }
    }
}
