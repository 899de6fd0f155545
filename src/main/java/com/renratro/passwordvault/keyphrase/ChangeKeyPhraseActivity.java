/*
 * Runs a two-step key phrase change. The user first proves the current phrase, typed or by
 * fingerprint, and it counts as correct when it decrypts the stored verification value; only then
 * does the new-phrase form fade in. Three flags record whether each field passed, and all must be
 * true before MigrationTask starts; the saving flag and saveTask block a second save and the back
 * key. A LoginAttemptTracker counts wrong phrases, saves the count on pause and, on lockout, opens
 * ResetKeyPhraseActivity. The small listener classes in this package hold the activity and call
 * its package-visible members.
 */
package com.renratro.passwordvault.keyphrase;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.fingerprint.FingerprintAuthenticator;
import com.renratro.passwordvault.fingerprint.FingerprintDialogs;
import com.renratro.passwordvault.fingerprint.FingerprintKeyHelper;
import com.renratro.passwordvault.fingerprint.FingerprintState;
import com.renratro.passwordvault.screenlocker.ScreenLockActivity;
import com.renratro.passwordvault.ui.views.CustomContentLoadingProgressBar;
import com.renratro.passwordvault.ui.views.ProgressEditField;
import com.renratro.passwordvault.util.CryptoUtil;
import com.renratro.passwordvault.util.DialogFactory;
import com.renratro.passwordvault.util.KeyboardUtils;
import com.renratro.passwordvault.util.LoginAttemptTracker;
import com.renratro.passwordvault.util.StringUtils;
import com.renratro.passwordvault.util.TaskUtils;
import com.renratro.pwm.android.sprint.R;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;

import javax.crypto.Cipher;

public class ChangeKeyPhraseActivity extends ScreenLockActivity implements
        View.OnFocusChangeListener,
        TextView.OnEditorActionListener,
        FingerprintAuthenticator.FingerprintListener
{
    // region Fields

    final Logger logger = LoggerFactory.getLogger(ChangeKeyPhraseActivity.class);

    /**
     * Built once in onCreate and shown when KeyPhraseValidator rejects the new phrase; the
     * description view shows the same text.
     */
    String minLengthMessage;
    EditText currentPasswordField;
    ProgressEditField keyPhraseField;
    EditText confirmPasswordField;
    TextView errorView;

    protected CustomContentLoadingProgressBar progressBar;
    /**
     * Set true by saveKeyphrase just before the task starts. While it is true, saveKeyphrase
     * returns at once and the back key only shows a toast.
     */
    protected boolean saving;

    TextInputLayout confirmInputLayout;

    private View currentKeyphraseView;
    private View newKeyphraseView;
    private TextInputLayout currentInputLayout;
    private View divider;
    private View fingerprintAuthView;

    /**
     * currentValid becomes true only in showNewKeyphrase; newValid and confirmValid are set by the
     * two validate methods. validateAndSave saves only when all three are true.
     */
    private boolean currentValid;
    private boolean newValid;
    private boolean confirmValid;

    private LoginAttemptTracker lockController;
    private FingerprintAuthenticator fingerprintHelper;
    private AlertDialog alertDialog;
    private AlertDialog fingerprintDialog;
    /**
     * Kept so saveKeyphrase can skip while a task has not finished, and so onDestroy can cancel
     * it.
     */
    private AsyncTask saveTask;

    // endregion

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isRedirected reports true, setup stops here, so no layout, listeners or tracker are
        // created.
        if (isRedirected()) {
            return;
        }

        setContentView(R.layout.activity_change_key_phrase);

        AnalyticsEvent.ChangeKeyPhraseView.create().dispatch();

        // The minimum is only message text here; KeyPhraseValidator.isValid does the actual length
        // check.
        minLengthMessage = getString(R.string.error_key_phrase_minimum, KeyPhraseValidator.MIN_LENGTH);

        setupToolbar();
        initViews();

        // The tracker shows its own dialogs. On lockout it calls KeyPhraseResetListener, which
        // opens the reset screen with message id 1.
        lockController = new LoginAttemptTracker(this, 2);
        lockController.setDialogsEnabled(true);
        lockController.setInflater(LayoutInflater.from(this));
        lockController.setLockoutCallback(new KeyPhraseResetListener(this));
    }

    @Override
    protected void onUnlocked() {
// no-op
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView title = findViewById(R.id.toolbar_title);
        if (title != null) {
            title.setText(R.string.change_keyphrase);
        }

        ImageButton back = findViewById(R.id.toolbar_back_button);
        if (back != null) {
            back.setImageResource(R.drawable.close_button_selector);
            // The back arrow is drawn as a close icon; tapping it finishes the activity through
            // CloseClickListener.
            back.setOnClickListener(new CloseClickListener(this));
        }
    }

    private void initViews() {
        progressBar = findViewById(R.id.loading_view);
        progressBar.setVisibility(View.GONE);

        currentKeyphraseView = findViewById(R.id.view_enter_current_keyphrase);
        currentPasswordField = findViewById(R.id.current_master_password);
        currentInputLayout = findViewById(R.id.text_input_current_master_password);
        currentPasswordField.setOnEditorActionListener(this);

        newKeyphraseView = findViewById(R.id.view_enter_new_keyphrase);
        keyPhraseField = findViewById(R.id.progress_editfield);
        confirmPasswordField = findViewById(R.id.confirm_password);
        errorView = findViewById(R.id.error_message);

        TextView warning = findViewById(R.id.warning);

        if (warning != null) {
            String text = getString(R.string.keyphrase_warning);
            SpannableString spannableString = new SpannableString(text);

            Drawable d = getResources().getDrawable(R.drawable.ic_info_outline);
            d.setTint(getResources().getColor(R.color.changeKeyphraseWarningTint));
            // The info icon is sized to 60 by 60 pixels and replaces the last character of the
            // text. For a 30-character string, the span covers index 29 up to 30.
            d.setBounds(0, 0, 60, 60);
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
            int start = text.length() - 1;
            spannableString.setSpan(span, start, start + 1, 0);
            warning.setText(spannableString);
            warning.setOnClickListener(v -> showInfoDialog());
        }

        TextView description = findViewById(R.id.description);

        if (description != null) {
            String descriptionText = getString(R.string.error_key_phrase_minimum, KeyPhraseValidator.MIN_LENGTH);
            description.setText(descriptionText);
        }

        divider = findViewById(R.id.divider);
        fingerprintAuthView = findViewById(R.id.fingerprint_auth);
        // setupFingerprint reads currentKeyphraseView, divider and fingerprintAuthView, so it must
        // run after they are looked up.
        setupFingerprint();

        // Add text change listeners
        final TextWatcher keyphraseWatcher = new KeyPhraseTextWatcher(this);
        // Every edit of the new phrase updates the strength meter and clears the general error
        // text.
        keyPhraseField.addTextWatcher(keyphraseWatcher);
        confirmPasswordField.setOnEditorActionListener(this);
        confirmPasswordField.addTextChangedListener(new ConfirmTextWatcher(this));

        // Add show keyphrase listeners
        final PasswordVisibilityListener visibilityListener = new PasswordVisibilityListener(this);
        ImageView currentShowIcon = findViewById(R.id.icShowCurrentPassword);
        currentShowIcon.setTag(false);
        currentShowIcon.setOnClickListener(visibilityListener);

        ImageView showIcon = findViewById(R.id.icShowPassword);
        showIcon.setTag(false);
        showIcon.setOnClickListener(visibilityListener);

        ImageView showConfirmIcon = findViewById(R.id.icShowConfirmPassword);
        showConfirmIcon.setTag(false);
        showConfirmIcon.setOnClickListener(visibilityListener);

        confirmInputLayout = findViewById(R.id.text_input_confirm_password);
        confirmInputLayout.setVisibility(View.VISIBLE);
        showConfirmIcon.setVisibility(View.VISIBLE);

        // Add focus listeners for displaying and hiding errors
        keyPhraseField.setOnFocusChangeListener(this);
        confirmPasswordField.setOnFocusChangeListener(this);

        // Only show current keyphrase view by default
        currentKeyphraseView.setVisibility(View.VISIBLE);
        // The new-phrase view ends up gone with alpha 0. That makes isVisibleAndOpaque false for
        // it, and lets the animation in showNewKeyphrase fade it in from 0 to 1.
        newKeyphraseView.setAlpha(1.0f);
        newKeyphraseView.setVisibility(View.GONE);
        newKeyphraseView.setAlpha(0.0f);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save_delete, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If checkLockout returns false, focus goes to the current phrase field. Otherwise the
        // fingerprint views are rebound, and listening restarts after onPause cancelled it, but
        // only while the first step is fully shown, the fingerprint area is visible and
        // FingerprintState is initialised.
        if (!lockController.checkLockout()) {
            currentPasswordField.requestFocus();
            KeyboardUtils.hideKeyboard(this);
        } else {
            setupFingerprint();

            if (isVisibleAndOpaque(currentKeyphraseView) && isVisibleAndOpaque(fingerprintAuthView)) {
                if (FingerprintState.isInitialized()) {
                    fingerprintHelper.authenticate(FingerprintState.getCipher());
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Attempts are saved so the count survives leaving the screen. Fingerprint listening and
        // its dialog are stopped here; onResume can start listening again.
        lockController.saveAttempts();

        if (fingerprintHelper != null) {
            fingerprintHelper.cancel();
        }

        if (fingerprintDialog != null) {
            fingerprintDialog.dismiss();
            fingerprintDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a MigrationTask that is still running when the activity goes away.
        TaskUtils.cancel(saveTask);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            // Save verifies the current phrase while its view is fully shown; otherwise it
            // validates and saves the new one. Mid-fade, at alpha 0.5, the current view no longer
            // counts as shown. currentValid is already true at that point, because
            // showNewKeyphrase sets it before animating.
            if (isVisibleAndOpaque(currentKeyphraseView)) {
                verifyCurrent();
            } else {
                validateAndSave();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private boolean isVisibleAndOpaque(final View view) {
        // Uses an exact float comparison, so a view that is still fading fails this test.
        return view.getVisibility() == View.VISIBLE && view.getAlpha() == 1.0f;
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        int id = v.getId();

        if (hasFocus) {
            // Focus changes come from the view with id text_input for the new phrase and from the
            // confirm field. Losing focus runs validation, so errors appear as the user moves on.
            if (id == R.id.text_input) {
                keyPhraseField.showStrength();
            }
        } else {
            if (id == R.id.text_input) {
                keyPhraseField.hideStrength();
                validateNewKeyphrase();
            } else if (id == R.id.confirm_password) {
                validateConfirm();
            }
        }
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        int id = v.getId();

        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (id == R.id.confirm_password) {
                validateAndSave();
            } else if (id == R.id.current_master_password) {
                verifyCurrent();
            }
        }
        // Returning false leaves the editor action unconsumed, so the IME still applies its
        // default handling.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        int count = menu.size();

        for (int i = 0; i < count; i++) {
            MenuItem item = menu.getItem(i);

            // Delete is always hidden on this screen; the icons of the remaining visible items are
            // tinted.
            if (item.getItemId() == R.id.menu_delete) {
                item.setVisible(false);
            }

            if (item.isVisible()) {
                Drawable icon = item.getIcon();

                if (icon != null) {
                    // mutate gives this item its own drawable state, so the tint does not spread
                    // to other users of the same drawable.
                    icon.mutate();
                    icon.setColorFilter(getResources().getColor(R.color.toolbarButtonTint), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    final void startResetKeyPhrase(final int messageId) {
        Intent i = new Intent(this, ResetKeyPhraseActivity.class);
        // messageId travels as an int extra, and KeyPhraseResetListener passes 1. The request code
        // is 16.
        i.putExtra("com.renratro.android.password.vault.activity.action.Reset_KeyPhrase", messageId);
        startActivityForResult(i, 16);
    }

    private void setupFingerprint() {
        // Fingerprint views only matter on the first step. Without a stored cipher, the
        // fingerprint area and its divider are hidden. Otherwise one authenticator is created,
        // reused, and rebound to the icon and status views on each call.
        if (currentKeyphraseView.getVisibility() != View.VISIBLE) {
            return;
        }

        if (!FingerprintState.hasCipher()) {
            divider.setVisibility(View.GONE);
            fingerprintAuthView.setVisibility(View.GONE);
        } else {
            if (fingerprintHelper == null) {
                fingerprintHelper = new FingerprintAuthenticator(this, this);
            }

            fingerprintHelper.bindViews(
                    currentKeyphraseView.findViewById(R.id.fingerprint_icon),
                    currentKeyphraseView.findViewById(R.id.fingerprint_status));
        }
    }

    private void showNewKeyphrase() {
        // Reaching the second step clears the failed-attempt count, marks the current phrase valid
        // for validateAndSave, and stops fingerprint listening before the two views cross-fade.
        lockController.resetLockout();
        currentValid = true;
        setLayoutError(currentInputLayout, null);

        if (fingerprintHelper != null) {
            fingerprintHelper.cancel();
        }

        currentKeyphraseView.animate().alpha(0f).setListener(new HideAnimationCallback(this, currentKeyphraseView));
        newKeyphraseView.animate().alpha(1f).setListener(new ShowAnimationCallback(this, newKeyphraseView));

        keyPhraseField.requestTextFocus();
    }

    private void showInfoDialog() {
        // One reminder dialog is built lazily and reused; a tap while it is showing does nothing.
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }

        if (alertDialog == null) {
            alertDialog = DialogFactory.createKeyphraseReminderDialog(this,
                    (dialog, which) -> dialog.dismiss());
        }

        alertDialog.show();
    }

    private void saveKeyphrase() {
        // Two guards: the saving flag, and any saveTask that has not reached FINISHED, each stop a
        // second MigrationTask from starting.
        if (saving) {
            return;
        }

        if (saveTask != null && saveTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }

        saving = true;
        errorView.setText("");
        saveTask = new MigrationTask(this).execute();
    }

    protected void setLayoutError(TextInputLayout layout, String text) {
        // Null or empty text removes the error and turns off error display on the layout.
        if (!TextUtils.isEmpty(text)) {
            layout.setErrorEnabled(true);
            layout.setError(text);
        } else {
            layout.setError(null);
            layout.setErrorEnabled(false);
        }
    }

    private void validateConfirm() {
        Editable confirmKeyPhrase = confirmPasswordField.getText();

        // Checks run in order: empty confirm, then mismatch with the new phrase, then valid. A new
        // "abc" with confirm "abd" gives the mismatch message.
        if (confirmKeyPhrase.length() == 0) {
            confirmValid = false;
            String message = getString(R.string.error_confirm_key_phrase_required);
            setLayoutError(confirmInputLayout, message);
        } else if (!StringUtils.contentEquals(keyPhraseField.getText(), confirmKeyPhrase)) {
            confirmValid = false;
            String message = getString(R.string.error_keyphrase_mismatch);
            setLayoutError(confirmInputLayout, message);
        } else {
            confirmValid = true;
            setLayoutError(confirmInputLayout, null);
        }
    }

    private void verifyCurrent() {
        Editable text = currentPasswordField.getText();

        if (currentPasswordField.length() == 0) {
            currentValid = false;
            setLayoutError(currentInputLayout, getString(R.string.error_key_phrase_required));
            return;
        }

        // When the tracker refuses a try, no key is derived and no attempt is counted.
        if (!lockController.checkLoginAllowed()) {
            return;
        }

        final char[] presented = StringUtils.toCharArray(text);
        // The typed phrase is correct when the key derived from it decrypts the stored
        // verification value; a null result means it did not.
        final byte[] key = CryptoUtil.deriveKey(presented);
        String test = CryptoUtil.decryptString(VaultSettings.verification.get(), key);

        // Need to erase the data before validation here
        Arrays.fill(presented, '\0');
        Arrays.fill(key, (byte) 0);

        // On a wrong phrase, the attempt is counted and then checkLoginAllowed runs again, the
        // same check that gated this try, so the tracker sees the new count at once.
        if (test == null) {
            currentValid = false;
            currentPasswordField.requestFocus();
            String error = getString(R.string.error_keyphrase_incorrect);
            setLayoutError(currentInputLayout, error);
            lockController.incrementAttempts();
            lockController.checkLoginAllowed();
        } else {
            showNewKeyphrase();
        }
    }

    private void validateNewKeyphrase() {
        String example = getString(R.string.keyphrase_example);
        Editable editText = keyPhraseField.getText();
        final char[] keyphraseChars = StringUtils.toCharArray(editText);
        final char[] exampleChars = StringUtils.toCharArray(example);

        // Checks run in order: empty, rejected by KeyPhraseValidator, then equal to the example
        // phrase ignoring case. Typing the example in capitals is also refused.
        if (editText.length() == 0) {
            newValid = false;
            keyPhraseField.setErrorText(getString(R.string.error_key_phrase_required));
        } else if (!KeyPhraseValidator.isValid(editText)) {
            newValid = false;
            keyPhraseField.setErrorText(minLengthMessage);
        } else if (StringUtils.equalsIgnoreCase(keyphraseChars, exampleChars)) {
            newValid = false;
            keyPhraseField.setErrorText(getString(R.string.error_different_than_example));
        } else {
            newValid = true;
            keyPhraseField.setErrorText(null);
        }

        // Need to erase the data before validation here
        Arrays.fill(keyphraseChars, '\0');
    }

    private void validateAndSave() {
        // Both checks run again here, because the Done action on the confirm field can arrive
        // without the focus change that would otherwise run them.
        validateNewKeyphrase();
        validateConfirm();

        if (currentValid && newValid && confirmValid) {
            // A new phrase identical to the current one clears both new fields and shows an error
            // instead of saving.
            if (StringUtils.contentEquals(currentPasswordField.getText(), keyPhraseField.getText())) {
                keyPhraseField.setText("");
                confirmPasswordField.setText("");
                keyPhraseField.requestFocus();
                errorView.setTextColor(getResources().getColor(R.color.textColorError));
                errorView.setText(R.string.error_keyphrase_same);
            } else {
                errorView.setText("");
                saveKeyphrase();
            }
        }
    }

    /**
     * Any earlier dialog held in alertDialog is dismissed first. With newFingerprint, OK opens the
     * fingerprint prompt, whose first callback finishes with result 1004 and whose second finishes
     * with RESULT_OK. Otherwise OK finishes with RESULT_OK.
     */
    final void showSuccessDialog(boolean newFingerprint) {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        View alertView = getLayoutInflater().inflate(R.layout.custom_alert_dialog, null);
        alertView.findViewById(R.id.title_text).setVisibility(View.GONE);

        TextView message = alertView.findViewById(R.id.message_text);
        if (newFingerprint) {
            message.setText(R.string.prompt_change_keyphrase_success_with_fp);
        } else {
            message.setText(R.string.prompt_change_keyphrase_success);
        }

        alertDialog = new AlertDialog.Builder(this)
                .setView(alertView)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();

                    if (newFingerprint) {
                        FingerprintDialogs.showDialog(
                                this,
                                "ChangeKeyphrase",
                                d -> {
                                    if (d != null) {
                                        d.dismiss();
                                    }

                                    setResult(1004);
                                    finish();
                                },
                                () -> {
                                    setResult(RESULT_OK);
                                    finish();
                                },
                                null);
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onAuthenticated() {
        // Fingerprint success is checked like a typed phrase: the cipher unlocked by the sensor
        // decrypts the stored key, and that key must decrypt the verification value. If it does
        // not, fingerprint is switched off for this screen and an out-of-sync dialog is shown.
        Cipher cipher = fingerprintHelper.getCipher();

        // With no cipher there is nothing to check, and the screen stays on the first step.
        if (cipher == null) {
            return;
        }

        byte[] key = FingerprintKeyHelper.decryptStored(cipher);
        String test = CryptoUtil.decryptString(VaultSettings.verification.get(), key);

        if (test != null) {
            showNewKeyphrase();
        } else {
            onCancelled();

            DialogFactory.createInfoDialog(
                this,
                getString(R.string.prompt_fingerprint_keyphrase_out_of_sync_title),
                getString(R.string.prompt_fingerprint_keyphrase_out_of_sync1),
                R.string.ok_got_it,
                -1,
                (dialog, which) -> dialog.dismiss()
            ).show();
        }
    }

    @Override
    public void onFailure() {
// no-op
    }

    @Override
    public void onError(final String id, final CharSequence error) {
// no-op
    }

    @Override
    public boolean isListening(final boolean changeIcon) {
        // Always reports listening, whatever changeIcon asks.
        return true;
    }

    @Override
    public void onCancelled() {
        // Hides the divider and fingerprint area, leaving only the typed phrase.
        if (fingerprintHelper != null) {
            fingerprintHelper.cancel();
        }

        divider.setVisibility(View.GONE);
        fingerprintAuthView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // While a save runs, back only shows a toast and the screen stays.
        if (saving) {
            Toast.makeText(getApplicationContext(), R.string.prompt_change_keyphrase_not_done, Toast.LENGTH_SHORT).show();
            return;
        }

        super.onBackPressed();
    }
}
