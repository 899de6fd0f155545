/*
 * Reuses the create-keyphrase screen to reset a forgotten keyphrase, adding a reset code field and
 * a resend button. A code is requested as soon as the activity is created. On Next, a keyphrase
 * equal to the stored one is rejected; otherwise the base flow validates all three fields and
 * calls startSetup, which this class routes through ResetCodeCheckTask. Only when
 * onResetCodeChecked reports a valid code does the base KeyphraseSetupTask run, and completion
 * also clears the account lockout flag.
 */
package com.renratro.passwordvault.keyphrase;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.Toast;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.provisioning.ProvisioningTask;
import com.renratro.passwordvault.util.CryptoUtil;
import com.renratro.passwordvault.util.KeyboardUtils;
import com.renratro.passwordvault.util.StringUtils;
import com.renratro.passwordvault.util.TaskUtils;
import com.renratro.pwm.android.sprint.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Arrays;

public class ResetKeyphraseFragment extends RegisterKeyphraseFragment
{
    protected TextInputEditText resetCodeField;
    protected TextInputLayout resetCodeInputLayout;
    private Button resendButton;
    private ProvisioningTask<Void, Void, Void> sendCodeTask;
    private ProvisioningTask<byte[], Void, Void> codeCheckTask;

    final Logger logger = LoggerFactory.getLogger(ResetKeyphraseFragment.class);

    @Override
    protected void trackView()
    {
        AnalyticsEvent.ResetKeyphraseView.create().dispatch();
    }

    @Override
    protected void clearErrors()
    {
        super.clearErrors();
        resetCodeInputLayout.setError(null);
        resetCodeInputLayout.setErrorEnabled(false);
    }

    @Override
    protected boolean validateAll()
    {
        // The reset code is checked last, and only if both keyphrase fields pass.
        return validateInput() && validateConfirm() && validateResetCode();
    }

    @Override
    protected void showLoading()
    {
        super.showLoading();
        // While loading, resending and editing the code are disabled too.
        resendButton.setEnabled(false);
        resetCodeInputLayout.setEnabled(false);
    }

    @Override
    protected void onBeforeComplete()
    {
        AnalyticsEvent.ResetKeyphraseDone.create().dispatch();
    }

    @Override
    public void onSetupDone()
    {
        AnalyticsEvent.ResetKeyphraseCancel.create().dispatch();
    }

    @Override
    protected void configureInput(Context context)
    {
        super.configureInput(context);
        // The confirm field is the last keyphrase field here, so its keyboard shows Done;
        // restartInput lets an open keyboard pick up the change.
        confirmField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        KeyboardUtils.restartInput(context, confirmField);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        resendButton.setVisibility(View.VISIBLE);
        resetCodeInputLayout.setVisibility(View.VISIBLE);

        // The keyboard is hidden and a code is requested each time the activity is created.
        KeyboardUtils.hideKeyboard(getActivity());

        sendResetCode();
    }

    @Override
    protected void onNextClicked()
    {
        // The same-keyphrase check runs before any validation; on a match only an error is shown
        // and the base flow, including disabling Next, is skipped.
        if (isSameAsStoredKeyphrase())
        {
            showError(getString(R.string.error_keyphrase_same));
        }
        else
        {
            super.onNextClicked();
        }
    }

    private boolean isSameAsStoredKeyphrase()
    {
        // If the new keyphrase's derived key decrypts the stored verification string, it is
        // treated as the current keyphrase; with no verification stored the result is false. The
        // characters and the key are both wiped before returning.
        char[] keyphraseChars = StringUtils.toCharArray(editField.getText());
        byte[] key = CryptoUtil.deriveKey(keyphraseChars);

        String verification = VaultSettings.verification.get();
        String result = null;
        if(verification != null) {
            result = CryptoUtil.decryptString(verification, key);
        }

        Arrays.fill(keyphraseChars, (char) 0x0);
        Arrays.fill(key, (byte) 0x0);

        return result != null;
    }

    /**
     * The server checks the reset code first; only a valid code lets the new keyphrase be set up.
     */
    @Override
    protected void startSetup(char[] keyphraseChars, String salt, byte[] key)
    {
        // One code check at a time; a call while one runs is dropped. The keyphrase characters,
        // salt and key travel with the task so setup can continue in onResetCodeChecked.
        if (codeCheckTask == null || codeCheckTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            codeCheckTask = new ResetCodeCheckTask(this, getActivity(), resetCodeField.getText().toString(),
                    VaultSettings.username.get(), keyphraseChars, salt, key);
            codeCheckTask.execute();
        }
    }

    void onResetCodeChecked(boolean valid, char[] keyphraseChars, String salt, byte[] key)
    {
        if (valid)
        {
            // Valid code: continue with the base setup task.
            super.startSetup(keyphraseChars, salt, key);
        }
        else
        {
            // Invalid code: input is re-enabled for another try and the error is shown on the code
            // field.
            setInputEnabled(true);
            resetCodeInputLayout.setError(getString(R.string.reset_code_invalid));
        }
    }

    protected boolean validateResetCode()
    {
        // An empty code shows a required error; otherwise any error is cleared.
        if (TextUtils.isEmpty(resetCodeField.getText().toString()))
        {
            resetCodeInputLayout.setError(getString(R.string.error_verification_code_required));
            return false;
        }
        else
        {
            resetCodeInputLayout.setError(null);
            resetCodeInputLayout.setErrorEnabled(false);
            return true;
        }
    }

    protected void sendResetCode()
    {
        // Returns while a send is still running, so repeated resend taps do not stack requests.
        if (sendCodeTask != null && sendCodeTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            return;
        }

        // Next is disabled while a code is being requested.
        nextButton.setEnabled(false);
        String username = VaultSettings.username.get();
        sendCodeTask = new RequestResetCodeTask(this, getActivity(), username);
        sendCodeTask.execute();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // super.onDestroy already cancels the breach scan; here both reset tasks are cancelled.
        TaskUtils.cancelTask(sendCodeTask);
        TaskUtils.cancelTask(codeCheckTask);
    }

    @Override
    protected boolean canSubmit()
    {
        // Next also needs a non-empty reset code.
        return super.canSubmit() && resetCodeField.length() > 0;
    }

    @Override
    protected void bindViews(View v)
    {
        super.bindViews(v);

        resendButton = (Button) v.findViewById(R.id.button_resend_code);
        resendButton.setOnClickListener(new ResetCodeSendClickListener(this));
        // The code field gets its own watcher and the shared focus handler, so focus scrolling and
        // blur validation apply to it.
        KeyphraseTextWatcher keyphraseTextWatcher = new KeyphraseTextWatcher(this);

        resetCodeField = (TextInputEditText) v.findViewById(R.id.reset_code);
        resetCodeField.addTextChangedListener(keyphraseTextWatcher);
        resetCodeField.setOnFocusChangeListener(this);

        resetCodeInputLayout = (TextInputLayout) v.findViewById(R.id.text_input_reset_code);

        // Focus is cleared from the code field and requested for the scroll view, so no input
        // starts focused.
        resetCodeInputLayout.clearFocus();
        resetCodeField.clearFocus();
        scrollView.requestFocus();
    }

    @Override
    protected void scrollToField(int fieldId)
    {
        super.scrollToField(fieldId);
        // The base handles the confirm field; the reset code is at the top, and the keyphrase
        // field is scrolled to its top minus the Next button's height.
        if (fieldId == R.id.reset_code)
        {
            scrollView.smoothScrollTo(0, 0);
        }
        else if (fieldId == R.id.text_input)
        {
            scrollView.smoothScrollTo(0, editField.getTop() - nextButton.getHeight());
        }
    }

    @Override
    protected void setInputEnabled(boolean enabled)
    {
        super.setInputEnabled(enabled);
        // Resend and the code field follow the same enabled state as the other inputs.
        resendButton.setEnabled(enabled);
        resetCodeInputLayout.setEnabled(enabled);
    }

    protected void showResendResult(boolean isError)
    {
        // Resend text is greyed on error and link-coloured otherwise, then the email-sent toast is
        // shown.
        if (isError)
        {
            resendButton.setTextColor(getResources().getColor(R.color.textDisabledLabel));
        }
        else
        {
            resendButton.setTextColor(getResources().getColor(R.color.textLink));
        }

        Toast.makeText(getContext(),
                       R.string.email_sent,
                       Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // The base posts a focus scroll for the code field too, which scrollToField here sends to
        // the top; losing focus on the code field validates it.
        super.onFocusChange(v, hasFocus);

        int id = v.getId();
        if (!hasFocus && id == R.id.reset_code)
        {
            validateResetCode();
        }
    }

    @Override
    protected void reportFailure(LoginResult result)
    {
        AnalyticsEvent.dispatchFeatureFailEvent(AnalyticsEvent.ResetKeyphraseFail,
                                                result.getStatusCode(),
                                                "Reset Keyphrase");
    }

    protected void showMessage(boolean isError, String title, String message)
    {
        // Only errors change the resend colour; the toast shows the title when present, else the
        // message.
        if (isError)
        {
            resendButton.setTextColor(getResources().getColor(R.color.textDisabledLabel));
        }
        Toast.makeText(getContext(),
                TextUtils.isEmpty(title) ? message : title,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void completeSetup(byte[] key)
    {
        // The lockout flag is cleared before the base completion runs.
        AnalyticsEvent.KeyphraseResetDone.create().dispatch();
        VaultSettings.accountLockout.set(false);

        super.completeSetup(key);
    }

}
