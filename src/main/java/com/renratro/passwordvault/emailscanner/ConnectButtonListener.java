/*
 * Routes clicks from the import screen's two buttons by view id: connect-inbox goes to the
 * activity's handler, and manual login goes to the browser flow. Other ids are ignored.
 */
package com.renratro.passwordvault.emailscanner;

import android.view.View;

import com.renratro.pwm.android.sprint.R;

class ConnectButtonListener implements View.OnClickListener {

    final ImportAccountsActivity activity;

    ConnectButtonListener(final ImportAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.button_connect_inbox) {

            activity.onConnectInboxClicked();

        } else if (view.getId() == R.id.button_login_manually) {

            activity.loginManually();
        }
    }
}
