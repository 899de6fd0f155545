/*
 * Dismisses the dialog whichever button was pressed, since onClick never looks at the which
 * argument.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {
    
    final AccountActivity activity;

    DismissDialogClickListener(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    
}
