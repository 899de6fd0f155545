/*
 * Closes the reset key phrase activity whenever the view this listener is attached to is clicked.
 */
package com.renratro.passwordvault.keyphrase;

import android.view.View;

class ActivityFinishClickListener implements View.OnClickListener {
    final ResetKeyPhraseActivity activity;

    ActivityFinishClickListener(ResetKeyPhraseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
