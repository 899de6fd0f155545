/*
 * Click handler that just finishes the DialogActivity it was created with, closing that screen.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;

class DialogCloseClickListener implements View.OnClickListener {

    final DialogActivity activity;

    DialogCloseClickListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
