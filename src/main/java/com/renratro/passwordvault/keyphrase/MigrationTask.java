/*
 * Background task that changes the keyphrase to the text in the activity's keyphrase field and
 * reports the outcome on the activity. AsyncTask runs onPreExecute on the UI thread first, which
 * shows progress, hides the keyboard and copies the field into passphrase. doInBackground then
 * passes that copy to KeyPhraseManager.changeKeyPhrase. onPostExecute shows a success dialog, a
 * subscription dialog that finishes the activity, or an error text, and in every case clears the
 * activity's saving flag.
 */
package com.renratro.passwordvault.keyphrase;

import android.os.AsyncTask;

import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.fingerprint.FingerprintKeyHelper;
import com.renratro.passwordvault.fingerprint.FingerprintState;
import com.renratro.passwordvault.provisioning.KeyPhraseManager;
import com.renratro.passwordvault.util.DialogFactory;
import com.renratro.passwordvault.util.KeyboardUtils;
import com.renratro.passwordvault.util.StringUtils;
import com.renratro.pwm.android.sprint.R;

import java.io.IOException;

class MigrationTask extends AsyncTask<Void, Void, LoginResult> {
    final ChangeKeyPhraseActivity activity;
    /**
     * Filled only in onPreExecute, which AsyncTask always runs before doInBackground.
     */
    private char[] passphrase;

    MigrationTask(ChangeKeyPhraseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected LoginResult doInBackground(Void... params) {
        LoginResult loginResult;
        try {
            KeyPhraseManager.changeKeyPhrase(passphrase);
            // A null exception marks success; only an IOException is turned into a failure result.
            loginResult = new LoginResult(activity.getApplicationContext(), null);
        } catch (IOException e) {
            activity.logger.error("Exception in Migration Flow: " + e.getMessage());
            loginResult = LoginResult.fromException(activity.getApplicationContext(), e);
        }
        return loginResult;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.progressBar.show();
        KeyboardUtils.hideKeyboard(activity);
        passphrase = StringUtils.toCharArray(activity.keyPhraseField.getText());
    }

    @Override
    protected void onPostExecute(LoginResult result) {
        super.onPostExecute(result);
        if (activity.progressBar != null) {
            activity.progressBar.hide();
        }
        // A null result is handled the same way as an OK status.
        if (result == null || result.getStatusCode() == StatusCode.OK) {
            activity.confirmPasswordField.requestFocus();
            // Read before resetKeys, so the success dialog learns whether a fingerprint cipher
            // existed before the reset.
            boolean hasCipher = FingerprintState.hasCipher();
            FingerprintKeyHelper.resetKeys();
            FingerprintState.refreshState(activity);
            activity.showSuccessDialog(hasCipher);
        } else if (result.getStatusCode() == StatusCode.UNSUPPORTED_SUBSCRIPTION) {
            DialogFactory.createInvalidSubscriberDialog(activity, R.string.got_it, (dialog, which) -> {
                dialog.dismiss();
                activity.finish();
            }).show();
        } else {
            activity.errorView.setText(result.getMessage(activity.getString(R.string.error_migration_failed)));
            activity.errorView.setTextColor(activity.getResources().getColor(R.color.textColorError));
        }
        activity.saving = false;
    }
}
