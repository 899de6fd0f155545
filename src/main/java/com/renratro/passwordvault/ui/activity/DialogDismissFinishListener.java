/*
 * Dismisses the given dialog and then finishes the add-login activity, so one click closes both.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

class DialogDismissFinishListener implements View.OnClickListener {

    final AddNewLoginAccountActivity activity;
    final AppCompatDialog dialog;

    DialogDismissFinishListener(AddNewLoginAccountActivity activity, AppCompatDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View button) {
        // The dialog is dismissed before the activity finishes, so it is not left showing over a
        // closing activity.
        dialog.dismiss();
        activity.finish();
    }

}
