/*
 * Runs the screen where the user enters the emailed code, asks for it to be resent or changes the
 * address. Code checks go through verifyCodeTask to VerifyCodeCallback, and resends go through
 * sendCodeTask to BreachCheckProvisioningCallback. Each task field is replaced only after its task
 * has finished, so repeated taps start no second request. Package-visible fields such as listener,
 * loginFlow, loadingView and codeInputLayout are shared with those callbacks and with
 * CodeTextWatcher. While resumed, a nonce-verification push or a code already stored in
 * VaultSettings.emailOtp fills the field and submits it without a tap, and onPause undoes all of
 * this.
 */
package com.renratro.passwordvault.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.notification.NotificationHelper;
import com.renratro.passwordvault.provisioning.Account;
import com.renratro.passwordvault.provisioning.RequestEmailCodeTask;
import com.renratro.passwordvault.pushnotification.PushNotificationManager;
import com.renratro.passwordvault.pushnotification.PushNotificationUtils;
import com.renratro.passwordvault.ui.activity.SetupAccountActivity;
import com.renratro.passwordvault.ui.views.CustomContentLoadingProgressBar;
import com.renratro.passwordvault.ui.views.CustomTextInputLayout;
import com.renratro.passwordvault.util.AppUtils;
import com.renratro.passwordvault.util.TaskUtils;
import com.renratro.passwordvault.util.DialogFactory;
import com.renratro.pwm.android.sprint.R;
import com.google.android.material.textfield.TextInputLayout;

public class EmailVerificationCodeFragment extends Fragment implements PushNotificationManager.PushListener {

    private static final Logger LOG = LoggerFactory.getLogger(EmailVerificationCodeFragment.class.getSimpleName());

    /**
     * Set in onAttach by casting the context, so the host must be a FragmentActivity.
     */
    FragmentActivity activity;
    /**
     * Receives the logins when VerifyCodeCallback succeeds; may be null, in which case that step
     * is skipped.
     */
    SetupAccountActivity.LoginCallback listener;
    private Button didNotReceiveCodeButton;
    private Button changeEmailButton;
    private Button nextButton;
    private TextView emailView;
    CustomContentLoadingProgressBar loadingView;
    CustomTextInputLayout codeInputLayout;
    private EditText codeField;
    // Indicate login flow or account setup flow
    boolean loginFlow;
    /**
     * Each dialog is kept so that a second tap re-uses or ignores the one already showing instead
     * of stacking a copy.
     */
    private AlertDialog updateEmailDialog;
    private AlertDialog didNotReceiveCodeDialog;
    private AlertDialog gotItDialog;
    /**
     * Holds the delayed auto-submit posted on resume; every callback on it is removed in onPause().
     */
    private Handler handler = new Handler();
    /**
     * Null until the first resend; a running task blocks further resends.
     */
    private RequestEmailCodeTask sendCodeTask;
    /**
     * Null until the first submit; a running task makes submitVerification ignore further calls.
     */
    private RequestEmailCodeTask verifyCodeTask;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_email_verification_code, container, false);
        setupToolbar(view);
        loadingView = view.findViewById(R.id.loading_view);
        nextButton = view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(v -> submitCode());

        didNotReceiveCodeButton = view.findViewById(R.id.btn_resend_code);
        didNotReceiveCodeButton.setOnClickListener(v -> showDidNotReceiveCodeDialog());

        changeEmailButton = view.findViewById(R.id.btn_wrong_email);
        changeEmailButton.setOnClickListener(v -> showUpdateEmailDialog());

        emailView = view.findViewById(R.id.email_field);
        // Shows the address the code was sent to, taken from the stored username rather than from
        // arguments.
        emailView.setText(VaultSettings.username.getValue());

        codeInputLayout = view.findViewById(R.id.text_input_code);
        codeField = view.findViewById(R.id.code);
        codeField.addTextChangedListener(new CodeTextWatcher(this));

        TextView disclaimerText = view.findViewById(R.id.text_disclaimer);
        // The Next button's own label is passed in so the disclaimer can name the button the user
        // presses.
        setDisclaimer(disclaimerText, nextButton.getText());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The saved state is null only on first creation, so recreating the view after a
        // configuration change does not log the view event again.
        if (savedInstanceState == null) {
            AnalyticsEvent.RegisterAccountVerifyEmailCodeView.create().dispatch();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (FragmentActivity) context;
    }

    @Override
    public void onPushEvent(String message) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The handling touches views, so it is posted to the UI thread; events other than nonce
        // verification are ignored.
        activity.runOnUiThread(() -> {
            if ("NONCE_TOKEN_VERIFICATION".equals(message)) {
                // The code comes from VaultSettings, not from the message, which only names the
                // event; the cursor is placed after the last character.
                String emailCodeOTP = VaultSettings.emailOtp.getValue();
                codeField.setText(emailCodeOTP);
                codeField.setSelection(emailCodeOTP.length());
                NotificationHelper.cancelNotification(this.activity, PushNotificationUtils.class.getSimpleName(), PushNotificationUtils.NOTIFICATION_ID);
                // A null account means a plain verification rather than the login retry from
                // showErrorDialog.
                submitVerification(null);
            }
        });
    }

    public void setListener(SetupAccountActivity.LoginCallback listener) {
        this.listener = listener;
    }

    /**
     * updateEmail passes true, which titles the dialog with the updated text; false gives the sent
     * text.
     */
    static void showSuccessDialog(Context context, boolean isUpdate) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_success, null);
        TextView title = contentView.findViewById(R.id.title);
        if (isUpdate) {
            title.setText(R.string.updated);
        } else {
            title.setText(R.string.sent);
        }
        new AlertDialog.Builder(context, R.style.Dialog_Info)
                .setView(contentView)
                .create().show();
    }

    private void updateEmail(EditText emailField, TextInputLayout textInputLayout) {
        String oldEmail = VaultSettings.username.getValue();
        String newEmail = emailField.getText().toString();
        // The empty check comes first, so an empty field never reaches isValidEmail.
        if (emailField.length() == 0 || !AppUtils.isValidEmail(newEmail)) {
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(getString(R.string.error_please_enter_valid_email));
            return;
        }

        textInputLayout.setError(null);
        textInputLayout.setErrorEnabled(false);
        // The dialog closes and success shows before the addresses are compared, so re-entering
        // the same address closes the dialog without sending a new code.
        updateEmailDialog.dismiss();
        showSuccessDialog(getContext(), true);

        // A new code is requested when no previous email exists or it differs. The success
        // dialog shows either way.
        if (TextUtils.isEmpty(oldEmail) || !oldEmail.equals(newEmail)) {
            VaultSettings.username.setValue(newEmail);
            emailView.setText(newEmail);
            // Passes false as showSuccessDialog, since a success dialog was already shown just
            // above.
            resendCode(false);
        }
    }

    private void submitCode() {

        // Only an empty field is rejected here; any non-empty code is sent on for checking.
        if (codeField.length() == 0) {
            codeInputLayout.setError(getString(R.string.error_please_enter_valid_code));
            return;
        }

        submitVerification(null);
    }

    /**
     * account is null for a normal submit; the retry from showErrorDialog passes the account from
     * the failed result.
     */
    void submitVerification(Account account) {
        if (verifyCodeTask != null && verifyCodeTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }

        // The buttons stay disabled until VerifyCodeCallback re-enables them on failure or cancel;
        // after success they stay off.
        setButtonsEnabled(false);

        // The code is captured now and held by the callback, so editing the field during the
        // request does not change what is sent.
        String code = codeField.getText().toString();

        verifyCodeTask = new RequestEmailCodeTask(getContext(), new VerifyCodeCallback(this, code, account));
        verifyCodeTask.execute();
    }

    /**
     * Builds the disclaimer with EULA and privacy policy links taken from AppConfiguration2, then
     * swaps each parsed link for one that logs an analytics click and is drawn without underline.
     */
    private void setDisclaimer(TextView disclaimerText, CharSequence nextText) {

        AppConfiguration2 appConfiguration2 = AppConfiguration2.getInstance();
        String eula = appConfiguration2.get("EULAUrl", String.class, null);
        String privacyPolicy = appConfiguration2.get("PrivacyPolicyUrl", String.class, null);

        String eulaSpan = "<a href=\"" + eula + "\">" + getString(R.string.eula) + "</a>";
        String ppSpan = "<a href=\"" + privacyPolicy + "\">" + getString(R.string.privacy_policy) + ".</a>";

        // The format string takes the button label, then the EULA link, then the privacy policy
        // link.
        String disclaimer = getString(R.string.disclaimer_mdn, nextText, eulaSpan, ppSpan);

        // The cast relies on the parsed text also being Spannable, so its spans can be replaced in
        // place.
        Spannable sequence = (Spannable) Html.fromHtml(disclaimer);
        URLSpan[] urls = sequence.getSpans(0, sequence.length(), URLSpan.class);
        // Each span is removed and re-added over the same start and end, because changing a link's
        // click and draw behaviour needs a URLSpan subclass.
        for (URLSpan span : urls) {
            int start = sequence.getSpanStart(span);
            int end = sequence.getSpanEnd(span);
            sequence.removeSpan(span);
            sequence.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void onClick(View view) {
                    // Any link whose URL differs from the EULA URL counts as a privacy policy
                    // click.
                    if (eula.equals(getURL())) {
                        AnalyticsEvent.RegisterAccountEulaClick.create().dispatch();
                    } else {
                        AnalyticsEvent.RegisterAccountPpClick.create().dispatch();
                    }

                    // The analytics event is sent before the superclass call, which opens the
                    // link.
                    super.onClick(view);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, start, end, 0);
        }

        disclaimerText.setText(sequence);
        // Without LinkMovementMethod the links would show but not respond to taps.
        disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * showSuccessDialog is handed to BreachCheckProvisioningCallback; calls while a resend is
     * still running are ignored.
     */
    void resendCode(final boolean showSuccessDialog) {
        if (sendCodeTask != null && sendCodeTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }

        setButtonsEnabled(false);
        sendCodeTask = new RequestEmailCodeTask(getContext(), new BreachCheckProvisioningCallback(this, showSuccessDialog));
        sendCodeTask.execute();
    }

    public void setLoginFlow(boolean loginFlow) {
        this.loginFlow = loginFlow;
    }

    /**
     * Called by both callbacks to lock the screen during a request and unlock it afterwards.
     */
    void setButtonsEnabled(boolean enabled) {
        changeEmailButton.setEnabled(enabled);
        didNotReceiveCodeButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        codeInputLayout.setEnabled(enabled);
    }

    /**
     * Used for the username-exists failure. The positive choice retries verification in login flow
     * with the failed result's account, and the negative choice pops this fragment off the back
     * stack.
     */
    void showErrorDialog(String title, String message, int firstButtonId, int secondButtonId, final Account account) {
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Set before the retry so VerifyCodeCallback sends the request through
                // startProvisioning instead of submitKeyPhrase.
                loginFlow = true;
                submitVerification(account);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                activity.getSupportFragmentManager().popBackStack();
            }
            dialog.dismiss();
        };
        DialogFactory.createInfoDialog(getActivity(), title,
                message, firstButtonId, secondButtonId, listener).show();
    }

    public void clearEmail() {
        // With the username cleared, LetsGetStartedFragment's onResume no longer calls its
        // listener straight away, so that screen stays shown.
        VaultSettings.username.setValue(null);
    }

    void showDidNotReceiveCodeDialog() {
        if (didNotReceiveCodeDialog != null && didNotReceiveCodeDialog.isShowing()) {
            return;
        }

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_did_not_receive_code, null);
        // Not cancelable, so only its send and cancel buttons close it.
        didNotReceiveCodeDialog = new AlertDialog.Builder(getContext(), R.style.Dialog_Info)
                .setView(contentView)
                .setCancelable(false)
                .create();

        contentView.findViewById(R.id.btn_send).setOnClickListener(v -> {
            AnalyticsEvent.RegisterAccountVerifyEmailCodeResend.create().dispatch();
            // Passes true as showSuccessDialog; the dialog closes whether or not a resend was
            // already running.
            resendCode(true);
            didNotReceiveCodeDialog.dismiss();
        });

        contentView.findViewById(R.id.btn_cancel).setOnClickListener(v -> didNotReceiveCodeDialog.dismiss());

        didNotReceiveCodeDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so push events only reach the fragment while it
        // is resumed.
        PushNotificationManager.getInstance().addListener(this);
        // A code already stored, for example by a push while paused, clears its notification,
        // fills the field and is submitted after 2000 ms.
        if (!TextUtils.isEmpty(VaultSettings.emailOtp.getValue())) {
            NotificationHelper.cancelNotification(activity,
                    PushNotificationUtils.class.getSimpleName(),
                    PushNotificationUtils.NOTIFICATION_ID);
            codeField.setText(VaultSettings.emailOtp.getValue());
            // If onPause() runs within the 2000 ms, its removeCallbacksAndMessages drops this
            // submission.
            handler.postDelayed(() -> submitVerification(null), 2000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both requests are cancelled so no callback acts on the screen after it leaves the
        // foreground.
        TaskUtils.cancelTask(sendCodeTask);
        TaskUtils.cancelTask(verifyCodeTask);
        if (gotItDialog != null) {
            // The dialog is dropped as well as dismissed, so the next showGotItDialog builds a new
            // one.
            gotItDialog.dismiss();
            gotItDialog = null;
        }

        if (handler != null) {
            // Passing null removes every pending callback, including the delayed auto-submit from
            // onResume.
            handler.removeCallbacksAndMessages(null);
        }

        // Pairs with the registration in onResume().
        PushNotificationManager.getInstance().removeListener(this);
    }

    /**
     * Reuses a held dialog, showing it again if hidden; otherwise it builds one through
     * DialogFactory whose button just dismisses it.
     */
    void showGotItDialog() {
        if (gotItDialog != null) {
            if (!gotItDialog.isShowing()) {
                gotItDialog.show();
            }
            return;
        }
        gotItDialog = DialogFactory.createInvalidSubscriberDialog(activity, R.string.got_it,
                (dialog, which) -> dialog.dismiss());
        gotItDialog.show();
    }

    private void setupToolbar(View view) {
        View toolbar = view.findViewById(R.id.toolbar);
        TextView header = toolbar.findViewById(R.id.toolbar_title);
        header.setText(R.string.setup_account);

        TextView description = view.findViewById(R.id.description);
        description.setVisibility(View.VISIBLE);
        description.setText(R.string.setup_create_account_reminder);
    }

    void showUpdateEmailDialog() {
        if (updateEmailDialog != null && updateEmailDialog.isShowing()) {
            return;
        }

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_update_email, null);
        TextInputLayout textInputLayout = contentView.findViewById(R.id.text_input_username);
        EditText emailField = contentView.findViewById(R.id.username);
        // Unlike the other dialogs here, this one uses the default dialog theme.
        updateEmailDialog = new AlertDialog.Builder(getContext())
                .setView(contentView)
                .setCancelable(false)
                .create();
        // updateEmail validates the field and only closes the dialog for a valid address, leaving
        // the error shown otherwise.
        contentView.findViewById(R.id.btn_update).setOnClickListener(v -> updateEmail(emailField, textInputLayout));
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(v -> updateEmailDialog.dismiss());
        updateEmailDialog.show();
    }
}
