/*
 * Change-password screen that opens directly in code-entry mode and requests a code for the email
 * passed in the intent. When next is clicked, it submits the email, code and new password once all
 * three validate, and it closes when recovery completes.
 */
package com.renratro.passwordvault.accountrecovery;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.pwm.android.sprint.R;

public class ChangePasswordActivity extends BaseAccountRecoveryActivity {

    private Logger logger = LoggerFactory.getLogger(ChangePasswordActivity.class);

    @Override
    protected int getTitleRes() {
        return R.string.change_password;
    }

    @Override
    protected void onRecoveryComplete() {
        finish();
    }

    @Override
    protected void onNextClicked() {
        if (validateForm()) {
            submitRequest();
        }
    }

    @Override
    protected void showCodeEntryMode() {
        super.showCodeEntryMode();
        // Runs after the base version so the change-password label replaces the login label;
        // background resource 0 removes the username backgrounds.
        nextButton.setText(R.string.change_password);
        usernameLayout.setBackgroundResource(0);
        usernameField.setBackgroundResource(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called after super.onCreate has bound the views that it changes.
        showCodeEntryMode();

        Intent intent = getIntent();
        if (intent != null) {
            String email = intent.getStringExtra("com.renratro.android.password.vault.activity.extra.Email");
            // Without an email there is nothing to request a code for, so the screen closes at
            // once.
            if (TextUtils.isEmpty(email)) {
                finish();
                return;
            }

            if ("Notification".equals(intent.getStringExtra("com.renratro.android.password.vault.activity.extra.Source"))) {
                AnalyticsEvent.NotificationClick.create().withNotificationType("LoginAlert").dispatch();
            }
            // The code is requested as soon as the screen opens; with a null intent no request is
            // made, but the view event is still sent.
            requestCode(email);
        }
        AnalyticsEvent.ChangePasswordView.create().dispatch();
    }

    @Override
    protected void onFailure(String cause) {
    }
}
