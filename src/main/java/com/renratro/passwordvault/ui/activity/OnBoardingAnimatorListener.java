/*
 * Completes the onboarding hand-off when OnBoardingLayoutListener's last animation set ends. The
 * animated overlay view is hidden and the static app icon and header it was moved onto are shown.
 * The remaining value-prop texts and the login and signup controls also become visible.
 */
package com.renratro.passwordvault.ui.activity;

import android.animation.Animator;
import android.view.View;

import com.renratro.pwm.android.sprint.R;

class OnBoardingAnimatorListener implements Animator.AnimatorListener {
    
    final OnBoardingLayoutListener parent;
    final View appIconView;
    final View headerView;
    
    OnBoardingAnimatorListener(OnBoardingLayoutListener parent, View appIconView, View headerView) {
        this.parent = parent;
        this.appIconView = appIconView;
        this.headerView = headerView;
    }
    
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The overlay's copies now sit at the static views' positions and sizes, so swapping
        // visibility here shows no jump.
        parent.view.setVisibility(View.GONE);
        appIconView.setVisibility(View.VISIBLE);
        headerView.setVisibility(View.VISIBLE);
        parent.activity.findViewById(R.id.newonboarding_valueprop_header2).setVisibility(View.VISIBLE);
        parent.activity.findViewById(R.id.newonboarding_valueprop_breach).setVisibility(View.VISIBLE);
        parent.activity.findViewById(R.id.newonboarding_valueprop_alerts).setVisibility(View.VISIBLE);
        parent.activity.findViewById(R.id.newonboarding_valueprop_security).setVisibility(View.VISIBLE);
        parent.activity.findViewById(R.id.newonboarding_login).setVisibility(View.VISIBLE);
        parent.activity.findViewById(R.id.newonboarding_signup).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
    
}
