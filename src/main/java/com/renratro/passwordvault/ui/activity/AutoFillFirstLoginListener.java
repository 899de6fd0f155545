/*
 * Fills in the first login in the autofill adapter and then closes the activity when clicked.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;

import com.renratro.passwordvault.applogin.LoginInfo;

class AutoFillFirstLoginListener implements View.OnClickListener {

    final AutoFillActivity activity;

    AutoFillFirstLoginListener(AutoFillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Input is paused before the adapter check, so it stays paused even when there is no
        // adapter and nothing gets filled.
        activity.inputPaused = true;

        if ( activity.adapter != null ) {
            // The popup is reset before the login is filled, and only when a popup exists.
            if ( activity.autoFillPopup != null ) {
                activity.autoFillPopup.reset(activity.autoFillButton);
            }
            LoginInfo info = activity.adapter.getItem(0);
            activity.fillLogin(info);
            activity.finish();
        }
    }

}
