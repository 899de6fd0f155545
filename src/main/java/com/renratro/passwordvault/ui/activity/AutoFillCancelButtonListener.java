/*
 * Closes the autofill activity on click, then records a LoginSelectionCancel analytics event.
 * finish() only schedules the close, so the tracking call still runs.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;

import com.renratro.passwordvault.analytics.AnalyticsEvent;

class AutoFillCancelButtonListener implements View.OnClickListener {

    final AutoFillActivity activity;

    AutoFillCancelButtonListener(AutoFillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        activity.trackEvent(AnalyticsEvent.LoginSelectionCancel);
    }

}
