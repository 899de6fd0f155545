/*
 * On the add-login screen's back control, finishes at once when the form is empty. Otherwise it
 * shows the back-out dialog, so typed entries are not dropped without the user confirming.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;

class AddAccountBackClickListener implements View.OnClickListener {
    
    final AddNewLoginAccountActivity activity;

    AddAccountBackClickListener(AddNewLoginAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.isFormEmpty()) {
            activity.showBackOutDialog(activity.activityContext);
        } else {
            activity.finish();
        }
    }
    
}
