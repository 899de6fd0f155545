/*
 * Closes the owning login account activity when the attached view is clicked, with no other checks
 * or side effects.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final BaseLoginAccountActivity activity;

    CloseClickListener(BaseLoginAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }

}
