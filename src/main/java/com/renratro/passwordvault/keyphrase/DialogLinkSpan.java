/*
 * Clickable span for the reminder link in a SetupKeyPhraseFragment screen; the held view is used
 * only to reach resources for the link color when drawing.
 */
package com.renratro.passwordvault.keyphrase;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.renratro.pwm.android.sprint.R;

/**
 * Clickable text that opens the fragment's reminder dialog through showReminderDialog().
 */
class DialogLinkSpan extends ClickableSpan {
    final SetupKeyPhraseFragment fragment;
    final View view;

    DialogLinkSpan(SetupKeyPhraseFragment fragment, View view) {
        super();
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClick(View widget) {
        fragment.showReminderDialog();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The color is looked up on every redraw from the held view's context and underlining is
        // added, because the base styling is not called.
        ds.setColor(view.getContext().getResources().getColor(R.color.newonboarding_text_link));
        ds.setUnderlineText(true);
    }
}
