/*
 * Second onboarding step, where the user enters the one-time code sent to the stored number.
 * verifyCode() runs an OtpVerifyTask whose onVerify* callbacks report the result. sendResetCode()
 * runs an OtpRequestTask to send a new code; it is triggered by the ResendLinkSpan link or, for
 * request code 26, automatically when the view is first created. OtpTextWatcher enables submit
 * only while the field has text. fillCode() fills the field and verifies immediately. On success a
 * dialog shows and the host MdnActionListener is told two seconds later. The request code also
 * decides what goes into VaultSettings.lastOnboardingScreen.
 */
package com.renratro.passwordvault.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.analytics.AnalyticsProperties;
import com.renratro.passwordvault.analytics.FacebookRegistrationLogger;
import com.renratro.passwordvault.mdn.MdnActionListener;
import com.renratro.passwordvault.mdn.OtpRequestListener;
import com.renratro.passwordvault.mdn.OtpRequestTask;
import com.renratro.passwordvault.mdn.OtpVerifyTask;
import com.renratro.passwordvault.sms.SmsCallback;
import com.renratro.passwordvault.ui.CustomTypefaceSpan;
import com.renratro.passwordvault.ui.helpers.OnLoginResultListener;
import com.renratro.passwordvault.ui.views.BackPressEditText;
import com.renratro.passwordvault.util.DialogFactory;
import com.renratro.passwordvault.util.KeyboardUtils;
import com.renratro.passwordvault.util.TaskUtils;
import com.renratro.pwm.android.sprint.R;
import com.google.android.material.textfield.TextInputLayout;

public class MdnVerificationFragment extends Fragment implements OnLoginResultListener, OtpRequestListener,
        SmsCallback {

    private MdnActionListener listener;

    private OtpVerifyTask verifyTask;

    private OtpRequestTask resendTask;

    TextInputLayout otpInputLayout;

    private BackPressEditText otpInput;

    Button submitButton;

    private ProgressBar progressBar;

    private AlertDialog dialog;

    private int requestCode;

    private String prefilledCode;

    /**
     * During loading the button gets a no-op listener and empty text so the progress bar stands in
     * for it, and repeated taps start nothing.
     */
    private void setLoading(boolean isLoading) {

        if (isLoading) {
            submitButton.setOnClickListener(v -> {
            });
            submitButton.setText(null);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            submitButton.setOnClickListener(v -> submit());
            submitButton.setText(R.string.submit);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only switches clear suppression on the input; the EditText itself stays enabled.
     */
    private void setInputEnabled(boolean enabled) {
        otpInput.setClearSuppressed(!enabled);
    }

    private void submit() {
        verifyCode();
    }

    /**
     * Package-private so ResendLinkSpan can call it. A request that is PENDING or RUNNING blocks a
     * new one, and the analytics event fires only when a request actually starts.
     */
    final void sendResetCode() {
        if (resendTask != null
                && (resendTask.getStatus() == AsyncTask.Status.PENDING
                || resendTask.getStatus() == AsyncTask.Status.RUNNING)) {
            return;
        }

        AnalyticsEvent.VerifyMdnResetCodeSend.create().dispatch();
        resendTask = new OtpRequestTask(getContext(), this);
        resendTask.execute();
    }

    /**
     * The task gets the input text as it is at this moment. A pending or running verification
     * makes this a no-op, so double taps or an SMS fill during a check do not send twice.
     */
    private void verifyCode() {
        if (verifyTask != null
                && (verifyTask.getStatus() == AsyncTask.Status.PENDING
                || verifyTask.getStatus() == AsyncTask.Status.RUNNING)) {
            return;
        }

        verifyTask = new OtpVerifyTask(getContext(), otpInput.getText().toString(), this);
        verifyTask.execute();
    }

    /**
     * Both tasks are cancelled independently, because a resend and a verification can each be
     * outstanding.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (verifyTask != null) {
            TaskUtils.cancelTask(verifyTask);
            verifyTask = null;
        }

        if (resendTask != null) {
            TaskUtils.cancelTask(resendTask);
            resendTask = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {

        super.onPause();

        // if this activity is being finished
        Activity host = getActivity();
        // Cleanup happens only when the activity is finishing; an ordinary pause lets running
        // tasks deliver their results.
        if (null != host && host.isFinishing()) {

            TaskUtils.cancelTask(verifyTask);
            TaskUtils.cancelTask(resendTask);
            verifyTask = null;
            resendTask = null;

            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus and keyboard are requested on every resume so the user can type the code straight
        // away.
        otpInput.requestFocus();
        KeyboardUtils.showKeyboard(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The request code is saved here and restored in onCreate(), so it survives the fragment being
        // recreated.
        outState.putInt("requestCode", requestCode);
    }

    @Override
    public void onVerifySucceeded() {
        AnalyticsEvent.VerifyMdnDone.create().dispatch();
        FacebookRegistrationLogger.logRegistration(AnalyticsProperties.getUserId());
        setLoading(false);

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Any previous dialog has been dismissed above, so the field holds only this success
        // dialog.
        dialog = DialogFactory.createSuccessDialog(getContext(),
                getString(R.string.newonboarding_mdn_verify_success));
        dialog.show();

        // For request code 23 the stored last onboarding screen becomes 12, replacing the 23 that
        // onCreate() recorded.
        if (requestCode == 23) {
            VaultSettings.lastOnboardingScreen.set(12);
        }

        // The listener is notified 2000 ms later, after the success dialog has been visible. The
        // check skips it if onDetach() has nulled the listener.
        new Handler().postDelayed(() -> {
            if (listener != null) {
                listener.onMdnStepCompleted();
            }
        }, 2000);
    }

    @Override
    public void onOtpRequestCancelled() {
        setLoading(false);
        setInputEnabled(true);
    }

    /**
     * Clearing the old code here fires OtpTextWatcher, which keeps submit disabled until a new
     * code is typed.
     */
    @Override
    public void onOtpRequestSucceeded() {
        AnalyticsEvent.VerifyMDNResetCodeDone.create().dispatch();
        Toast.makeText(getContext(), R.string.code_sent, Toast.LENGTH_SHORT).show();
        setLoading(false);
        otpInput.setText(null);
        setInputEnabled(true);
    }

    /**
     * Unlike onVerifyFailed(), this shows no error and only restores the button and input.
     */
    @Override
    public void onVerifyCancelled() {
        setLoading(false);
        setInputEnabled(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement MdnActionListener fails at attach time.
            listener = (MdnActionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + "must implement OnMdnFragmentInteractionListener.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The request code is restored first so the check below sees the same value after
        // recreation.
        if (savedInstanceState != null) {
            requestCode = savedInstanceState.getInt("requestCode");
        }

        // Only request codes 23 and 25 are recorded as the last onboarding screen here; any other
        // code leaves the stored value alone.
        if (requestCode == 23
                || requestCode == 25) {
            VaultSettings.lastOnboardingScreen.set(requestCode);
        }
    }

    /**
     * Null or empty codes are ignored. Otherwise the cursor moves to the end of the code and
     * verification starts without a tap on submit. The view must already exist, because this uses
     * otpInput.
     */
    public void fillCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            otpInput.setText(code);
            otpInput.setSelection(code.length());
            verifyCode();
        }
    }

    @Override
    public void onVerifyFailed(StatusCode statusCode, String message) {
        setLoading(false);
        setInputEnabled(true);

        AnalyticsEvent.dispatchFeatureFailEvent(AnalyticsEvent.VerifyMdnFail, statusCode,
                "Mdn Verification Send OTP");

        // A NO_NETWORK failure gets a dialog; any other status puts the message under the code
        // field.
        if (statusCode == StatusCode.NO_NETWORK) {
            showNoNetworkDialog();
        } else {
            otpInputLayout.setError(message);
        }
    }

    /**
     * Only takes effect if set before onViewCreated(). It fills the field without starting
     * verification, unlike fillCode().
     */
    public void setPrefilledCode(String code) {
        prefilledCode = code;
    }

    /**
     * Clearing the input here fires OtpTextWatcher, which clears the error and disables submit.
     * The old code cannot be resent while the new one is on its way.
     */
    @Override
    public void onOtpRequestStarted() {
        setLoading(true);
        otpInput.setText("");
        otpInputLayout.setError("");
        setInputEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Dispatched each time the view is created, including after recreation.
        AnalyticsEvent.VerifyMdnView.create().dispatch();

        View v = inflater.inflate(R.layout.fragment_mdn_verification_newonboarding, null, false);

        progressBar = v.findViewById(R.id.loading_view);

        formatDescription(v);
        setupResendLink(v);

        submitButton = v.findViewById(R.id.submit);
        submitButton.setOnClickListener(v1 -> submit());

        otpInputLayout = v.findViewById(R.id.text_input_otp);
        otpInput = v.findViewById(R.id.otp);
        otpInput.requestFocus();
        otpInput.addTextChangedListener(new OtpTextWatcher(this));
        // Done with an empty field is consumed and does nothing. With a code it submits and
        // returns false, so the default Done handling still runs afterwards.
        otpInput.setOnEditorActionListener((v1, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (TextUtils.isEmpty(otpInput.getText().toString())) {
                    return true;
                }
                submit();
                return false;
            }

            return false;
        });

        View backButton = v.findViewById(R.id.back);
        // Unlike the setup step, back is always shown and always forwards to the listener.
        backButton.setOnClickListener(view1 -> listener.onMdnBackPressed());

        return v;
    }

    private void showNoNetworkDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = DialogFactory.createInfoDialog(getContext(),
                getString(R.string.error_no_network_dialog_title),
                getString(R.string.error_no_network_dialog_description),
                R.string.got_it, 0,
                (dialog, which) -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Expects VaultSettings.mdn to hold at least six characters, as the substrings need. For
     * example, "5551234567" becomes "(555) 123-4567". The formatted number is then found in the
     * description by indexOf, and only that range gets the medium header typeface.
     */
    private void formatDescription(View v) {
        String mdn = VaultSettings.mdn.get();
        String formattedMdn = String.format("(%s) %s-%s", mdn.substring(0, 3), mdn.substring(3, 6),
                mdn.substring(6));

        TextView desc = v.findViewById(R.id.description);

        String descText = getString(R.string.newonboarding_mdn_verify_description, formattedMdn);
        int startIndex = descText.indexOf(formattedMdn);
        int endIndex = startIndex + formattedMdn.length();

        final Typeface highlightTypeface = Typeface.create(
                ResourcesCompat.getFont(v.getContext(), R.font.font_header_medium),
                Typeface.NORMAL);

        SpannableString spanned = new SpannableString(descText);
        spanned.setSpan(new CustomTypefaceSpan("font_button", highlightTypeface), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        desc.setText(spanned);
    }

    /**
     * The literal phrase "resending the code" must appear in the TextView's text, because its
     * position sets where both the click span and the typeface span go. LinkMovementMethod lets
     * taps reach ResendLinkSpan.
     */
    private void setupResendLink(View v) {
        TextView desc = v.findViewById(R.id.resend_otp);
        String resendText = desc.getText().toString();
        String linkText = "resending the code";
        int startIndex = resendText.indexOf(linkText);
        int endIndex = startIndex + linkText.length();

        final Typeface highlightTypeface = Typeface.create(
                ResourcesCompat.getFont(v.getContext(), R.font.font_header_medium),
                Typeface.NORMAL);

        SpannableString spanned = new SpannableString(desc.getText());
        spanned.setSpan(new ResendLinkSpan(this, v), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanned.setSpan(new CustomTypefaceSpan("font_button", highlightTypeface), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        desc.setText(spanned);
        desc.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The automatic resend for request code 26 happens only on first creation; a non-null
        // saved state means the fragment was recreated, so no second code is sent.
        if (savedInstanceState == null && requestCode == 26) {
            sendResetCode();
        }

        // Runs after onCreateView(), so otpInput exists when the prefilled code is written.
        if (!TextUtils.isEmpty(prefilledCode)) {
            otpInput.setText(prefilledCode);
        }
    }

    @Override
    public void onVerifyStarted() {
        // The error is cleared and clearing the input suppressed until a verify callback restores
        // it.
        setLoading(true);
        otpInputLayout.setError("");
        setInputEnabled(false);
    }

    @Override
    public void onOtpRequestFailed(StatusCode statusCode, String message) {
        setLoading(false);
        setInputEnabled(true);

        AnalyticsEvent.dispatchFeatureFailEvent(AnalyticsEvent.VerifyMdnFail, statusCode,
                "Mdn Verification Request OTP");

        // A non-network failure is shown as a toast, because a failed resend says nothing about
        // the code already typed.
        if (statusCode == StatusCode.NO_NETWORK) {
            showNoNetworkDialog();
        } else {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
