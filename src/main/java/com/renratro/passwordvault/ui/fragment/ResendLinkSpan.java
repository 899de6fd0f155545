/*
 * Clickable span for the resend phrase in the verification screen. Taps call the fragment's
 * sendResetCode(), and the phrase is drawn underlined in the newonboarding_text_link color.
 */
package com.renratro.passwordvault.ui.fragment;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.renratro.pwm.android.sprint.R;

class ResendLinkSpan extends ClickableSpan {
    final MdnVerificationFragment fragment;
    final View view;

    ResendLinkSpan(MdnVerificationFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClick(View widget) {
        fragment.sendResetCode();
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // The color is read from the context of the view passed in at construction.
        paint.setColor(view.getContext().getResources().getColor(R.color.newonboarding_text_link));
        paint.setUnderlineText(true);
    }
}
