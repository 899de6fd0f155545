/*
 * Finishes the add-login activity when the back key reaches the dialog.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {

    final AddNewLoginAccountActivity activity;

    BackKeyListener(AddNewLoginAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent e) {
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            activity.finish();
        }

        // Returns true for every key, not only back, so the dialog treats all key events as
        // consumed and handles none of them itself.
        return true;
    }

}
