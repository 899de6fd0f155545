package com.renratro.passwordvault.csid;

import android.view.animation.Animation;

/**
 * Passes 0 for noBreachView to setVisibilityIfChanged when the animation starts. The end and repeat callbacks
 * do nothing.
 */
class ShowSecondViewOnStartListener implements Animation.AnimationListener {
  final CSIDCredentialCheckActivity activity;

  ShowSecondViewOnStartListener(CSIDCredentialCheckActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAnimationEnd(Animation animation) {}

  @Override
  public void onAnimationRepeat(Animation animation) {}

  @Override
  public void onAnimationStart(Animation animation) {
    activity.setVisibilityIfChanged(activity.noBreachView, 0);
  }
}
