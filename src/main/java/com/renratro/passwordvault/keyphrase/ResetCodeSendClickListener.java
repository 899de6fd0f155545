/*
 * Records a reset code send analytics event, then asks the fragment to send the reset code.
 */
package com.renratro.passwordvault.keyphrase;

import android.view.View;

import com.renratro.passwordvault.analytics.AnalyticsEvent;

class ResetCodeSendClickListener implements View.OnClickListener {
    final ResetKeyphraseFragment fragment;

    ResetCodeSendClickListener(ResetKeyphraseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The event is dispatched before sendResetCode, so it is logged even if the request later
        // fails.
        AnalyticsEvent.KeyphraseResetCodeSend.create().dispatch();
        fragment.sendResetCode();
    }
}
