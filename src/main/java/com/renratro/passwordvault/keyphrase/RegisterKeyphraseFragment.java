/*
 * Runs the create-keyphrase screen: the user types a keyphrase and its confirmation, text watchers
 * drive the strength meter and the Next button, and Next validates both fields before setup
 * starts. With the fingerprint switch on, a salted key is derived first and a fingerprint dialog
 * must succeed before setup. Setup runs in KeyphraseSetupTask, and at most one such task runs at a
 * time. When the base class asks to navigate on, an email breach scan runs first and its callback
 * resumes the base navigation; the scan is cancelled if the fragment is destroyed or its activity
 * finishes.
 */
package com.renratro.passwordvault.keyphrase;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.renratro.android.lib.common.util.AsyncTaskHelper;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.csid.BreachCheckClient;
import com.renratro.passwordvault.csid.SaveUserRestClient;
import com.renratro.passwordvault.fingerprint.FingerprintDialogs;
import com.renratro.passwordvault.notification.PostLaunchNotifications;
import com.renratro.passwordvault.provisioning.KeyPhraseManager;
import com.renratro.passwordvault.provisioning.ProvisioningTask;
import com.renratro.passwordvault.util.CryptoUtil;
import com.renratro.passwordvault.util.StringUtils;
import com.renratro.pwm.android.sprint.R;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;

public class RegisterKeyphraseFragment extends KeyPhraseSetupFragment implements View.OnFocusChangeListener {
    private static final Logger logger = LoggerFactory.getLogger(RegisterKeyphraseFragment.class);

    protected EditText confirmField;
    /**
     * When set, this is posted on focus in place of the default scroll to the focused field.
     */
    protected Runnable pendingAction;
    protected ImageView toggleIcon;
    private EmailBreachScanTask breachTask;
    private TextInputLayout confirmInputLayout;
    private ProvisioningTask<byte[], Void, Void> setupTask;

    /**
     * Written by BreachResultHandler just before navigation resumes; -1 when the scan could not
     * run or the breach check failed.
     */
    int breachResult;

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);
        fingerprintToggle = v.findViewById(R.id.fingerprint_toggle_button);
        // Unchecking also wipes fingerprint keys through FingerprintToggleListener, including when
        // the fingerprint dialog's cancel path unchecks it below.
        fingerprintToggle.setOnCheckedChangeListener(new FingerprintToggleListener(this));

        // The keyphrase itself is read from editField.
        confirmField = v.findViewById(R.id.confirm_password);
        confirmInputLayout = v.findViewById(R.id.text_input_confirm_password);
        toggleIcon = v.findViewById(R.id.icShowConfirmPassword);

        ConfirmKeyphraseWatcher confirmKeyphraseWatcher = new ConfirmKeyphraseWatcher(this);
        RegisterKeyphraseWatcher keyphraseWatcher = new RegisterKeyphraseWatcher(this);

        // The keyphrase watcher updates the strength meter and the Next state on every edit of
        // editField.
        editField.addTextWatcher(keyphraseWatcher);
        confirmField.addTextChangedListener(confirmKeyphraseWatcher);

        editField.setOnFocusChangeListener(this);
        confirmField.setOnFocusChangeListener(this);

        toggleIcon.setOnClickListener(new PasswordVisibilityToggle(this));

        // The reminder dialog opens each time views are bound; the toolbar info icon can reopen
        // it.
        showReminderDialog();
    }

    /**
     * Gaining focus shows the strength meter for the keyphrase field and posts a scroll; losing
     * focus validates the field that lost it.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        int id = view.getId();
        if (hasFocus) {
            if (id == R.id.text_input) {
                editField.showStrength();
            }

            // Posting runs the scroll later on the UI thread, after this focus callback returns.
            scrollView.post(getFocusAction(id));
        } else if (id == R.id.confirm_password && editField.getText().length() > 0) {
            // The confirm field is checked on blur only when the keyphrase has text, so an empty
            // keyphrase produces no mismatch error here.
            validateConfirm();
        } else if (id == R.id.text_input) {
            editField.hideStrength();
            validateInput();
        }
    }

    @Override
    protected void onNextClicked() {
        // Next is disabled first so repeated taps cannot start a second flow; if validation fails
        // it stays off until the watcher re-enables it.
        setNextEnabled(false);

        if (!validateAll()) {
            return;
        }

        char[] keyphraseChars = StringUtils.toCharArray(editField.getText());

        // With fingerprint on, the key is derived here with a fresh salt and the characters are
        // wiped at once; as long as the salt is non-empty, KeyphraseSetupTask uses the passed salt
        // and key and never reads the wiped array. The same key is handed to the fingerprint
        // dialog.
        if (fingerprintToggle.isChecked()) {
            String saltStr = CryptoUtil.generateSalt();
            byte[] key = CryptoUtil.deriveKeyWithSalt(keyphraseChars, saltStr);
            Arrays.fill(keyphraseChars, (char) 0x0);
            FingerprintDialogs.showDialog(getActivity(), "SetupKeyphrase", di -> {
                // Cancel path: re-enables Next and unchecks the switch, which in turn resets the
                // fingerprint keys.
                setNextEnabled(true);
                fingerprintToggle.setChecked(false);
            }, () -> {
                // Success path continues with the salted setup.
                logger.debug("Setting up Keyphrase Record.");
                startSetup(keyphraseChars, saltStr, key);
            }, key);
        } else {
            logger.debug("Setting up Keyphrase Record.");
            // Without fingerprint, the task derives the key itself from these characters and wipes
            // them afterwards.
            startSetup(keyphraseChars, null, null);
        }
    }

    @Override
    protected void showLoading() {
        super.showLoading();
        confirmField.setEnabled(false);
    }

    protected boolean validateAll() {
        // Short-circuits, so the confirm field is not checked, and no mismatch is shown, while the
        // keyphrase itself is invalid.
        return validateInput() && validateConfirm();
    }

    protected boolean validateConfirm() {
        // An empty confirmation gets a required error; a mismatch clears the confirm field so it
        // must be typed again; a match clears the error.
        if (confirmField.length() == 0) {
            confirmInputLayout.setErrorEnabled(true);
            confirmInputLayout.setError(getString(R.string.error_confirm_key_phrase_required));
            return false;
        } else if (!StringUtils.contentEquals(editField.getText(), confirmField.getText())) {
            confirmField.setText("");
            confirmInputLayout.setErrorEnabled(true);
            confirmInputLayout.setError(getString(R.string.error_keyphrase_mismatch));
            return false;
        } else {
            confirmInputLayout.setError(null);
            confirmInputLayout.setErrorEnabled(false);
            return true;
        }
    }

    void showConfirmation() {
        // A null transformation shows the text unmasked; the cursor is then placed at the end.
        confirmField.setTransformationMethod(null);
        confirmField.setSelection(confirmField.length());
    }

    protected void clearErrors() {
        confirmInputLayout.setError(null);
        confirmInputLayout.setErrorEnabled(false);
    }

    protected void trackView() {
        AnalyticsEvent.RegisterKeyphraseView.create().dispatch();
    }

    @Override
    public void onSetupDone() {
        AnalyticsEvent.RegisterKeyphraseCancel.create().withKeyphraseWindow().dispatch();
    }

    protected boolean canSubmit() {
        // Only checks that the confirmation is non-empty; whether it matches is left to
        // validateConfirm on Next or on blur.
        return KeyPhraseValidator.isValid(editField.getText()) && confirmField.length() > 0;
    }

    @Override
    protected void onBeforeComplete() {
        AnalyticsEvent.RegisterKeyphraseDone.create().dispatch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels and drops any breach scan still held when the fragment goes away.
        if (breachTask != null) {
            AsyncTaskHelper.cancel(breachTask);
            breachTask = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Activity activity = getActivity();
        // Pausing cancels the scan only when the activity is finishing; an ordinary pause lets it
        // continue.
        if (activity != null && activity.isFinishing() && breachTask != null) {
            AsyncTaskHelper.cancel(breachTask);
            breachTask = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the context and the views bound earlier in bindViews.
        configureInput(getContext());
        trackView();
    }

    @Override
    protected void setupToolbar(View v) {
        super.setupToolbar(v);
        ImageView iconInfo = v.findViewById(R.id.ic_info);
        iconInfo.setVisibility(View.VISIBLE);
        // The info icon reopens the keyphrase reminder dialog.
        iconInfo.setOnClickListener(view -> {
            showReminderDialog();
        });
    }

    protected void scrollToField(int fieldId) {
        // Scrolls far enough to show the bottom of the confirm field plus the Next button's height
        // below it; other ids are left to subclasses.
        if (fieldId == R.id.confirm_password) {
            scrollView.smoothScrollTo(0, confirmInputLayout.getBottom() + nextButton.getHeight());
        }
    }

    @Override
    protected void setInputEnabled(boolean enabled) {
        super.setInputEnabled(enabled);
        confirmField.setEnabled(enabled);
        setNextEnabled(true);
    }

    @Override
    protected boolean validateInput() {
        // Adds KeyPhraseValidator's rule on top of the base check; failing it clears the
        // confirmation and shows the minimum-length message.
        boolean validation = super.validateInput();

        if (validation && !KeyPhraseValidator.isValid(editField.getText())) {
            confirmField.setText("");
            editField.setErrorText(minLengthMessage);
            validation = false;
        }

        return validation;
    }

    @Override
    protected void notifyNavigationCallback() {
        // Navigation is deferred: a breach scan runs first, and BreachResultHandler resumes it
        // through continueAfterBreachScan.
        startBreachScan();
    }

    // Continues with the base navigation once the breach scan has reported its result.
    void continueAfterBreachScan() {
        super.notifyNavigationCallback();
    }

    void setTransformation(PasswordTransformationMethod passwordTransformationMethod) {
        confirmField.setTransformationMethod(passwordTransformationMethod);
        confirmField.setSelection(confirmField.length());
    }

    private void startBreachScan() {
        View view = getView();
        // Without a view, neither the scan nor the deferred navigation happens.
        if (view == null) {
            return;
        }

        // The progress bar stays visible while the scan runs.
        view.findViewById(R.id.loading_view_progress_bar).setVisibility(View.VISIBLE);

        BreachResultHandler breachResultHandler = new BreachResultHandler(this);
        // The task is kept so onPause and onDestroy can cancel it.
        breachTask = new EmailBreachScanTask(getActivity(), breachResultHandler);
        breachTask.execute();
    }

    protected void configureInput(Context context) {
        confirmInputLayout.setVisibility(View.VISIBLE);
        toggleIcon.setVisibility(View.VISIBLE);
        showPasswordIcon.setVisibility(View.VISIBLE);
        declarationText.setVisibility(View.VISIBLE);

        editField.setVisibility(View.VISIBLE);
        // NEXT moves the keyboard on to the following field rather than submitting.
        editField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editField.setupKeyboard(context);

        nextButton.setText(R.string.create);
        toolbarTitle.setText(R.string.keyphrase_create);
        declarationText.setText(R.string.keyphrase_warning);

        // Focus is requested for the scroll view rather than for either input.
        scrollView.requestFocus();

        setupFingerprintToggle();
    }

    protected void reportFailure(LoginResult result) {
        AnalyticsEvent.dispatchFeatureFailEvent(AnalyticsEvent.RegisterKeyphraseFail,
                result.getStatusCode(),
                "Register Keyphrase");
    }

    @Override
    protected void completeSetup(byte[] key) {
        super.completeSetup(key);
        // After the base completion, the create-account notification is scheduled.
        PostLaunchNotifications.CREATE_ACCOUNT.schedule();
    }

    protected Runnable getFocusAction(int viewId) {
        // A set pendingAction wins over the default scroll to the focused field.
        if (pendingAction != null) {
            return pendingAction;
        } else {
            return new ScrollRunnable(this, viewId);
        }
    }

    protected void startSetup(char[] keyphraseChars, String salt, byte[] key) {
        // A new setup task starts only when none exists or the last one has finished; a call while
        // one runs is ignored.
        if (setupTask == null || setupTask.getStatus() == AsyncTask.Status.FINISHED) {
            setupTask = new KeyphraseSetupTask(getActivity(), keyphraseChars, salt, key);
            setupTask.execute();
        }
    }

    /**
     * Sets up the keyphrase off the UI thread and records a LoginResult that onPostExecute uses to
     * complete setup or report failure.
     */
    private class KeyphraseSetupTask extends ProvisioningTask<byte[], Void, Void> {
        private char[] keyphraseChars;
        private LoginResult status;
        private String salt;
        private byte[] keyBytes;

        KeyphraseSetupTask(Context context, char[] keyphraseChars, String salt, byte[] keyBytes) {
            super(context);
            this.salt = salt;
            this.keyBytes = keyBytes;
            this.keyphraseChars = keyphraseChars;
        }

        @Override
        protected byte[] doInBackground(Void... params) {
            try {

                // Without a salt or key, KeyPhraseManager derives the key from the characters;
                // with both, the salted key from onNextClicked is used to complete the setup.
                if (TextUtils.isEmpty(salt) || keyBytes == null) {
                    keyBytes = KeyPhraseManager.setupKeyPhrase(keyphraseChars);
                } else {
                    KeyPhraseManager.completeKeyPhraseSetup(salt, keyBytes);
                }

                // The characters are wiped whichever branch ran, before the null check.
                Arrays.fill(keyphraseChars, (char) 0x0);

                // A null key becomes an OTHER_ERROR failure.
                if (keyBytes == null) {
                    throw new StandardException(context,
                            StatusCode.OTHER_ERROR,
                            null,
                            "Error during keyphrase setup.");
                }

                // Built with no exception; onPostExecute compares this status code with OK.
                status = new LoginResult(context, null);

                return keyBytes;
            } catch (IOException e) {
                logger.error("Error Setting up KeyPhrase...", e);
                // On IOException the status is built from the exception and the returned key is
                // null.
                status = LoginResult.fromException(context, e);
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            // The setup-failed text is set before the work starts; showLoading also disables the
            // confirm field.
            setMessage(RegisterKeyphraseFragment.this.getString(R.string.error_key_account_keyphrase_setup_failed));
            showLoading();
        }

        @Override
        protected void onPostExecute(byte[] key) {
            // Success hands the key to completeSetup; failure re-enables input, shows the status
            // message and reports the failure to analytics.
            if (status.getStatusCode() == StatusCode.OK) {
                completeSetup(key);
            } else {
                setInputEnabled(true);
                showError(status.getMessage(message));
                reportFailure(status);
            }
        }
    }

    /**
     * Implemented by BreachResultHandler; called from the scan task's onPostExecute.
     */
    interface BreachResultCallback {
        void onResult(int result);
    }

    /**
     * Static, with a WeakReference, so the task holds no strong reference to the activity.
     */
    private static class EmailBreachScanTask extends AsyncTask<Void, String, Integer> {
        private WeakReference<Activity> activityRef;
        private RegisterKeyphraseFragment.BreachResultCallback callback;

        private EmailBreachScanTask(Activity activity, RegisterKeyphraseFragment.BreachResultCallback callback) {
            activityRef = new WeakReference<>(activity);
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(Void... param) {
            Activity activity = activityRef.get();

            // Returns -1 without any network call when the activity is gone or finishing.
            if (activity == null || activity.isFinishing()) {
                return -1;
            }

            // The result stays -1 if the breach check throws.
            int result = -1;
            String email = VaultSettings.email.get();
            try {
                result = BreachCheckClient.getInstance(activity).checkUsername(email);
            } catch (IOException e) {
                logger.error("Error in email breach scan", e);
                return -1;
            }

            // The email is saved only after a successful breach check; a save failure is logged
            // and does not change the result.
            try {
                SaveUserRestClient saveUserRestClient = new SaveUserRestClient();
                saveUserRestClient.saveUserInfo(email);
            } catch (IOException e) {
                logger.error("Error saving username", e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Activity activity = activityRef.get();
            // The callback is skipped once the activity has been collected.
            if (activity == null) {
                return;
            }
            callback.onResult(result);
        }
    }
}
