/*
 * Routes the choices made in a DialogListener prompt back into the add-login screen for one
 * LoginInfo. Toggling shows or hides the warning, and an edit request marks the password for
 * change. Dismissal and the primary action both finish saving the same info.
 */
package com.renratro.passwordvault.ui.activity;

import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.csid.DialogListener;

class AddLoginCallback implements DialogListener {

    final AddNewLoginAccountActivity activity;
    final LoginInfo info;

    AddLoginCallback(
            AddNewLoginAccountActivity activity, LoginInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onToggle(boolean checked) {
        activity.setCsidWarningVisible(checked);
    }

    @Override
    public void onEditRequested(int csidPromptType) {
        // Marks the password as changed and stores this login's id as changePasswordId on the
        // activity.
        activity.isPasswordChanged = true;
        activity.changePasswordId = info.id;
    }

    @Override
    public void onDismissed(int csidPromptType) {
        activity.finishSave(info, true, csidPromptType);
    }

    @Override
    public void onPrimaryAction(int csidPromptType) {
        // Unlike onDismissed, this passes false to finishSave and then clears the form fields.
        activity.finishSave(info, false, csidPromptType);
        activity.clearFields();
    }

}
