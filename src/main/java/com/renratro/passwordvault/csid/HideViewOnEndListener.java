package com.renratro.passwordvault.csid;

import android.view.View;
import android.view.animation.Animation;

/**
 * Passes View.GONE for progressView to access$2400 only once the animation ends. The start and
 * repeat callbacks do nothing.
 */
class HideViewOnEndListener implements Animation.AnimationListener {
  final CSIDCredentialCheckActivity activity;

  HideViewOnEndListener(CSIDCredentialCheckActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    CSIDCredentialCheckActivity.access$2400(activity, activity.progressView, View.GONE);
  }

  @Override
  public void onAnimationRepeat(Animation animation) {}

  @Override
  public void onAnimationStart(Animation animation) {}
}
