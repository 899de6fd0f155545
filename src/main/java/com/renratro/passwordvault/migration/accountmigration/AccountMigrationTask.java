/*
 * Runs the beta-to-production account migration in the background and reports the outcome to the
 * activity. onPreExecute shows a progress dialog that cannot be cancelled. doInBackground submits
 * the request through ProvisioningManager, uploads logins and posts the app version, and records
 * in step how far it got. onPostExecute then opens the next screen or shows an error. The step and
 * result fields are written in the background and read afterwards to choose the analytics event
 * and the message.
 */
package com.renratro.passwordvault.migration.accountmigration;

import android.app.ProgressDialog;
import android.content.Context;

import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.loginversion.LoginVersionService;
import com.renratro.passwordvault.provisioning.ProvisioningManager;
import com.renratro.passwordvault.provisioning.ProvisioningRequest;
import com.renratro.passwordvault.provisioning.ProvisioningTask;
import com.renratro.passwordvault.sync.LoginSync;
import com.renratro.passwordvault.util.AccessibilityUtils;
import com.renratro.passwordvault.util.DialogFactory;
import com.renratro.pwm.android.sprint.R;

import java.io.IOException;

class AccountMigrationTask extends ProvisioningTask<Boolean, ProvisioningRequest, Void> {
    final BetaToProdMigrationActivity activity;
    private LoginResult result;
    private String username;
    private ProgressDialog progressDialog;
    /**
     * Progress marker written by doInBackground and read by onPostExecute; only stepStart and
     * stepCancelled lead to an analytics event there.
     */
    private int step;
    private final int stepStart = 0;
    private final int stepCancelled = 1;
    private final int stepRegistered = 2;
    private final int stepSynced = 3;

    AccountMigrationTask(BetaToProdMigrationActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(ProvisioningRequest... params) {
        try {
            this.step = stepStart;
            ProvisioningRequest request = params[0];
            ProvisioningManager provisioningManager = ProvisioningManager.getInstance(this.activity.getApplicationContext());
            this.username = request.username;
            // The result is stored even when a cancel follows, so onPostExecute still has a
            // LoginResult to report from.
            this.result = provisioningManager.submitKeyPhrase(request);
            if (this.isCancelled()) {
                this.step = stepCancelled;
                return false;
            }
            AnalyticsEvent.RegisterAccountDone.create().dispatch();
            this.step = stepRegistered;
            LoginSync.uploadLogins();
            // A cancel after the upload returns false with step still at stepRegistered, so
            // onPostExecute dispatches neither the register-fail nor the register-cancel event.
            if (this.isCancelled()) {
                return false;
            }

            this.step = stepSynced;
            String appVersion = VaultSettings.appVersion.get();
            LoginVersionService.getInstance().postLoginVersion(appVersion);
            return true;
        } catch (IOException e) {
            this.activity.logger.error("Error during beta to prod migration.", e, new Object[0]);
            this.result = LoginResult.fromException(this.context, e);
            return false;
        }
    }

    @Override
    protected void onPreExecute() {
        this.progressDialog = new ProgressDialog(this.activity, R.style.AlertDialogStyle);
        this.progressDialog.setTitle(null);
        this.progressDialog.setMessage(this.activity.getString(R.string.account_migration_dialog));
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setOnCancelListener(null);
        this.progressDialog.show();
        // Stores the generic failure text in the inherited message field; onPostExecute passes it
        // to result.getMessage.
        this.setMessage(this.activity.getString(R.string.error_account_migration_failed));
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            // The migration flags are written before the finishing check, so the migration is
            // recorded even when the screen is already gone and no navigation follows.
            MigrationHelper.migrateIfNeeded(this.activity.getBaseContext());

            this.activity.logger.info("Account Migration is completed!", new Object[0]);
            if (this.activity.isFinishing() || this.activity.isDestroyed()) {
                return;
            }
            this.progressDialog.dismiss();

            // Without a stored value the user goes to account setup, otherwise to the main screen;
            // both paths finish this activity.
            if (!AccessibilityUtils.hasStoredValue()) {
                this.activity.goToSetupAccount();
            } else {
                this.activity.goToMain();
            }
        } else {
            // A locked login shows a modal dialog but does not return, so it also continues to the
            // analytics and the inline error below.
            if (this.result.isLoginLocked()) {
                if (this.result.getStatusCode() == StatusCode.LOGIN_LOCKOUT) {
                    AnalyticsEvent.SigninAccountLockout.create().dispatch();
                }

                if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
                    this.activity.showDialog(this.result.getTitle(), this.result.getMessage(this.message), R.string.ok, -1, null);
                }
            } else if (this.result.getStatusCode() == StatusCode.UNSUPPORTED_SUBSCRIPTION) {
                if (this.activity.isFinishing() || this.activity.isDestroyed()) {
                    return;
                }
                this.progressDialog.dismiss();
                this.activity.showError(this.result.getMessage(this.message));
                DialogFactory.createInvalidSubscriberDialog(this.context, R.string.got_it, (dialog, which) -> {
                    dialog.dismiss();
                }).show();
                // An unsupported subscription shows its own dialog and the inline error, and returns
                // before the analytics.
                return;
            }

            // step separates a failure during key-phrase submission (stepStart) from a cancel
            // right after it (stepCancelled).
            if (this.step == stepStart) {
                AnalyticsEvent.RegisterAccountFail.create().dispatch();
            } else if (this.step == stepCancelled) {
                AnalyticsEvent.RegisterAccountCancel.create().dispatch();
            }

            // When the activity is finishing or destroyed, nothing is shown and the step is only
            // logged.
            if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
                this.progressDialog.dismiss();
                this.activity.showError(this.result.getMessage(this.message));
            } else {
                this.activity.logger.info("Migration is cancelled in step: " + this.step, new Object[0]);
            }
        }

    }
}
