/*
 * Listens for Mixpanel update notifications. Each time updates arrive, it asks the stored Mixpanel
 * People object to join any experiment that is available.
 */
package com.renratro.passwordvault.ui.activity;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.OnMixpanelUpdatesReceivedListener;

class SplashTrackingCallback implements OnMixpanelUpdatesReceivedListener {

    final SplashActivity activity;
    final MixpanelAPI.People callback;

    SplashTrackingCallback(SplashActivity activity, MixpanelAPI.People callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onMixpanelUpdatesReceived() {
        callback.joinExperimentIfAvailable();

    }

}
