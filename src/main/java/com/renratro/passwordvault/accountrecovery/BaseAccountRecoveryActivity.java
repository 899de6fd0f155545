/*
 * Shared screen logic for account recovery: it binds the password-reset layout, validates the
 * email, code and password fields, and runs two background tasks. requestCode starts an EmailTask
 * for an email, and submitRequest starts a provisioning task with the email, new password, code
 * and stored mdn. Subclasses supply the title and decide what next does and how completion and
 * failure are handled, while the error and send callbacks here update the views. A new run of
 * either task is ignored while the previous one is unfinished, and both are cancelled in
 * onDestroy.
 */
package com.renratro.passwordvault.accountrecovery;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.provisioning.PasswordPolicy;
import com.renratro.passwordvault.provisioning.ProvisioningRequest;
import com.renratro.passwordvault.provisioning.ProvisioningTask;
import com.renratro.passwordvault.screenlocker.ScreenLockActivity;
import com.renratro.passwordvault.ui.views.ClearableEditText;
import com.renratro.passwordvault.ui.views.CustomContentLoadingProgressBar;
import com.renratro.passwordvault.util.AppUtils;
import com.renratro.passwordvault.util.KeyboardUtils;
import com.renratro.passwordvault.util.StringUtils;
import com.renratro.passwordvault.util.TaskUtils;
import com.renratro.pwm.android.sprint.R;
import com.google.android.material.textfield.TextInputLayout;

public abstract class BaseAccountRecoveryActivity extends ScreenLockActivity
        implements View.OnClickListener {

    /**
     * Fields are protected so subclasses and the listener and runnable classes in this package can
     * reach them.
     */
    protected NestedScrollView scrollView;
    protected CustomContentLoadingProgressBar progressBar;
    protected TextInputLayout usernameLayout;
    protected EditText usernameField;
    protected TextInputLayout passwordLayout;
    protected ClearableEditText passwordField;
    protected TextInputLayout codeLayout;
    protected EditText codeField;
    protected Button nextButton;
    protected Button resendButton;
    /**
     * Kept so that a second request is ignored while one is running, and so that onDestroy can
     * cancel them.
     */
    private ProvisioningTask<Void, Void, Void> emailTask;
    private ProvisioningTask<Void, Void, Void> provisioningTask;

    /**
     * When set, createScrollAction returns this instead of building a new ScrollRunnable.
     */
    protected Runnable pendingScrollAction;

    Logger log = LoggerFactory.getLogger(PasswordResetActivity.class);

    protected abstract int getTitleRes();

    protected abstract void onRecoveryComplete();

    protected abstract void onNextClicked();

    protected abstract void onFailure(String text);

    private void setupToolbar() {
        ((ImageButton) findViewById(R.id.toolbar_back_button)).setOnClickListener(new BackClickListener(this));
        ((TextView) findViewById(R.id.toolbar_title)).setText(getTitleRes());
    }

    /**
     * Must run after setContentView. It turns off the layout's own visibility toggle in favour of
     * the separate show-password button, routes next and resend clicks to onClick, and shares one
     * FocusChangeListener among the three fields.
     */
    protected void bindViews() {
        this.scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        this.progressBar = (CustomContentLoadingProgressBar) findViewById(R.id.loading_view);
        this.usernameLayout = (TextInputLayout) findViewById(R.id.text_input_username);
        this.usernameField = (EditText) findViewById(R.id.username);
        this.passwordLayout = (TextInputLayout) findViewById(R.id.text_input_password);
        this.passwordLayout.setPasswordVisibilityToggleEnabled(false);
        this.passwordField = (ClearableEditText) findViewById(R.id.password);

        ImageButton toggleButton = (ImageButton) findViewById(R.id.button_show_password);
        toggleButton.setOnClickListener(new PasswordToggleListener(this));

        this.codeLayout = (TextInputLayout) findViewById(R.id.text_input_vcode);
        this.codeField = (EditText) findViewById(R.id.vcode);

        nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);

        resendButton = (Button) findViewById(R.id.button_resend_code);
        resendButton.setOnClickListener(this);

        FocusChangeListener focusChangeListener = new FocusChangeListener(this);

        this.usernameField.setOnFocusChangeListener(focusChangeListener);
        this.passwordField.setOnFocusChangeListener(focusChangeListener);
        this.codeField.setOnFocusChangeListener(focusChangeListener);
    }

    /**
     * Runs all three checks without short-circuiting, so every invalid field shows its error at
     * once.
     */
    protected boolean validateForm() {
        boolean validEmail = validateEmail();

        boolean validCode = validateCode();

        boolean validPassword = validatePassword();

        return validEmail && validCode && validPassword;
    }

    /**
     * Short-circuits at the first failure, and this path sets no error on the password layout.
     */
    protected boolean validateResetForm() {
        return validateEmail() && validateCode()
                && PasswordPolicy.isAcceptablePassword(this.passwordField.getText());
    }

    protected boolean validateEmail() {
        String email = this.usernameField.getText().toString();
        boolean valid = !TextUtils.isEmpty(email) && AppUtils.isValidEmail(email);
        if (!valid) {
            this.usernameLayout.setError(getString(R.string.error_account_email_invalid));
        } else {
            this.usernameLayout.setError(null);
        }
        return valid;
    }

    protected boolean validatePassword() {
        boolean valid =
                PasswordPolicy.isValidPassword(this.passwordField.getText());
        if (!valid) {
            this.passwordLayout.setError(
                getString(R.string.error_password_min_max, 9));
        } else {
            this.passwordLayout.setError(null);
        }
        return valid;
    }

    protected boolean validateCode() {
        // Only checks that some code was entered; its format is not checked here.
        boolean valid = !TextUtils.isEmpty(this.codeField.getText().toString());
        if (!valid) {
            this.codeLayout.setError(getString(R.string.error_verification_code_required));
        } else {
            this.codeLayout.setError(null);
        }
        return valid;
    }

    protected void resendCode() {
        String email = this.usernameField.getText().toString();
        requestCode(email);
    }

    /**
     * Reveals the password, code and resend views and locks the username layout; subclasses extend
     * this to change the button text or mark their stage.
     */
    protected void showCodeEntryMode() {
        nextButton.setText(R.string.login);
        usernameLayout.setEnabled(false);
        passwordLayout.setVisibility(View.VISIBLE);
        codeLayout.setVisibility(View.VISIBLE);
        resendButton.setVisibility(View.VISIBLE);
    }

    /**
     * Ignored while an earlier provisioning task is unfinished. The next button stays disabled
     * here, and in this class only onCodeError enables it again.
     */
    protected void submitRequest() {
        if (this.provisioningTask != null
                && this.provisioningTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }

        this.nextButton.setEnabled(false);
        KeyboardUtils.hideKeyboard(this);

        ProvisioningRequest request = new ProvisioningRequest();
        request.username = this.usernameField.getText().toString();
        request.password = StringUtils.toCharArray(this.passwordField.getText());
        request.otp = this.codeField.getText().toString();
        request.mdn = VaultSettings.mdn.get();
        this.provisioningTask = new ProvisioningTaskRunner(this, this, request);
        this.provisioningTask.execute();
    }

    /**
     * Ignored while an earlier email task is unfinished; focus moves from the username field to
     * the code field before the task starts.
     */
    protected void requestCode(String email) {
        if (this.emailTask != null && this.emailTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        usernameLayout.setEnabled(false);
        usernameField.clearFocus();
        codeField.requestFocus();

        this.emailTask = new EmailTask(this, this, email);
        this.emailTask.execute();
    }

    /**
     * Shows the extra error text when there is one, otherwise the default text. showResend only
     * greys the resend text colour; the button's enabled state is not changed here.
     */
    protected void onProvisioningError(boolean showResend, String extraErrorText, String defaultText) {
        if (showResend) {
            this.resendButton.setTextColor(getResources().getColor(R.color.textDisabledLabel));
        }
        String toastText = !TextUtils.isEmpty(extraErrorText) ? extraErrorText : defaultText;
        Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
    }

    protected void onCodeError(String extraErrorText, String defaultText) {
        // The invalid-code message is shown inline on the code field, and any other error becomes
        // a toast. Either way the next button is re-enabled so the user can retry.
        if (getString(R.string.reset_code_invalid).equals(extraErrorText)) {
            this.codeLayout.setError(extraErrorText);
        } else {
            String toastText = !TextUtils.isEmpty(extraErrorText) ? extraErrorText : defaultText;
            Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
        }
        this.nextButton.setEnabled(true);
  
    }

    /**
     * showResend picks the disabled colour for the resend text, otherwise the link colour; the
     * switch to code entry goes through the overridable showCodeEntryMode.
     */
    protected void onCodeSent(boolean showResend) {
        if (showResend) {
            this.resendButton.setTextColor(getResources().getColor(R.color.textDisabledLabel));
        } else {
            this.resendButton.setTextColor(getResources().getColor(R.color.textLink));
        }

        Toast.makeText(getApplicationContext(), R.string.email_sent, Toast.LENGTH_SHORT).show();
        showCodeEntryMode();
        codeField.requestFocus();
    }

    /**
     * Reuses pendingScrollAction when one is set, otherwise builds a ScrollRunnable for the
     * focused field's id.
     */
    protected Runnable createScrollAction(int id) {
        if (this.pendingScrollAction != null) {
            return this.pendingScrollAction;
        }
        return new ScrollRunnable(this, id);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.next_button) {
            onNextClicked();
        } else if (id == R.id.button_resend_code) {
            resendCode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);
        bindViews();
        setupToolbar();

        Intent intent = getIntent();
        // The prefilled email is posted to the field, so it is set from the message queue after
        // onCreate returns, with the cursor placed at its end.
        if (intent != null) {
            String email = intent.getStringExtra("com.renratro.android.password.vault.activity.extra.Email");
            if (!TextUtils.isEmpty(email)) {
                this.usernameField.post(new SetTextRunnable(this, email));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both tasks are handed to TaskUtils.cancelTask when the activity is destroyed.
        TaskUtils.cancelTask(this.provisioningTask);
        TaskUtils.cancelTask(this.emailTask);
    }
}
