/*
 * Animation listener that makes a view visible as its animation starts.
 */
package com.renratro.passwordvault.keyphrase;

import android.view.View;

import com.renratro.passwordvault.ui.helpers.ViewAnimatorListener;

class ShowAnimationCallback extends ViewAnimatorListener {
    final ChangeKeyPhraseActivity activity;

    ShowAnimationCallback(ChangeKeyPhraseActivity activity, View view) {
        super(view);
        this.activity = activity;
    }

    @Override
    protected void onViewAnimationStart(View view) {
        super.onViewAnimationStart(view);
        // Alpha is set to zero before the view turns visible, so it is not drawn at full opacity
        // at that moment.
        view.setAlpha(0.0F);
        view.setVisibility(View.VISIBLE);
    }
}
