/*
 * Unlock screen that gates the vault behind a keyphrase or a fingerprint, shown full screen or as
 * an autofill-style dialog. onResume picks the fingerprint or keyphrase layout, checks the
 * lockout, starts a background login-version check and starts fingerprint listening. Both unlock
 * paths get a key, test it by decrypting the stored verification string, and on success open a
 * session and finish with RESULT_OK. While the version check runs (updating), unlock attempts only
 * show progress, and onVersionChecked retries any typed keyphrase. A fingerprint key that fails
 * verification is kept in pendingKey and handed to a MigrationTask after the next successful
 * keyphrase unlock.
 */
package com.renratro.passwordvault.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.Application;
import com.renratro.passwordvault.HomeStackExit;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.loginversion.LoginVersionService;
import com.renratro.passwordvault.fingerprint.FingerprintAuthenticator;
import com.renratro.passwordvault.fingerprint.FingerprintKeyHelper;
import com.renratro.passwordvault.fingerprint.FingerprintState;
import com.renratro.passwordvault.keyphrase.ResetKeyPhraseActivity;
import com.renratro.passwordvault.keyphrase.migration.MigrationTask;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.passwordvault.pushnotification.PushNotificationManager;
import com.renratro.passwordvault.sync.EncryptedLogin;
import com.renratro.passwordvault.sync.PasswordManagerApi;
import com.renratro.passwordvault.sync.SyncManager;
import com.renratro.passwordvault.ui.views.CustomContentLoadingProgressBar;
import com.renratro.passwordvault.ui.views.CustomTextInputLayout;
import com.renratro.passwordvault.util.CryptoUtil;
import com.renratro.passwordvault.util.DialogFactory;
import com.renratro.passwordvault.util.KeyboardUtils;
import com.renratro.passwordvault.util.LoginAttemptTracker;
import com.renratro.passwordvault.util.SessionManager;
import com.renratro.passwordvault.util.StringUtils;
import com.renratro.passwordvault.util.TaskUtils;
import com.renratro.passwordvault.util.text.ToolbarFontUtils;
import com.renratro.pwm.android.sprint.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

public class MasterPasswordActivity extends AppCompatActivity implements FingerprintAuthenticator.FingerprintListener, PushNotificationManager.PushListener {
    /**
     * Static so the static nested LatestVersionTask can log without holding the activity.
     */
    private static Logger logger = LoggerFactory.getLogger(MasterPasswordActivity.class);

    /**
     * authMode holds one of these two values, and onDestroy uses it to pick which cancel event to
     * send.
     */
    protected final int keyphraseMode = 0;
    protected final int fingerprintMode = 1;

    protected EditText passwordInput;
    protected Button unlockButton;
    protected FingerprintAuthenticator fingerprintAuth;
    protected int authMode;
    protected CustomContentLoadingProgressBar progressBar;
    /**
     * Set by the 10-second timer when a version check is still running, then ORed into
     * versionNeeded.
     */
    protected boolean timedOut;
    /**
     * True from the launch of LatestVersionTask until onVersionChecked. While it is set, new
     * checks are blocked and unlock attempts only show the progress bar.
     */
    protected boolean updating;
    /**
     * Once true, startVersionCheck starts no further check for this activity instance.
     */
    protected boolean versionNeeded;
    protected LatestVersionTask versionTask;
    protected MigrationTask keyphraseTask;
    /**
     * Set before the migration task is launched, and startKeyphraseVerify launches no other task
     * while it is true.
     */
    boolean keyphraseTaskStarted;
    /**
     * Set when a fingerprint-decrypted key fails verification. It hides the fingerprint option and
     * sends the next keyphrase success into the migration task instead of finishing.
     */
    boolean fingerprintMismatch;
    protected boolean thirdParty;
    CustomTextInputLayout passwordLayout;
    private BroadcastReceiver exitReceiver;
    private Dialog onboardingDialog;
    private boolean fingerprintPromptShown;
    /**
     * Key decrypted by fingerprint that failed verification. It is held until a keyphrase unlock
     * hands it to the migration task, and it is zero-filled when the screen finishes.
     */
    private byte[] pendingKey;
    private MasterPasswordTextWatcher passwordWatcher;
    protected LoginAttemptTracker attemptTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Result code -2 stays in place unless finishWithSuccess replaces it with RESULT_OK.
        setResult(-2);
        exitReceiver = new ExitBroadcastReceiver(this);
        // Other screens in the home stack can close this one through this receiver, which is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, new IntentFilter("com.renratro.android.home.intent.stack.action.Exit"));

        Intent intent = getIntent();
        boolean dialogMode = false;
        if (intent != null){
            dialogMode = intent.getBooleanExtra("com.renratro.android.password.vault.activity.extra.ShowAsDialog", false);
            thirdParty = intent.getBooleanExtra("com.renratro.android.password.vault.activity.extra.ThirdParty", false);
        }
        // setTheme has to run before setContentView for the dialog theme to apply to the inflated
        // layout.
        if (dialogMode){
            setTheme(R.style.AppTheme_Autofill);
            setContentView(R.layout.activity_master_password_dialog);
        } else {
            setContentView(R.layout.activity_master_password);
        }

        fingerprintAuth = new FingerprintAuthenticator(this, this);

        attemptTracker = new LoginAttemptTracker(this, 1);
        attemptTracker.setDialogsEnabled(true);
        attemptTracker.setInflater(LayoutInflater.from(this));
        attemptTracker.setLockoutCallback(new KeyboardDismissCallback(this));
        // The dismiss callback is wired only in dialog mode.
        if (dialogMode){
            attemptTracker.setDismissCallback(new DialogDismissCallback(this));
        }
    }

    @Override
    public void onDestroy() {
        if (exitReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        }
        // Cancel analytics fire only when the screen goes away without a session, so a successful
        // unlock is not counted as a cancel.
        if (!SessionManager.hasSession()) {
            if (authMode == keyphraseMode) {
                AnalyticsEvent.VerifyKeyphraseCancel.create().withKeyphraseWindow().withThirdParty(thirdParty).dispatch();
            } else if (authMode == fingerprintMode) {
                AnalyticsEvent.VerifyFingerPrintCancel.create().withThirdParty(thirdParty).dispatch();
            }
        }
        if (versionTask != null) {
            TaskUtils.cancel(versionTask);
            versionTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A session already exists, so there is nothing to unlock and the screen closes at once.
        if (SessionManager.hasSession()) {
            finish();
        } else if (VaultSettings.forceLoggedOut.get()) {
            showOnboardingDialog();
        } else {
            PushNotificationManager.getInstance().addListener(this);
            showAuthMethod();
            // The version check and fingerprint listening start only when checkLockout returns
            // true. Otherwise the input just takes focus with the keyboard hidden.
            if (attemptTracker.checkLockout()) {
                startVersionCheck();
                if (FingerprintState.isInitialized()) {
                    fingerprintAuth.authenticate(FingerprintState.getCipher());
                }
            } else {
                passwordInput.requestFocus();
                KeyboardUtils.hideKeyboard(this);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PushNotificationManager.getInstance().removeListener(this);
        // Attempts are persisted and every running task is cancelled on pause, because onResume
        // starts them again. Cancelling versionTask reports a failed check through
        // LatestVersionTask.onCancelled.
        attemptTracker.saveAttempts();
        TaskUtils.cancel(versionTask);
        TaskUtils.cancel(keyphraseTask);
        fingerprintAuth.cancel();

        // pendingKey is zero-filled only when the activity is finishing, since a plain pause may
        // still need it for migration.
        if (isFinishing()) {
            if (pendingKey != null) {
                Arrays.fill(pendingKey, (byte) 0);
            }
            if (versionTask != null) {
                TaskUtils.cancel(versionTask);
                versionTask = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the whole home stack rather than revealing the screen underneath the unlock
        // screen.
        HomeStackExit.sendExitBroadcast(this);
        finish();
        Application.setExiting(true);
    }

    private void startVersionCheck() {
        // Without an account id there is no version to compare, so no check runs.
        if (!AccountSession.getInstance().hasAccountId()) {
            return;
        }
        // Only one check may run at a time, and none starts after a check has set versionNeeded.
        if (!versionNeeded && !updating && (versionTask == null || versionTask.getStatus() == AsyncTask.Status.FINISHED)) {
            timedOut = false;
            // Stop waiting for the version check after 10 seconds
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (updating) {
                    timedOut = true;
                    onVersionChecked(false);
                }
            }, TimeUnit.SECONDS.toMillis(10));
            // updating is set before execute so that unlock attempts made in the meantime wait for
            // the result.
            updating = true;
            versionTask = new LatestVersionTask(this);
            versionTask.execute();
        }
    }

    final void finishWithSuccess() {
        // Clears the lockout, requests a sync, hides the keyboard, and then closes the screen with
        // RESULT_OK.
        attemptTracker.resetLockout();
        SyncManager.getInstance().requestDefaultSync();
        KeyboardUtils.hideKeyboard(MasterPasswordActivity.this);
        setResult(RESULT_OK);
        finish();
    }

    protected void showFingerprintView() {
        AnalyticsEvent.VerifyFingerPrintView.create().withThirdParty(thirdParty).dispatch();
        authMode = fingerprintMode;
        View fingerprintView = findViewById(R.id.fingerprint_layout);
        fingerprintView.setVisibility(View.VISIBLE);
        findViewById(R.id.keyphrase_layout).setVisibility(View.GONE);
        ((Button)findViewById(R.id.keyphrase_instead_button)).setOnClickListener(new MasterPasswordClickListener(this));
        setupViews(fingerprintView);
    }

    protected void showAuthMethod(){
        // A stored fingerprint cipher makes fingerprint the default method, and keyphrase is the
        // fallback.
        if (FingerprintState.hasCipher()){
            showFingerprintView();
        } else {
            showKeyphraseView();
        }
    }

    protected void showKeyphraseView() {
        AnalyticsEvent.VerifyKeyphraseView.create().withKeyphraseWindow().withThirdParty(thirdParty).dispatch();
        authMode = keyphraseMode;
        View keyphraseView = findViewById(R.id.keyphrase_layout);
        keyphraseView.setVisibility(View.VISIBLE);
        findViewById(R.id.fingerprint_layout).setVisibility(View.GONE);

        View fingerprintInsteadButton = keyphraseView.findViewById(R.id.fingerprint_instead_button);
        fingerprintInsteadButton.setOnClickListener(new MasterPasswordHelpClickListener(this));

        // The fingerprint shortcut is hidden when fingerprint is not initialized or when the last
        // fingerprint key did not match.
        boolean hideFingerprintView = !FingerprintState.isInitialized() || fingerprintMismatch;
        keyphraseView.findViewById(R.id.fingerprint_auth).setVisibility(hideFingerprintView ? View.GONE : View.VISIBLE);

        View forgotView = keyphraseView.findViewById(R.id.forgot_keyphrase);
        // Whether the forgot-keyphrase link appears depends on a resource flag.
        if (getResources().getBoolean(R.bool.ForgetKeyPhraseSupported)) {
            forgotView.setVisibility(View.VISIBLE);
            forgotView.setOnClickListener(new ForgotKeyphraseClickListener(this));
        } else {
            forgotView.setVisibility(View.GONE);
        }
        setupViews(keyphraseView);
    }

    protected boolean showFingerprintSetupPrompt() {
        // Shows the enrollment prompt when fingerprint is initialized but no cipher is stored yet.
        // It is shown once per call to isListening, which resets fingerprintPromptShown.
        if (!fingerprintPromptShown && FingerprintState.isInitialized() && !FingerprintState.hasCipher()) {
            DialogActivity.start(MasterPasswordActivity.this, R.string.fingerprint_new_title, R.string.fingerprint_new_desc, R.string.enter_keyphrase);
            fingerprintPromptShown = true;
            return true;
        }
        return false;
    }

    void showOnboardingDialog() {
        if (onboardingDialog == null) {
            // The dialog is built once and reused on later forced logouts and push events.
            onboardingDialog = DialogFactory.createForceLogoutDialog(this, (dialog, which) -> {
                dialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), OnBoardingActivity.class);
                // Clearing the task leaves onboarding as the only activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            });
        }
        onboardingDialog.show();
    }

    @Override
    public void onCancelled() {
        // When the fingerprint prompt is cancelled, the screen falls back to keyphrase entry and
        // stops the authenticator.
        showKeyphraseView();
        if (fingerprintAuth != null) {
            fingerprintAuth.cancel();
        }
    }

    protected void startResetKeyphrase(int source) {
        Intent intent = new Intent(this, ResetKeyPhraseActivity.class);
        intent.putExtra("com.renratro.android.password.vault.activity.action.Reset_KeyPhrase", source);
        // Request code 16 is matched in onActivityResult.
        startActivityForResult(intent, 16);
    }

    @Override
    public void onAuthenticated() {
        Cipher cipher = fingerprintAuth.getCipher();
        // Without a cipher from the authenticator, the key cannot be decrypted, so the event is
        // ignored.
        if (cipher == null) {
            return;
        }
        // An unlock must wait for a running version check, and a pending version update starts a
        // check instead of unlocking.
        if (updating) {
            progressBar.show();
        } else if (VaultSettings.versionNeedsUpdate.get()) {
            logger.debug("Version needs update.");
            startVersionCheck();
        } else {
            byte[] key = FingerprintKeyHelper.decryptStored(cipher);
            // The key is accepted only if decrypting the stored verification value yields
            // non-empty text.
            String result = CryptoUtil.decryptString(VaultSettings.verification.get(), key);
            if (!TextUtils.isEmpty(result)) {
                logger.debug("Verify Fingerprint succeeded.");
                AnalyticsEvent.VerifyFingerPrintDone.create().dispatch();
                SessionManager.updateSession(key);
                finishWithSuccess();
            } else {
                logger.debug("Verify Fingerprint failed.");
                AnalyticsEvent.VerifyFingerPrintFail.create().dispatch();
                fingerprintMismatch = true;
                // The mismatched key is kept so the migration task can use it after the user
                // proves the keyphrase.
                pendingKey = key;
                showKeyphraseView();
                fingerprintAuth.cancel();
                Dialog dialog = DialogFactory.createInfoDialog(this, getString(R.string.prompt_fingerprint_keyphrase_out_of_sync_title), getString(R.string.prompt_fingerprint_keyphrase_out_of_sync), R.string.ok_got_it, -1, (dialogInterface, i) -> dialogInterface.dismiss());
                dialog.show();
            }
        }

    }

    @Override
    public void onFailure() {
        AnalyticsEvent.VerifyFingerPrintFail.create().dispatch();
    }

    @Override
    public void onError(String err, CharSequence msg) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful keyphrase reset counts as an unlock.
        if (requestCode == 16 && resultCode == RESULT_OK) {
            finishWithSuccess();
        }
    }

    /**
     * Called on every switch between the fingerprint and keyphrase layouts, so it rebinds all
     * views and listeners to the layout now visible.
     */
    protected void setupViews(View rootLayout) {
        ToolbarFontUtils.applyFont(findViewById(R.id.activity_app_title), R.id.activity_app_title);

        fingerprintAuth.bindViews((ImageView) findViewById(R.id.fingerprint_icon), (TextView) findViewById(R.id.fingerprint_status));
        progressBar = findViewById(R.id.loading_view);

        unlockButton = rootLayout.findViewById(R.id.unlock_button);
        // The unlock button starts out hidden and disabled.
        setButtonEnabled(unlockButton, false);

        TextView description = rootLayout.findViewById(R.id.description);
        if (description != null && AccountSession.getInstance().hasAccountId()) {
            String username = VaultSettings.username.get();
            if (username != null) {
                description.setText(username);
            }
        }

        // Detaches the watcher from the field of the previous layout before a new watcher is
        // attached to the current field.
        if (passwordInput != null && passwordWatcher != null) {
            passwordInput.removeTextChangedListener(passwordWatcher);
        }
        passwordInput = rootLayout.findViewById(R.id.activity_view_login_account_password);
        MasterPasswordEditorActionListener editorActionListener = new MasterPasswordEditorActionListener(this);
        passwordInput.setOnEditorActionListener(editorActionListener);

        passwordLayout = rootLayout.findViewById(R.id.view_parent_login_account_password);
        passwordWatcher = new MasterPasswordTextWatcher(this);
        passwordInput.addTextChangedListener(passwordWatcher);
        if (unlockButton != null) {
            unlockButton.setOnClickListener(new MasterPasswordClickListener2(this));
        }
        ImageButton showPassword = rootLayout.findViewById(R.id.button_show_password);
        showPassword.setOnClickListener(new ShowPasswordListener(this));
    }

    private void onVersionChecked(boolean versionNeeded) {
        updating = false;
        // Example: a successful check returns true, so versionNeeded becomes true. A cancelled
        // check returns false and, with no timeout, leaves versionNeeded false.
        this.versionNeeded = versionNeeded |= timedOut;
        if (progressBar != null && progressBar.isShown()) {
            progressBar.hide();
        }
        // A keyphrase typed while the check was running is verified now that updating is false.
        if (passwordInput != null && passwordInput.length() > 0) {
            verifyKeyphrase(passwordInput);
        }
    }

    @Override
    public void onPushEvent(String action) {
        // Push callbacks can arrive off the main thread, so the dialog is shown through
        // runOnUiThread.
        runOnUiThread(() -> {
            if ("ACCOUNT_SETUP_LOGOUT".equals(action)) {
                showOnboardingDialog();
            }
        });
    }

    @Override
    public boolean isListening(boolean isEnrollment) {
        fingerprintPromptShown = false;
        if (showFingerprintSetupPrompt()){
            return false;
        }
        if (updating || VaultSettings.versionNeedsUpdate.get()) {
            progressBar.show();
            fingerprintAuth.showWarning(getString(R.string.fingerprint_please_wait));
            // A check is started only if none is already running.
            if (!updating) {
                startVersionCheck();
            }
            if (FingerprintState.isInitialized()) {
                fingerprintAuth.authenticate(FingerprintState.getCipher());
            }
            return false;
        }
        return true;
    }

    protected void setButtonEnabled(Button button, boolean enabled) {
        if (button != null) {
            // Hidden and disabled are always set together.
            button.setVisibility(enabled ? View.VISIBLE : View.GONE);
            button.setEnabled(enabled);
        }
    }

    protected void verifyKeyphrase(EditText keyphrase) {
        // Branches run in priority order: pending version update, empty input, running check, and
        // login not allowed, before any key derivation.
        if (VaultSettings.versionNeedsUpdate.get()) {
            passwordLayout.setError(getString(R.string.error_enter_valid_keyphrase));
            startVersionCheck();
        } else if (keyphrase.length() == 0) {
            passwordLayout.setError(getString(R.string.error_key_phrase_required));
        } else if (updating) {
            progressBar.show();
        } else if (!attemptTracker.checkLoginAllowed()) {
            // Nothing to do while login is not allowed
        } else {
            // The keyphrase is copied into a char array so it can be zero-filled once the key has
            // been derived.
            char[] keyChars = StringUtils.toCharArray(keyphrase.getText());
            byte[] key;
            try {
                key = CryptoUtil.deriveKey(keyChars);
            } catch (Exception ex) {
                // If key derivation throws, the attempt is abandoned, and the onboarding dialog is
                // shown if a forced logout is pending.
                if (VaultSettings.forceLoggedOut.get()) {
                    showOnboardingDialog();
                }
                return;
            }
            Arrays.fill(keyChars, '\0');
            String result = CryptoUtil.decryptString(VaultSettings.verification.get(), key);
            if (!TextUtils.isEmpty(result)) {
                logger.debug("Verify keyphrase succeeded.");
                AnalyticsEvent.VerifyKeyphraseDone.create().withKeyphraseWindow().withThirdParty(thirdParty).dispatch();
                SessionManager.updateSession(key);
                // After a fingerprint mismatch, a successful keyphrase starts migration with
                // pendingKey instead of finishing.
                if (fingerprintMismatch) {
                    startKeyphraseVerify(pendingKey);
                } else {
                    finishWithSuccess();
                }
            } else {
                logger.debug("Verify keyphrase failed.");
                keyphrase.setText("");
                passwordLayout.setError(getString(R.string.error_keyphrase_incorrect));
                AnalyticsEvent.VerifyKeyphraseFail.create().withKeyphraseWindow().withThirdParty(thirdParty).dispatch();
                // The failed attempt is counted, and checkLoginAllowed is called again to apply
                // any lockout that this attempt triggers.
                attemptTracker.incrementAttempts();
                attemptTracker.checkLoginAllowed();
            }
        }
    }

    private void startKeyphraseVerify(byte[] key) {
        // Starts a new migration task only if none has been started and the previous task, if any,
        // has finished.
        if (!keyphraseTaskStarted && (keyphraseTask == null || keyphraseTask.getStatus() == AsyncTask.Status.FINISHED)) {
            keyphraseTaskStarted = true;
            // The callback receives the fingerprint-decrypted key.
            keyphraseTask = new MigrationTask(this, new KeyphraseVerifiedCallback(this, key));
            keyphraseTask.execute();
        }
    }

    private static final class LatestVersionTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * The task keeps only a weak reference, so a pending task does not keep a destroyed
         * activity in memory.
         */
        private WeakReference<MasterPasswordActivity> activityRef;

        private LatestVersionTask(MasterPasswordActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String latestVersion = LoginVersionService.getInstance().fetchCurrentLoginVersion();

                logger.debug("Version Fetched: " + latestVersion);
                // An empty version fetch counts as a failed check.
                if (TextUtils.isEmpty(latestVersion)) {
                    return false;
                }

                // A version different from the stored appVersion ends the session and replaces all
                // local logins with the ones fetched for that version. The update flag is cleared
                // only if the replacement succeeds.
                if (!latestVersion.equals(VaultSettings.appVersion.get())) {
                    logger.debug("New Version Detected.");
                    VaultSettings.versionNeedsUpdate.set(true);
                    SessionManager.endSession();
                    List<EncryptedLogin> logins = PasswordManagerApi.getInstance().fetchLogins(latestVersion);
                    if (new LoginStore().replaceAllLogins(EncryptedLogin.setSynced(logins))) {
                        VaultSettings.versionNeedsUpdate.set(false);
                        logger.debug("Setting local version to : " + latestVersion);
                    }
                } else {
                    logger.debug("No new version.");
                }
            } catch (IOException e) {
                logger.error("Fetch LatestVersion Failed: " + e.getMessage());
                return false;
            }
            // Any completed check returns true, whether or not the version changed.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            MasterPasswordActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // A finishing activity must not retry the keyphrase or touch its views.
            if (activity.isFinishing()) {
                return;
            }
            activity.onVersionChecked(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // AsyncTask's onCancelled(Boolean) ends up here, so a cancelled check is reported as a
            // failed one and updating is cleared.
            onPostExecute(false);
        }

        @Override
        protected void onCancelled(Boolean result) {
            super.onCancelled(result);
        }
    }
}
