package com.renratro.passwordvault.csid;

import android.view.animation.Animation;

/**
 * Passes 0 for resultsList to setVisibilityIfChanged when the animation starts. The end and repeat callbacks
 * do nothing.
 */
class ShowViewOnStartListener implements Animation.AnimationListener {
  final CSIDCredentialCheckActivity activity;

  ShowViewOnStartListener(CSIDCredentialCheckActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAnimationEnd(Animation animation) {}

  @Override
  public void onAnimationRepeat(Animation animation) {}

  @Override
  public void onAnimationStart(Animation animation) {
    activity.setVisibilityIfChanged(activity.resultsList, 0);
  }
}
