/*
 * Handles the forgot-keyphrase link on the verify screen by first dispatching an analytics event
 * and then starting the reset activity from the fragment's context.
 */
package com.renratro.passwordvault.keyphrase;

import android.content.Intent;
import android.view.View;

import com.renratro.passwordvault.analytics.AnalyticsEvent;

class ForgotKeyphraseClickListener implements View.OnClickListener {
    final VerifyKeyphraseFragment owner;

    ForgotKeyphraseClickListener(VerifyKeyphraseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AnalyticsEvent.ForgotKeyphraseClick.create().dispatch();

        Intent intent = new Intent(owner.getContext(), ResetKeyPhraseActivity.class);
        owner.startActivity(intent);
    }
}
