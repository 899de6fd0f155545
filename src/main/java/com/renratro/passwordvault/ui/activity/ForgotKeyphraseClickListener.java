/*
 * Click listener for the forgot-keyphrase link: it sends a ForgotKeyphraseClick analytics event
 * first, then has MasterPasswordActivity start the keyphrase reset with argument 1.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;

import com.renratro.passwordvault.analytics.AnalyticsEvent;

class ForgotKeyphraseClickListener implements View.OnClickListener {

    final MasterPasswordActivity activity;

    ForgotKeyphraseClickListener(MasterPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AnalyticsEvent.ForgotKeyphraseClick.create().dispatch();
        activity.startResetKeyphrase(1);
    }
}
