/*
 * Shows the activity's statusMessages in messageText one after another, one every
 * checkDelayMillis, wrapping to the first after the last.
 */
package com.renratro.passwordvault.csid;

class RotatingTextRunnable implements Runnable {
  final CSIDCredentialCheckActivity activity;
  int index;

  RotatingTextRunnable(CSIDCredentialCheckActivity activity) {
    this.activity = activity;
    this.index = 0;
  }

  @Override
  public void run() {
    // Scheduling stops once either field is null.
    if (activity.messageText != null && activity.statusMessages != null) {
      if (this.index >= activity.statusMessages.length) {
        this.index = 0;
      }

      activity.messageText.setText(activity.statusMessages[this.index++]);
      // Reposts activity.progressTicker rather than itself, so the loop continues only while that
      // field holds this runnable.
      activity.messageText.postDelayed(activity.progressTicker, CSIDCredentialCheckActivity.checkDelayMillis);
    }
  }
}
