/*
 * Finishes the AccountActivity it holds when the view it is attached to is clicked, closing that
 * screen.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;

class AccountCloseClickListener implements View.OnClickListener {
    
    final AccountActivity activity;

    AccountCloseClickListener(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
    
}
