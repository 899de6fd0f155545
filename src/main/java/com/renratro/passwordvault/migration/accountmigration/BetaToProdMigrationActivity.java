/*
 * Collects a new password, its confirmation and, when the ForceEmailVerificationOnSignup resource
 * is set, an emailed code, then hands them to AccountMigrationTask. Each validate method writes a
 * message into, or clears, the error slot of its TextInputLayout. The focus listener runs these
 * checks as fields lose focus, and the submit listener runs all three before canSubmit reads those
 * slots. While the task runs, setFieldsEnabled(false) locks the form. The task then calls goToMain
 * or goToSetupAccount, or reports failure through showDialog and showError, and showError unlocks
 * the form again.
 */
package com.renratro.passwordvault.migration.accountmigration;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.provisioning.PasswordPolicy;
import com.renratro.passwordvault.provisioning.ProvisioningRequest;
import com.renratro.passwordvault.provisioning.ProvisioningTask;
import com.renratro.passwordvault.ui.activity.MainActivity;
import com.renratro.passwordvault.ui.activity.SetupAccountActivity;
import com.renratro.passwordvault.ui.views.CustomTextInputEditText;
import com.renratro.passwordvault.util.StringUtils;
import com.renratro.pwm.android.sprint.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textfield.TextInputEditText;

import java.security.GuardedObject;
import java.util.PropertyPermission;

public class BetaToProdMigrationActivity extends AppCompatActivity {
    final Logger logger = LoggerFactory.getLogger(BetaToProdMigrationActivity.class);
    protected TextView errorMessage;
    private TextInputLayout passwordLayout;
    private TextInputLayout confirmPasswordLayout;
    private TextInputLayout emailCodeLayout;
    /**
     * Wraps the password view; every access goes through getObject() and a cast to
     * TextInputEditText.
     */
    private GuardedObject passwordField;
    private GuardedObject confirmPasswordField;
    private CustomTextInputEditText emailCodeField;
    private Button submitButton;
    private AlertDialog alertDialog;
    /**
     * Holds the task most recently started by startMigration.
     */
    private ProvisioningTask<Boolean, ProvisioningRequest, Void> migrationTask;

    /**
     * True when verification is not forced by the resource flag, or when at least one character
     * was typed; the code's content is not checked here.
     */
    private boolean isEmailCodeValid() {
        return !this.getResources().getBoolean(R.bool.ForceEmailVerificationOnSignup) ||
                this.emailCodeField.length() != 0;
    }

    private void initViews() {
        final ScrollView scrollView = (ScrollView) this.findViewById(R.id.scrollview);
        this.errorMessage = (TextView) this.findViewById(R.id.error_message);

        // Fill text
        TextView draftViewTitle = (TextView) this.findViewById(R.id.title_official_release);
        draftViewTitle.setText(this.getString(R.string.welcome_to_official_release, this.getString(R.string.app_name)));

        this.emailCodeLayout = (TextInputLayout) this.findViewById(R.id.text_input_email_code);
        this.emailCodeField = (CustomTextInputEditText) this.findViewById(R.id.email_code);
        // Uses the same resource flag as isEmailCodeValid, so the code is required exactly when
        // its field is visible.
        if (this.getResources().getBoolean(R.bool.ForceEmailVerificationOnSignup)) {
            this.emailCodeLayout.setVisibility(View.VISIBLE);
        } else {
            this.emailCodeLayout.setVisibility(View.GONE);
        }

        this.passwordLayout = (TextInputLayout) this.findViewById(R.id.text_input_password);
        // Both password fields are wrapped behind the same property permission guard
        PropertyPermission permission = new PropertyPermission("com.renratro.passwordvault", "read");
        this.passwordField = new GuardedObject(this.findViewById(R.id.password), permission);

        this.confirmPasswordLayout = (TextInputLayout) this.findViewById(R.id.text_input_confirm_password);
        this.confirmPasswordField = new GuardedObject(this.findViewById(R.id.confirm_password), permission);

        ((TextInputEditText) this.passwordField.getObject()).addTextChangedListener(createTextWatcher(this.passwordLayout));
        ((TextInputEditText) this.confirmPasswordField.getObject()).addTextChangedListener(createTextWatcher(this.confirmPasswordLayout));

        // A single listener instance serves both password fields and picks its behaviour by view
        // id; the email code field is not registered here.
        View.OnFocusChangeListener focusChangeListener = new PasswordFocusListener(this, scrollView);
        ((TextInputEditText) this.passwordField.getObject()).setOnFocusChangeListener(focusChangeListener);
        ((TextInputEditText) this.confirmPasswordField.getObject()).setOnFocusChangeListener(focusChangeListener);

        submitButton = this.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new SubmitClickListener(this));

        this.passwordLayout.clearFocus();
    }

    /**
     * Unlike updateSubmitButton, this also requires that neither password layout reports a message
     * from getError(). Run the validate methods first so those results are current.
     */
    protected boolean canSubmit() {
        return ((TextInputEditText) this.passwordField.getObject()).length() > 0
                && ((TextInputEditText) this.confirmPasswordField.getObject()).length() > 0
                && this.passwordLayout.getError() == null
                && this.confirmPasswordLayout.getError() == null
                && this.isEmailCodeValid();
    }

    protected void goToMain() {
        Intent resultIntent = new Intent(this, MainActivity.class);
        startActivity(resultIntent);
        finish();
    }

    protected void goToSetupAccount() {
        Intent resultIntent = new Intent(this, SetupAccountActivity.class);
        // Passes 4 under the FragmentKey extra; finish() closes this screen so Back does not
        // return to it.
        resultIntent.putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 4);
        this.startActivity(resultIntent);
        finish();
    }

    /**
     * Clearing focus on the password fields fires their focus listener, which validates them again
     * as they lose focus.
     */
    protected void submitMigration() {
        ((TextInputEditText) this.passwordField.getObject()).clearFocus();
        ((TextInputEditText) this.confirmPasswordField.getObject()).clearFocus();
        this.emailCodeField.clearFocus();

        // Disable fields and submit button.
        setFieldsEnabled(false);

        // The form stays locked until showError re-enables it after a failure; on success the task
        // navigates away instead.
        ProvisioningRequest request = new ProvisioningRequest();
        // The username comes from saved settings, not from the form, and only the password is
        // sent, not its confirmation.
        request.username = VaultSettings.username.get();
        request.otp = this.emailCodeField.getText().toString();
        // The password is copied into a char array rather than a String.
        request.password = StringUtils.toCharArray(((TextInputEditText) this.passwordField.getObject()).getText());

        this.startMigration(request);
    }

    /**
     * Checks in order: empty, then different length, then different text. For "abc" and "abd" the
     * lengths match, so the text comparison sets the mismatch error; a match clears the error so
     * that canSubmit can pass.
     */
    protected void validateConfirmPassword() {
        if (((TextInputEditText) this.confirmPasswordField.getObject()).length() == 0) {
            this.confirmPasswordLayout.setError(this.getString(R.string.error_confirm_password_required));
        } else if (((TextInputEditText) this.passwordField.getObject()).length() != ((TextInputEditText) this.confirmPasswordField.getObject()).length()
                || !((TextInputEditText) this.passwordField.getObject()).getText().toString().equals(((TextInputEditText) this.confirmPasswordField.getObject()).getText().toString())) {
            this.confirmPasswordLayout.setError(this.getString(R.string.error_password_mismatch));
        } else {
            this.confirmPasswordLayout.setError(null);
        }
    }

    protected void validateEmailCode() {
        if (this.emailCodeField.length() == 0) {
            this.emailCodeLayout.setError(this.getString(R.string.error_verification_code_required));
        } else {
            this.emailCodeLayout.setError(null);
        }
    }

    /**
     * PasswordPolicy decides validity, and 9 is passed as the format argument of the min/max
     * message. Clearing the error with null is what canSubmit tests for.
     */
    protected void validatePassword() {
        if (((TextInputEditText) this.passwordField.getObject()).length() == 0) {
            this.passwordLayout.setError(this.getString(R.string.error_password_required));
        } else if (!PasswordPolicy.isValidPassword(((TextInputEditText) this.passwordField.getObject()).getText())) {
            this.passwordLayout.setError(this.getString(R.string.error_password_min_max, 9));
        } else {
            this.passwordLayout.setError(null);
        }
    }

    /**
     * Looser than canSubmit because it ignores layout errors, so the button can be enabled while a
     * field still shows an error. isEnabled is checked first so that setEnabled runs only on a
     * real change.
     */
    protected void updateSubmitButton() {
        if (((TextInputEditText) this.passwordField.getObject()).length() == 0 || ((TextInputEditText) this.confirmPasswordField.getObject()).length() == 0 || !this.isEmailCodeValid()) {
            if (this.submitButton.isEnabled()) {
                this.submitButton.setEnabled(false);
            }
        } else {
            if (!this.submitButton.isEnabled()) {
                this.submitButton.setEnabled(true);
            }
        }
    }

    private TextWatcher createTextWatcher(final TextInputLayout layout) {
        return new PasswordTextWatcher(this, layout);
    }

    /**
     * Scrolls vertically to 56 pixels below the bottom of the matching layout; a bottom of 400
     * gives a scroll position of 456. Any other id, such as the email code, leaves the scroll
     * unchanged.
     */
    protected void scrollToField(int passwordFieldId, ScrollView scrollView) {
        if (passwordFieldId == R.id.password) {
            scrollView.smoothScrollTo(0, this.passwordLayout.getBottom() + 56);
        } else if (passwordFieldId == R.id.confirm_password) {
            scrollView.smoothScrollTo(0, this.confirmPasswordLayout.getBottom() + 56);
        }
    }

    /**
     * Focusability is toggled along with enabled so that locked fields cannot take focus; the
     * submit button follows the same flag.
     */
    protected void setFieldsEnabled(boolean flag) {
        ((TextInputEditText) this.passwordField.getObject()).setEnabled(flag);
        ((TextInputEditText) this.passwordField.getObject()).setFocusable(flag);
        ((TextInputEditText) this.passwordField.getObject()).setFocusableInTouchMode(flag);

        ((TextInputEditText) this.confirmPasswordField.getObject()).setEnabled(flag);
        ((TextInputEditText) this.confirmPasswordField.getObject()).setFocusable(flag);
        ((TextInputEditText) this.confirmPasswordField.getObject()).setFocusableInTouchMode(flag);

        this.emailCodeField.setEnabled(flag);
        this.emailCodeField.setFocusable(flag);
        this.emailCodeField.setFocusableInTouchMode(flag);

        this.submitButton.setEnabled(flag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prod_migration);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismisses a dialog from showDialog so it does not stay attached while the activity is
        // paused.
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }
    }

    private void startMigration(ProvisioningRequest request) {
        // The activity serves as both the owning activity and the task's Context.
        migrationTask = new AccountMigrationTask(this, this);
        migrationTask.execute(request);
    }

    /**
     * Only a negativeBtnText above 0 adds a second button, and the task passes -1. One listener,
     * which may be null, handles both buttons. The dialog cannot be cancelled and is kept in
     * alertDialog so that onPause can dismiss it.
     */
    protected void showDialog(String title, String message, int positiveBtnText, int negativeBtnText, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.Dialog_Autofill)
                .setPositiveButton(positiveBtnText, listener)
                .setCancelable(false);

        if (negativeBtnText > 0) {
            dialogBuilder.setNegativeButton(negativeBtnText, listener);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogLayout = inflater.inflate(R.layout.custom_alert_dialog, null);
        TextView titleTextView = dialogLayout.findViewById(R.id.title_text);
        titleTextView.setText(title);
        TextView messageTextView = dialogLayout.findViewById(R.id.message_text);
        messageTextView.setText(message);
        dialogBuilder.setView(dialogLayout);
        this.alertDialog = dialogBuilder.show();
    }

    /**
     * Called on failure to unlock the form, which also re-enables the submit button, and to move
     * focus back to the password field.
     */
    protected void showError(String error) {
        this.errorMessage.setText(error);
        this.errorMessage.setVisibility(View.VISIBLE);
        this.setFieldsEnabled(true);
        ((TextInputEditText) this.passwordField.getObject()).requestFocus();
    }
}
