/*
 * Opens MainActivity's edit screen for the login stored in the clicked view's tag; that tag must
 * hold a LoginInfo, or the cast fails.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;

import com.renratro.passwordvault.applogin.LoginInfo;

class MainLoginClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainLoginClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LoginInfo login = (LoginInfo) v.getTag();
        activity.openEditAccount(login);
    }
}
