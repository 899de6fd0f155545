/*
 * Collects a one-time code typed into five single-digit fields and submits it with the
 * provisioning request handed in by setProvisioningRequest. Typing flows through OtpDigitWatcher
 * and the key handler. submitOtp checks every field, writes the joined digits into the request and
 * runs CreateAccountTask in the background, while the resend button clears the fields and runs
 * RequestOtpTask. Both tasks show the progress bar and report failures in the error view. On
 * success the account callback is told the account is ready. The request's password is cleared
 * when the fragment is destroyed.
 */
package com.renratro.passwordvault.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.provisioning.ProvisioningManager;
import com.renratro.passwordvault.provisioning.ProvisioningRequest;
import com.renratro.passwordvault.ui.activity.SetupAccountActivity;
import com.renratro.passwordvault.util.KeyboardUtils;
import com.renratro.pwm.android.sprint.R;

public class OtpFragment extends Fragment
{
    /**
     * Shared by both background tasks to log the exceptions they catch.
     */
    private static Logger LOGGER = LoggerFactory.getLogger(OtpFragment.class);

    /**
     * Key sent to SetupAccountActivity when go-to-login is picked in the username-exists dialog; 0
     * until setFragmentKey is called.
     */
    private int fragmentKey;
    private ProgressBar progressBar;
    private TextView errorMessageView;

    /**
     * Sized to five in the constructor and filled in onCreateView; index order is digit order for
     * getOtpCode, submitOtp and the delete handling.
     */
    private EditText[] otpDigitFields;
    /**
     * Read by both tasks; while it is null, submitOtp sends nothing.
     */
    private ProvisioningRequest provisioningRequest;
    private PasswordSetupFragment.AccountSetupListener accountCallback;

    public OtpFragment()
    {
        otpDigitFields = new EditText[5];
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The null check covers a fragment destroyed before setProvisioningRequest was called.
        if (provisioningRequest != null)
        {
            provisioningRequest.clearPassword();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, so the keyboard returns after coming back to this screen.
        KeyboardUtils.showKeyboard(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.otp, null);

        ((TextView)view.findViewById(R.id.toolbar_title)).setText(R.string.otp_toolbar);
        ((ImageButton)view.findViewById(R.id.toolbar_back_button)).setOnClickListener(
            v -> getActivity().getSupportFragmentManager().popBackStackImmediate());
        ((Button)view.findViewById(R.id.button_resend_code)).setOnClickListener(
            v -> {
                // Resend starts from empty fields with no error before the new request runs.
                clearOtpFields();
                clearError();
                new RequestOtpTask().execute();
            });

        progressBar = view.findViewById(R.id.loading_view_progress_bar);
        errorMessageView = view.findViewById(R.id.error_message);
        otpDigitFields[0] = (EditText) view.findViewById(R.id.otp_digit_1);
        otpDigitFields[1] = (EditText) view.findViewById(R.id.otp_digit_2);
        otpDigitFields[2] = (EditText) view.findViewById(R.id.otp_digit_3);
        otpDigitFields[3] = (EditText) view.findViewById(R.id.otp_digit_4);
        otpDigitFields[4] = (EditText) view.findViewById(R.id.otp_digit_5);

        // Focus starts on the first digit field; onResume then shows the keyboard.
        otpDigitFields[0].requestFocus();

        // A single watcher instance serves all five fields.
        TextWatcher otpWatcher = new OtpDigitWatcher(this);

        for (int x = 0; x < otpDigitFields.length; x++)
        {
            otpDigitFields[x].addTextChangedListener(otpWatcher);

            // Every field also gets the key handler, which handles delete across fields.
            otpDigitFields[x].setOnKeyListener((v, keyCode, event) -> onOtpKey(v, keyCode, event));
        }

        return view;
    }

    public void setFragmentKey(int key)
    {
        fragmentKey = key;
    }

    /**
     * Must be called before a submit can send anything; the callback may stay null, in which case
     * success is not reported.
     */
    public void setProvisioningRequest(ProvisioningRequest request, PasswordSetupFragment.AccountSetupListener callback)
    {
        provisioningRequest = request;
        accountCallback = callback;
    }

    /**
     * Example: fields 1, 2, empty, 4, 5 keep 1 and 2, empty the last three and focus the third.
     * The code is stored and sent only when all five fields pass and a request is set.
     */
    final void submitOtp()
    {
        clearError();

        boolean errorFound = false;

        // From the first field without a valid digit on, every field is cleared and the first one gets focus
        for (int x = 0; x < otpDigitFields.length; x++)
        {
            EditText digitField = otpDigitFields[x];

            if (errorFound)
            {
                // Emptiness is checked so setText(null), which fires the text watcher, runs only
                // on fields that hold text.
                if (!TextUtils.isEmpty(digitField.getText()))
                {
                    digitField.setText(null);
                }
            }
            else if (!isDigit(digitField.getText()))
            {
                if (!TextUtils.isEmpty(digitField.getText()))
                {
                    digitField.setText(null);
                }

                otpDigitFields[x].requestFocus();
                errorFound = true;
            }
        }

        if (!errorFound && provisioningRequest != null)
        {
            // Joins the digits in field order, for example fields 4, 0, 7, 1, 9 give "40719".
            provisioningRequest.otp = getOtpCode();
            new CreateAccountTask().execute();
        }
    }

    /**
     * Empty fields are skipped rather than padded, so the result's length equals the number of
     * filled fields.
     */
    private String getOtpCode()
    {
        StringBuilder otpStringBuilder = new StringBuilder();

        for (int x = 0; x < otpDigitFields.length; x++)
        {
            final Editable text = otpDigitFields[x].getText();

            if (!TextUtils.isEmpty(text))
            {
                otpStringBuilder.append(text);
            }
        }

        return otpStringBuilder.toString();
    }

    private void clearOtpFields()
    {
        for (int x = 0; x < otpDigitFields.length; x++)
        {
            // Clearing each Editable fires the digit watcher for that field.
            otpDigitFields[x].getText().clear();
        }
        otpDigitFields[0].requestFocus();
    }

    private void clearError()
    {
        errorMessageView.setVisibility(View.GONE);
        errorMessageView.setText("");
    }

    private void showError(String errorMessage)
    {
        errorMessageView.setText(errorMessage);
        errorMessageView.setVisibility(View.VISIBLE);
    }

    /**
     * Returning false lets the field process the key; returning true consumes it. Enter, back and
     * 0 to 9 pass through, and every other key is swallowed. On delete's down event, the last
     * field holding a digit is emptied and focused: with fields 1, 2 and 3 filled, delete clears
     * the third.
     */
    private boolean onOtpKey(View view, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK)
        {
            return false;
        }

        if (keyCode >= KeyEvent.KEYCODE_0  && keyCode <= KeyEvent.KEYCODE_9)
        {
            return false;
        }

        // Only the down event of a remaining key does any work; its up event is consumed with no
        // effect.
        if (event.getAction() != KeyEvent.ACTION_DOWN)
        {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DEL)
        {
            for (int x = otpDigitFields.length - 1; x >= 0; x--)
            {
                if (isDigit(otpDigitFields[x].getText()))
                {
                    otpDigitFields[x].getText().clear();
                    otpDigitFields[x].requestFocus();
                    return true;
                }
            }
        }

        return true;
    }

    /**
     * True only when the whole text parses as an integer from 0 to 9. Empty text returns false,
     * "12" fails the range check, and "a" fails through the caught NumberFormatException.
     */
    private boolean isDigit(CharSequence digit)
    {
        if (TextUtils.isEmpty(digit))
        {
            return false;
        }

        try {
            int value = Integer.parseInt(digit.toString());

            return value >= 0 && value <= 9;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * Runs resetPassword on the shared request off the main thread; a StandardException's result
     * is kept so onPostExecute can read its status.
     */
    private class RequestOtpTask extends AsyncTask<Void, Void, Void>
    {
        private LoginResult result;

        @Override
        protected Void doInBackground(Void... values)
        {
            try {
                ProvisioningManager provisioningManager =
                    ProvisioningManager.getInstance(getContext());

                result = provisioningManager.resetPassword(provisioningRequest);
            }
            catch (StandardException e)
            {
                LOGGER.error("Error while requesting OTP.", e);
                result = e.getResult();
            }

            return null;
        }

        @Override
        protected void onPreExecute()
        {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // A non-OK status shows the text from result.getMessage, which is given the generic
            // account-creation error string.
            if (this.result.getStatusCode() != StatusCode.OK)
            {
                String errorMessage =
                    getContext().getString(R.string.error_account_creation_failed);
                showError(this.result.getMessage(errorMessage));
            }

            // The progress bar is hidden whatever the status.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the request, now carrying the code, through submitKeyPhrase off the main thread, then
     * handles the outcome on the main thread.
     */
    private class CreateAccountTask extends AsyncTask<Void, Void, Void>
    {
        private LoginResult result;

        @Override
        protected Void doInBackground(Void... values)
        {
            try {
                ProvisioningManager provisioningManager =
                    ProvisioningManager.getInstance(getContext());

                result = provisioningManager.submitKeyPhrase(provisioningRequest);
            }
            catch (StandardException e)
            {
                LOGGER.error("Error while signing in.", e);
                result = e.getResult();
            }

            return null;
        }

        @Override
        protected void onPreExecute()
        {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if (this.result.getStatusCode() == StatusCode.OK)
            {
                if (accountCallback != null)
                {
                    KeyboardUtils.hideKeyboard(getActivity());
                    accountCallback.onAccountReady(null, null, true);
                }
            }
            else if (this.result.getStatusCode() == StatusCode.USERNAME_EXISTS)
            {
                // Username exists: a non-cancelable dialog offers go-to-login, which starts
                // SetupAccountActivity with fragmentKey, or OK, which pops the back stack through
                // the entry named onOtpRequested.
                showDialog(getContext().getString(R.string.error_user_already_exists),
                    getContext().getString(R.string.error_please_check_email_address), R.string.go_to_login, R.string.ok,
                    (dialog, which) ->
                    {
                        if (which == DialogInterface.BUTTON_POSITIVE)
                        {
                            navigateToFragment(fragmentKey);
                        } else
                        {
                            try
                            {
                                // The inclusive pop also removes the named entry; any exception is
                                // logged so the dismiss below still runs.
                                getActivity().getSupportFragmentManager().popBackStack("onOtpRequested", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            } catch (Exception e)
                            {
                                LOGGER.error("Error in Removing Fragment.", e);
                            }
                        }

                        dialog.dismiss();
                        // In this branch the progress bar is hidden only once a dialog button is
                        // handled.
                        progressBar.setVisibility(View.GONE);
                    });
            }
            else
            {
                // Other failures clear the digits so the code is entered again from the first
                // field.
                clearOtpFields();

                String errorMessage =
                    getContext().getString(R.string.error_account_creation_failed);
                showError(this.result.getMessage(errorMessage));
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a non-cancelable dialog from a custom title and message layout. The same listener
     * serves both buttons and tells them apart by which, and a negativeResId of 0 or less omits
     * the negative button.
     */
    private void showDialog(String title, String message, int positiveResId, int negativeResId, DialogInterface.OnClickListener onClickListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Dialog_Autofill)
            .setPositiveButton(positiveResId, onClickListener)
            .setCancelable(false);

        if (negativeResId > 0)
        {
            builder.setNegativeButton(negativeResId, onClickListener);
        }

        View layout = LayoutInflater.from(getContext()).inflate(R.layout.custom_alert_dialog, null);
        TextView titleTextView = layout.findViewById(R.id.title_text);
        TextView messageTextView = layout.findViewById(R.id.message_text);

        titleTextView.setText(title);
        messageTextView.setText(message);
        builder.setView(layout);
        builder.show();
    }

    private void navigateToFragment(int fragmentKey)
    {
        // The key travels in the FragmentKey extra of the new activity's intent.
        final Intent setupIntent = new Intent(getActivity(), SetupAccountActivity.class);
        setupIntent.putExtra(
            "com.renratro.android.password.vault.activity.extra.FragmentKey", fragmentKey);
        startActivity(setupIntent);
    }
}
