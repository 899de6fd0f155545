package com.renratro.passwordvault.ui.activity;

import com.mixpanel.android.mpmetrics.E;
import com.mixpanel.android.mpmetrics.y;

class SplashTrackingCallback implements E {

    final SplashActivity activity;
    final y.c_2 callback;

    SplashTrackingCallback(SplashActivity activity, y.c_2 callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Forwards each notification straight to the callback given at construction.
     */
    @Override
    public void a() {
        callback.b();

    }

}
