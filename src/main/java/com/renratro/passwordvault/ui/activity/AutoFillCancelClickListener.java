/*
 * Finishes the autofill activity on click and then logs LoginSelectionCancel, doing exactly what
 * AutoFillCancelButtonListener does.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;

import com.renratro.passwordvault.analytics.AnalyticsEvent;

class AutoFillCancelClickListener implements View.OnClickListener {

    final AutoFillActivity activity;

    AutoFillCancelClickListener(AutoFillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        activity.trackEvent(AnalyticsEvent.LoginSelectionCancel);
    }

}
