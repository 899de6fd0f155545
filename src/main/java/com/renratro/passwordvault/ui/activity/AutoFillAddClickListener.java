/*
 * Opens the add-account screen from the autofill picker. If a popup exists it is reset against the
 * autofill button, and the LoginSelectionAdd analytics event is recorded.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;

import com.renratro.passwordvault.analytics.AnalyticsEvent;

class AutoFillAddClickListener implements View.OnClickListener {

    final AutoFillActivity activity;

    AutoFillAddClickListener(AutoFillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openAddAccount();
        if ( activity.autoFillPopup != null ) {
            activity.autoFillPopup.reset(activity.autoFillButton);
        }
        activity.trackEvent(AnalyticsEvent.LoginSelectionAdd);
    }

}
