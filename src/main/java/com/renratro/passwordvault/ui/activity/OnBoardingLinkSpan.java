/*
 * Clickable text span on the onboarding screen that forwards taps to the activity's onLinkClicked.
 * updateDrawState only turns off underlining and skips ClickableSpan's default styling, so the
 * link keeps the surrounding text colour.
 */
package com.renratro.passwordvault.ui.activity;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class OnBoardingLinkSpan extends ClickableSpan {
    
    final OnBoardingActivity activity;
    
    OnBoardingLinkSpan(OnBoardingActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.onLinkClicked();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
    
}
