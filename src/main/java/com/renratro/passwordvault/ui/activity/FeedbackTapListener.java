/*
 * Toggles loginCollectionEnabled after seven header taps, each no more than 1500 ms after the one
 * before, and shows a toast naming the new state. The count and last tap time live on the
 * activity.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;
import android.widget.Toast;

import com.renratro.passwordvault.VaultSettings;

class FeedbackTapListener implements View.OnClickListener {
    final FeedbackActivity activity;

    FeedbackTapListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        long currentTapTime = System.currentTimeMillis();
        // Example: taps at 0, 1000 and 2000 ms count 3; a tap at 4000 ms is 2000 ms after the last
        // one, so the count resets and becomes 1. With lastTapTime starting at 0, the first tap
        // always resets.
        if ((activity.lastTapTime + 1500) < currentTapTime)
            activity.tapCount = 0;
        activity.lastTapTime = currentTapTime;
        activity.tapCount++;
        if (activity.tapCount >= 7) {
            boolean enabled = VaultSettings.loginCollectionEnabled.getValue();
            if (enabled) {
                VaultSettings.loginCollectionEnabled.setValue(false);
                Toast.makeText(activity, "Login collection disabled.", Toast.LENGTH_LONG).show();
            } else {
                VaultSettings.loginCollectionEnabled.setValue(true);
                Toast.makeText(activity, "Login collection enabled.", Toast.LENGTH_LONG).show();
            }
            // Resetting means another seven quick taps are needed to toggle again.
            activity.tapCount = 0;
        }
    }
}
