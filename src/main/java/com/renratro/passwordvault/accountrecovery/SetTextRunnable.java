/*
 * Fills the username field with the given text and places the cursor after its last character; the
 * base activity posts it to the field in onCreate.
 */
package com.renratro.passwordvault.accountrecovery;

class SetTextRunnable implements Runnable {
    final BaseAccountRecoveryActivity activity;
    final String text;

    SetTextRunnable(BaseAccountRecoveryActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    public void run() {
        this.activity.usernameField.setText(this.text);
        this.activity.usernameField.setSelection(this.text.length());
    }
}
