/*
 * Handles taps on the account registration control. Without a stored account id it shows a short
 * error toast and stops. With one, it opens the email verification upsell only when the account is
 * not yet secured and the verification override flag is set; otherwise the tap does nothing.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;
import android.widget.Toast;

import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.passwordvault.util.VerificationState;
import com.renratro.pwm.android.sprint.R;

class AccountRegistrationClickListener implements View.OnClickListener {
    
    final AccountActivity activity;

    AccountRegistrationClickListener(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!AccountSession.getInstance().hasAccountId()) {
            Toast.makeText(activity.getApplicationContext(), R.string.error_account_not_registered, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!activity.isAccountSecured()) {
            if (VerificationState.verificationOverridden) {
                activity.openEmailVerificationUpsell();
            }
        }
    }
    
}
