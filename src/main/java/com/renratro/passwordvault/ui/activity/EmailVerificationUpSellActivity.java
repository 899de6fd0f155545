/*
 * Screen asking the user to verify the account email address. It shows the stored username in the
 * footer, a resend button that runs an EmailVerificationTask, and a Not now button that closes the
 * screen. The screen closes itself on resume once accountEmailVerified is true, or when a push
 * event with the flag "EMAIL_VERIFICATION" arrives; in that case it shows a toast and sets
 * RESULT_OK first. At most one verification task runs at a time, and it is cancelled when the
 * screen is destroyed.
 */
package com.renratro.passwordvault.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.provisioning.ProvisioningTask;
import com.renratro.passwordvault.screenlocker.ScreenLockActivity;
import com.renratro.passwordvault.ui.views.CustomContentLoadingProgressBar;
import com.renratro.passwordvault.util.TaskUtils;
import com.renratro.pwm.android.sprint.R;

public class EmailVerificationUpSellActivity extends ScreenLockActivity implements View.OnClickListener {
    protected Button resendButton;

    protected ImageView notNowView;

    protected CustomContentLoadingProgressBar loadingView;

    protected String username;

    final Logger logger = LoggerFactory.getLogger(EmailVerificationUpSellActivity.class);

    /**
     * The current or last verification task; resendVerificationEmail ignores taps while it is
     * unfinished.
     */
    private ProvisioningTask<Void, Void, Void> verifyTask;


    private void initViews() {
        loadingView = (CustomContentLoadingProgressBar) findViewById(R.id.loading_view);
        username = VaultSettings.username.getValue();
        final TextView email = (TextView) findViewById(R.id.message_footer_email);

        // When the username is null or empty, or the layout has no footer view, the footer keeps
        // its layout text.
        if (!TextUtils.isEmpty(username) && email != null) {
            email.setText(username);
        }
        resendButton = (Button) findViewById(R.id.button_re_send);
        resendButton.setOnClickListener(this);
        notNowView = (ImageView) findViewById(R.id.button_not_now);
        notNowView.setOnClickListener(this);
    }

    private void resendVerificationEmail() {
        // A task that is still pending or running makes a repeated tap a no-op.
        if (verifyTask != null && verifyTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        // The button is disabled before the task starts, so it cannot be tapped again during the
        // request.
        resendButton.setEnabled(false);
        verifyTask = new EmailVerificationTask(this, this);
        verifyTask.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_re_send:
                resendVerificationEmail();
                break;
            case R.id.button_not_now:
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification);
        initViews();
        AnalyticsEvent.VerifyEmailUpSellScreenView.create().dispatch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a verification request still in flight when the screen goes away.
        TaskUtils.cancelTask(verifyTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so an email verified while the user was elsewhere closes the
        // screen on return.
        if (VaultSettings.accountEmailVerified.getValue())
            finish();
    }

    @Override
    public void onPushEvent(final String flag) {
        super.onPushEvent(flag);
        // The toast and finish are posted to the UI thread; flags other than "EMAIL_VERIFICATION"
        // do nothing here beyond the superclass call.
        runOnUiThread(() -> {
            if ("EMAIL_VERIFICATION".equals(flag)) {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.email_already_verified, Toast.LENGTH_SHORT);
                toast.show();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
