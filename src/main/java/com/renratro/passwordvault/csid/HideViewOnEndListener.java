package com.renratro.passwordvault.csid;

import android.view.View;
import android.view.animation.Animation;

/**
 * Passes View.GONE for securityCheckView to setVisibilityIfChanged only once the animation ends. The start and
 * repeat callbacks do nothing.
 */
class HideViewOnEndListener implements Animation.AnimationListener {
  final CSIDCredentialCheckActivity activity;

  HideViewOnEndListener(CSIDCredentialCheckActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    activity.setVisibilityIfChanged(activity.securityCheckView, View.GONE);
  }

  @Override
  public void onAnimationRepeat(Animation animation) {}

  @Override
  public void onAnimationStart(Animation animation) {}
}
