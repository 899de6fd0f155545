/*
 * Password reset screen that runs in two stages tracked by validateFlow. At first only the email
 * is shown, and next validates it and shows a verification dialog. Once code-entry mode is shown,
 * validateFlow becomes true and next submits the email, code and new password; success opens
 * account setup. validateFlow is saved and restored so a recreated screen returns to the right
 * stage, and sends, resends and failures are reported as analytics events.
 */
package com.renratro.passwordvault.accountrecovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.ui.activity.SetupAccountActivity;
import com.renratro.pwm.android.sprint.R;

public class PasswordResetActivity extends BaseAccountRecoveryActivity {
    /**
     * False while only the email is shown; set by showCodeEntryMode.
     */
    protected boolean validateFlow;

    @Override
    protected int getTitleRes() {
        return R.string.password_reset;
    }

    private void hideCodeFields() {
        this.passwordLayout.setVisibility(View.GONE);
        this.codeLayout.setVisibility(View.GONE);
        this.resendButton.setVisibility(View.GONE);
    }

    private void showVerificationDialog() {
        // Looked up by tag so that a dialog already showing is not shown a second time.
        Fragment prev = (VerificationDialogFragment) this.getSupportFragmentManager().findFragmentByTag("verification-dialog");
        if (prev == null || !prev.isAdded()) {
            VerificationDialogFragment verificationDialog
                = VerificationDialogFragment.newInstance(1);
            verificationDialog.setCallback(new VerificationListener(this));
            verificationDialog.show(this.getSupportFragmentManager(), "verification-dialog");
        }
    }

    @Override
    protected void onRecoveryComplete() {
        AnalyticsEvent.PasswordResetDone.create().dispatch();
        this.openSetupAccount();
    }

    @Override
    protected void onNextClicked() {
        if (!this.validateFlow) {
            if (this.validateEmail()) {
                this.showVerificationDialog();
            }
        } else if (this.validateResetForm()) {
            this.submitRequest();
        }
    }

    @Override
    protected void resendCode() {
        super.resendCode();
        AnalyticsEvent.PasswordResetCodeResend.create().dispatch();
    }

    @Override
    protected void showCodeEntryMode() {
        super.showCodeEntryMode();
        this.validateFlow = true;
    }

    protected void openSetupAccount() {
        // Clears activities above an existing setup screen and passes fragment key 4; this screen
        // then reports RESULT_OK and closes.
        Intent intent = new Intent(this, SetupAccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 4);
        this.startActivity(intent);
        this.setResult(RESULT_OK);
        this.finish();
    }

    @Override
    protected void onFailure(String cause) {
        AnalyticsEvent.PasswordResetFail.create().dispatch();
    }

    @Override
    protected void onProvisioningError(boolean showResend, String extraErrorText, String defaultText) {
        super.onProvisioningError(showResend, extraErrorText, defaultText);
        AnalyticsEvent.PasswordResetCodeFail.create().dispatch();
        // The username is unlocked again only in the first stage, since requestCode locked it.
        if (!this.validateFlow) {
            this.usernameLayout.setEnabled(true);
        }
        // showResend moves the screen into code entry even after an error.
        if (showResend) {
            this.showCodeEntryMode();
        }
    }

    @Override
    protected void onCodeSent(boolean showResend) {
        super.onCodeSent(showResend);
        AnalyticsEvent.PasswordResetCodeSend.create().dispatch();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base onCreate has bound the views, so the code fields start hidden.
        this.hideCodeFields();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onCreate, so the fields hidden there are shown again
        // when the saved stage was code entry.
        this.validateFlow = savedInstanceState.getBoolean("isValidateFlow");
        if (this.validateFlow) {
            this.showCodeEntryMode();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isValidateFlow", this.validateFlow);
    }
}
