/*
 * Finishes the held ChangeKeyPhraseActivity on any click; setupToolbar attaches it to the toolbar
 * close button.
 */
package com.renratro.passwordvault.keyphrase;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final ChangeKeyPhraseActivity activity;

    CloseClickListener(final ChangeKeyPhraseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.finish();
    }
}
