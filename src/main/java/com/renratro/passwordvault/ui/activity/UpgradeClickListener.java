package com.renratro.passwordvault.ui.activity;

import android.view.View;

import com.renratro.passwordvault.util.AppUtils;

/**
 * Opens the app's store listing so that the user can install the required version.
 */
class UpgradeClickListener implements View.OnClickListener {

    final UpgradeActivity activity;

    UpgradeClickListener(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.openPlayStore(activity, activity.getPackageName());
    }

}
