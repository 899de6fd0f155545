/*
 * Fills the login at the adapter position stored as the clicked view's tag, then finishes the
 * autofill activity.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;

import com.renratro.passwordvault.applogin.LoginInfo;

class AutoFillLoginSelectListener implements View.OnClickListener {

    final AutoFillActivity activity;

    AutoFillLoginSelectListener(AutoFillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The tag must hold an Integer position. A missing or non-Integer tag makes this cast or
        // unboxing throw.
        int position = (Integer) view.getTag();
        LoginInfo info = activity.adapter.getItem(position);
        activity.fillLogin(info);
        activity.finish();
    }

}
