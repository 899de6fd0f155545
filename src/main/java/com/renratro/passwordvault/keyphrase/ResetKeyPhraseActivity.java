/*
 * Screen that starts a keyphrase reset for the stored account. Continue checks the account:
 * without an account id a toast is shown, with a verified email a verification dialog opens in
 * mode 1, and otherwise a CheckEmailStatusTask runs. launchSetupAccount opens
 * SetupAccountActivity, and a successful result from it closes this screen with RESULT_OK. While
 * resumed, the screen listens for push events, which can reopen the verification dialog in mode 1
 * or show a dialog leading back to onboarding, as a forced-logout flag on resume also does.
 */
package com.renratro.passwordvault.keyphrase;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.accountrecovery.VerificationDialogFragment;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.passwordvault.provisioning.ProvisioningTask;
import com.renratro.passwordvault.pushnotification.PushNotificationManager;
import com.renratro.passwordvault.ui.activity.BaseAppCompatActivity;
import com.renratro.passwordvault.ui.activity.EmailVerificationUpSellActivity;
import com.renratro.passwordvault.ui.activity.OnBoardingActivity;
import com.renratro.passwordvault.ui.activity.SetupAccountActivity;
import com.renratro.passwordvault.ui.views.CustomContentLoadingProgressBar;
import com.renratro.passwordvault.util.DialogFactory;
import com.renratro.passwordvault.util.TaskUtils;
import com.renratro.pwm.android.sprint.R;

public class ResetKeyPhraseActivity extends BaseAppCompatActivity implements PushNotificationManager.PushListener {
    final Logger log = LoggerFactory.getLogger(ResetKeyPhraseActivity.class);
    private Dialog dialog;
    /**
     * Taken from the stored username in onCreate; an empty value aborts creation.
     */
    protected String email;
    protected CustomContentLoadingProgressBar loadingBar;
    /**
     * Reset action from the launching intent, 0 when absent, passed on unchanged to
     * SetupAccountActivity.
     */
    private int resetAction;
    /**
     * At most one task runs at a time: startResetTask makes a new one only when none exists or the
     * last one has finished, and onDestroy cancels it.
     */
    private ProvisioningTask<Void, Void, Void> resetTask;

    private void setupToolbar() {
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        if (toolbarTitle != null) {
            toolbarTitle.setText(R.string.reset_keyphrase);
        }
        ImageButton close = findViewById(R.id.toolbar_back_button);
        if (close != null) {
            close.setImageResource(R.drawable.close_button_selector);
            close.setOnClickListener(new ActivityFinishClickListener(this));
        }
    }

    private void setupViews() {
        ((Button) findViewById(R.id.button_continue)).setOnClickListener(new ResetClickListener(this));
        loadingBar = findViewById(R.id.loading_view);
    }

    /**
     * Cases are checked in order: no account id gives a short toast and nothing else, a verified
     * email shows the verification dialog in mode 1, and an unverified one starts the reset task.
     */
    void checkAccountAndVerify() {
        if (!AccountSession.getInstance().hasAccountId()) {
            Toast.makeText(getApplicationContext(), R.string.error_account_not_registered, Toast.LENGTH_SHORT).show();
        } else if (VaultSettings.EMAIL_VERIFIED.get()) {
            showVerificationDialog(1);
        } else {
            startResetTask(email);
        }
    }

    /**
     * Opens the upsell screen with screen-lock support turned off, under request code 14.
     */
    void launchUpSell() {
        Intent upsellIntent = new Intent(this, EmailVerificationUpSellActivity.class);
        upsellIntent.putExtra("com.renratro.android.password.vault.activity.extra.ScreenLockSupport", false);
        startActivityForResult(upsellIntent, 14);
    }

    void showOnboardingDialog() {
        if (dialog == null) {
            dialog = DialogFactory.createForceLogoutDialog(this, (dialog, which) -> {
                dialog.dismiss();
                Intent onboardingIntent = new Intent(getApplicationContext(), OnBoardingActivity.class);
                // NEW_TASK with CLEAR_TASK makes onboarding the root of a fresh task, removing
                // this screen and everything beneath it.
                onboardingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(onboardingIntent);
            });
        }
        dialog.show();
    }

    void launchSetupAccount() {
        Intent intent = new Intent(this, SetupAccountActivity.class);
        intent.putExtra("com.renratro.android.password.vault.activity.action.Reset_KeyPhrase", resetAction);
        intent.putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 16);
        // The keyphrase is forgotten, so the setup screen must not ask for it.
        intent.putExtra("com.renratro.android.password.vault.activity.extra.ScreenLockSupport", false);
        // Request code 16 is the one onActivityResult turns into RESULT_OK and finish.
        startActivityForResult(intent, 16);
    }

    void startResetTask(String email) {
        // A task that is still pending or running blocks a second start, so double taps run only
        // one check.
        if (resetTask == null || resetTask.getStatus() == AsyncTask.Status.FINISHED) {
            resetTask = new CheckEmailStatusTask(this, this);
            resetTask.execute(new Void[0]);
        }
    }

    void showVerificationDialog(int action) {
        VerificationDialogFragment dialog = (VerificationDialogFragment) getSupportFragmentManager().findFragmentByTag("verification-dialog");
        // A new dialog is added only when none exists or isAdded() is false for the existing one.
        if (dialog == null || !dialog.isAdded()) {
            dialog = VerificationDialogFragment.newInstance(action);
            dialog.setCancelable(true);
            // The callback receives the same action value the dialog was created with.
            dialog.setCallback(new ResetDialogCallback(this, action));
            dialog.show(getSupportFragmentManager(), "verification-dialog");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful setup closes this screen with the same result.
        if (requestCode == 16 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_key_phrase);
        setupToolbar();
        setupViews();
        email = VaultSettings.USERNAME.get();
        // Creation fails with a RuntimeException when no username is stored, so this screen needs
        // one to be present.
        if (TextUtils.isEmpty(email)) {
            throw new RuntimeException("Email is invalid.");
        }
        resetAction = getIntent().getIntExtra("com.renratro.android.password.vault.activity.action.Reset_KeyPhrase", 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TaskUtils.cancelTask(resetTask);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current for later reads; resetAction itself is read only in onCreate.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Push events are received only between onResume and onPause; pausing also dismisses an
        // open verification dialog, which showVerificationDialog can rebuild.
        PushNotificationManager.getInstance().removeListener(this);
        VerificationDialogFragment dialog = (VerificationDialogFragment) getSupportFragmentManager().findFragmentByTag("verification-dialog");
        if (dialog != null && dialog.isAdded()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With the forced-logout flag set, the onboarding dialog is shown and no push listener is
        // added.
        if (VaultSettings.FORCED_LOGOUT.get()) {
            showOnboardingDialog();
        } else {
            PushNotificationManager.getInstance().addListener(this);
        }
    }

    @Override
    public void onPushEvent(String messageType) {
        // Push events are handled on the UI thread, where fragment and dialog calls must run.
        runOnUiThread(() -> {
            if ("EMAIL_VERIFICATION".equals(messageType)) {
                VerificationDialogFragment dialog = (VerificationDialogFragment) getSupportFragmentManager().findFragmentByTag("verification-dialog");
                // Only an attached dialog in another mode is replaced, by a new one in mode 1;
                // when there is no dialog, or it is already in mode 1, nothing changes.
                if (dialog != null && dialog.getMode() != 1 && dialog.isAdded()) {
                    dialog.dismiss();
                    showVerificationDialog(1);
                }
            } else if ("ACCOUNT_SETUP_LOGOUT".equals(messageType)) {
                showOnboardingDialog();
            }
        });
    }
}
