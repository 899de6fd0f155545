/*
 * Animation listener that removes a view from the screen once its animation ends.
 */
package com.renratro.passwordvault.keyphrase;

import android.view.View;

import com.renratro.passwordvault.ui.helpers.ViewAnimatorListener;

class HideAnimationCallback extends ViewAnimatorListener {
    final ChangeKeyPhraseActivity activity;

    HideAnimationCallback(ChangeKeyPhraseActivity activity, View view) {
        super(view);
        this.activity = activity;
    }

    @Override
    protected void onViewAnimationEnd(View view) {
        super.onViewAnimationEnd(view);
        // GONE rather than INVISIBLE, so the hidden view also stops taking layout space.
        view.setVisibility(View.GONE);
    }
}
