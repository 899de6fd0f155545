/*
 * On click, dismisses only the given dialog and leaves the add-login activity open.
 * DialogDismissFinishListener, by contrast, also finishes the activity.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

class DialogDismissListener implements View.OnClickListener {

    final AddNewLoginAccountActivity activity;
    final AppCompatDialog dialog;

    DialogDismissListener(AddNewLoginAccountActivity activity, AppCompatDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View button) {
        dialog.dismiss();
    }

}
