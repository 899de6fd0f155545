/*
 * Sets the activity as click listener on two views when the attached animation ends, so taps on
 * them reach the activity only once it has played.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * Attach click listeners when animation finishes.
 */
class OnBoardingAnimationListener implements Animation.AnimationListener {
    
    final OnBoardingActivity activity;
    final View view;
    final View view1;

    OnBoardingAnimationListener(OnBoardingActivity activity, View view, View view1) {
        this.activity = activity;
        this.view = view;
        this.view1 = view1;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Do nothing
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The activity itself handles clicks for both views, so its onClick receives either one.
        view.setOnClickListener(activity);
        view1.setOnClickListener(activity);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Do nothing
    }
    
}
