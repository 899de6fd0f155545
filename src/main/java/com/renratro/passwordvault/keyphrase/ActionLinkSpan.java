/*
 * Clickable span whose tap opens the learn-more dialog of the SetupKeyPhraseFragment it was built
 * with, with the linked text drawn underlined.
 */
package com.renratro.passwordvault.keyphrase;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class ActionLinkSpan extends ClickableSpan {
    final SetupKeyPhraseFragment fragment;

    ActionLinkSpan(SetupKeyPhraseFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // A tap opens the fragment's learn-more dialog.
        fragment.showLearnMoreDialog();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Only underlining is set here, so the text keeps whatever color the paint already has.
        ds.setUnderlineText(true);
    }
}
