/*
 * Gesture listener for MainActivity that marks every double tap as handled by returning true; all
 * other gestures keep SimpleOnGestureListener's defaults.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

class MainGestureListener extends GestureDetector.SimpleOnGestureListener {
    final MainActivity activity;

    MainGestureListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return true;
    }
}
