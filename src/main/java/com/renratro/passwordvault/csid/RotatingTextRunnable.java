package com.renratro.passwordvault.csid;

/**
 * Re-posts itself, so it keeps cycling until either field is null. For example, three texts show
 * in the order 0, 1, 2, 0, …
 */
class RotatingTextRunnable implements Runnable {
  final CSIDCredentialCheckActivity activity;
  int index;

  RotatingTextRunnable(CSIDCredentialCheckActivity activity) {
    this.activity = activity;
    this.index = 0;
  }

  @Override
  public void run() {
    if (activity.rotatingTextView != null && activity.rotatingTexts != null) {
      // Checked before indexing, so a shorter replacement array cannot go out of bounds.
      if (this.index >= activity.rotatingTexts.length) {
        this.index = 0;
      }

      activity.rotatingTextView.setText(activity.rotatingTexts[this.index++]);
      activity.rotatingTextView.postDelayed(activity.rotatingTextRunnable, CSIDCredentialCheckActivity.ROTATION_DELAY);
    }
  }
}
