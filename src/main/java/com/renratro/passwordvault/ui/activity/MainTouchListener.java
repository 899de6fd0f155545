/*
 * Passes every touch event that reaches MainActivity's RecyclerView to the activity's
 * gestureDetector first; whenever the detector returns true, the RecyclerView intercepts the
 * event.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

class MainTouchListener implements RecyclerView.OnItemTouchListener {
    final MainActivity activity;

    MainTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return activity.gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // ignore
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // ignore
    }
}
