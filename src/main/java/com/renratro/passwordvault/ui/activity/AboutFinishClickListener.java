/*
 * Click listener that closes the about screen by finishing the AboutActivity it was given.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;

class AboutFinishClickListener implements View.OnClickListener {

    final AboutActivity activity;

    AboutFinishClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
