package com.renratro.passwordvault.ui.activity;

import android.view.View;

/**
 * Any click on the bound view closes the shutdown screen.
 */
class ShutdownClickListener implements View.OnClickListener {

    final ShutdownActivity activity;

    ShutdownClickListener(ShutdownActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
