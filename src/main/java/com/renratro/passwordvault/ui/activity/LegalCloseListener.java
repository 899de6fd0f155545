/*
 * Closes the LegalInfoActivity it was built with when its view is clicked, and does nothing else.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;

class LegalCloseListener implements View.OnClickListener {
    final LegalInfoActivity activity;

    LegalCloseListener(LegalInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
