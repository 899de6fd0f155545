package com.renratro.passwordvault.accountrecovery;

/**
 * Confirming the password reset dialog sends a code to the email that was entered.
 */
class VerificationListener implements VerificationDialogFragment.Callback {
    final PasswordResetActivity activity;

    VerificationListener(PasswordResetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.requestCode(activity.usernameField.getText().toString());
    }

    @Override
    public void onCancel() {
    }
}
