/*
 * Connects a DialogListener prompt to the edit-login screen. Toggling shows or hides the warning,
 * and an edit request marks the password as stolen. Dismissal either shows a password-updated
 * dialog or finishes with a result. The primary action finishes the screen and opens the add-login
 * screen.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.Intent;

import com.renratro.passwordvault.csid.DialogListener;

class EditLoginCallback implements DialogListener {

    final EditLoginAccountActivity activity;
    final boolean startAdd;

    EditLoginCallback(EditLoginAccountActivity activity, boolean startAdd) {
        this.activity = activity;
        this.startAdd = startAdd;
    }

    @Override
    public void onToggle(boolean checked) {
        activity.setCsidWarningVisible(checked);
    }

    @Override
    public void onEditRequested(int csidPromptType) {
        activity.isStolenPassword = true;
    }

    @Override
    public void onDismissed(int csidPromptType) {
        // The updated dialog is shown only when the activity is on the breached screen and this
        // callback was built with startAdd set.
        if ( activity.breachedScreen && startAdd ) {
            activity.showPasswordUpdatedDialog();
        } else {
            activity.finishWithResult();
        }
    }

    @Override
    public void onPrimaryAction(int csidPromptType) {
        activity.finishWithResult();

        Intent intent = new Intent(activity, AddNewLoginAccountActivity.class);
        // The extra asks the add screen to use the manual add method, and the launch uses request
        // code 3.
        intent.putExtra("com.renratro.android.password.vault.activity.extra.AddMethod", "manual");
        activity.startActivityForResult(intent, 3);
    }

}
