/*
 * Runnable that re-enables the accessibility screen's go-to-settings button and sets its label to
 * the go_to_settings string; it touches views, so it must run on the main thread.
 */
package com.renratro.passwordvault.ui.activity;

import com.renratro.pwm.android.sprint.R;

class AccessibilityGoToSettingsRunnable implements Runnable {

    final AccessibilityActivity activity;

    AccessibilityGoToSettingsRunnable(AccessibilityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.goToSettingsButton.setEnabled(true);
        activity.goToSettingsButton.setText(activity.getString(R.string.go_to_settings));
    }
}
