/*
 * Closes the recommended-apps screen by finishing RecommendedAppActivity when the attached view is
 * clicked.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;

class RecommendedCloseClickListener implements View.OnClickListener {
    
    final RecommendedAppActivity activity;

    RecommendedCloseClickListener(RecommendedAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
