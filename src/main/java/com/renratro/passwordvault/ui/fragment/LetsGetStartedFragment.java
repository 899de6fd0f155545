/*
 * Collects the account email, stores it in VaultSettings and starts the request that emails a
 * code. EmailTextWatcher enables the Next button and EmailSubmitCallback handles the request's
 * stages. On resume the field is refilled from the stored username or email. A stored username
 * makes it call the listener at once, so the flow moves past this screen. source and loginFlow
 * survive recreation through saved state and choose which analytics events are sent.
 */
package com.renratro.passwordvault.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.passwordvault.provisioning.RequestEmailCodeTask;
import com.renratro.passwordvault.ui.helpers.OnActionListener;
import com.renratro.passwordvault.ui.views.CustomContentLoadingProgressBar;
import com.renratro.passwordvault.ui.views.CustomTextInputLayout;
import com.renratro.passwordvault.util.AppUtils;
import com.renratro.passwordvault.util.TaskUtils;
import com.renratro.passwordvault.util.KeyboardUtils;
import com.renratro.pwm.android.sprint.R;

/**
 * A fragment that asks the user for the email address of the account.
 */
public class LetsGetStartedFragment extends Fragment {

    //ui fields
    private EditText emailField;
    /**
     * Package-visible so EmailSubmitCallback and EmailTextWatcher can set errors, toggle the
     * button and show the loading view.
     */
    CustomTextInputLayout emailInputLayout;
    Button nextButton;
    CustomContentLoadingProgressBar loadingView;

    /**
     * Called to move on both after a code is sent and on resume with a stored username; may be
     * null.
     */
    OnActionListener listener;
    /**
     * Null until the first submit; a running task makes submitEmail ignore further calls.
     */
    private RequestEmailCodeTask submitTask;
    private boolean loginFlow;
    /**
     * Where setup was started from; when empty or null, no view or cancel events are sent.
     */
    private String source;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lets_get_started, container, false);
        setupToolbar(view);

        nextButton = view.findViewById(R.id.next_button);
        // Disabled until EmailTextWatcher sees a valid address.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(v -> onNextClicked());
        emailInputLayout = view.findViewById(R.id.text_input_username);
        loadingView = view.findViewById(R.id.loading_view);
        emailField = view.findViewById(R.id.username);
        emailField.addTextChangedListener(new EmailTextWatcher(this));
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation both values come from onSaveInstanceState; otherwise they keep whatever
        // setSource and setLoginFlow set.
        if (savedInstanceState != null) {
            source = savedInstanceState.getString("mSetupAccountSource", null);
            loginFlow = savedInstanceState.getBoolean("loginflow", false);
        }

        // Sent on every onCreate that has a source, including recreation.
        if (!TextUtils.isEmpty(source)) {
            if (loginFlow) {
                AnalyticsEvent.SigninAccountView.create().withSource(source).dispatch();
            } else {
                AnalyticsEvent.RegisterAccountView.create().withSource(source).dispatch();
            }
        }

    }

    void submitEmail(String email) {
        if (submitTask != null && submitTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }

        // Both settings get the address before the request starts, because EmailSubmitCallback
        // reads the username when it runs.
        VaultSettings.email.setValue(email);
        VaultSettings.username.setValue(email);

        submitTask = new RequestEmailCodeTask(getContext(),
                new EmailSubmitCallback(this));
        submitTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen cancels an unfinished email request.
        TaskUtils.cancelTask(submitTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The username is preferred over the plain email; the cursor is placed at the end of the
        // text.
        if (!TextUtils.isEmpty(VaultSettings.username.getValue())) {
            emailField.setText(VaultSettings.username.getValue());
            emailField.setSelection(emailField.length());
        } else if (!TextUtils.isEmpty(VaultSettings.email.getValue())) {
            emailField.setText(VaultSettings.email.getValue());
            emailField.setSelection(emailField.length());
        }

        // The flow advances each time this screen resumes with a stored username, so returning
        // here needs the username cleared first, as EmailVerificationCodeFragment.clearEmail does.
        if (!TextUtils.isEmpty(VaultSettings.username.getValue()) && listener != null) {
            listener.onAction();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("loginflow", loginFlow);
        outState.putString("mSetupAccountSource", source);
    }

    public void setLoginFlow(boolean loginFlow) {
        this.loginFlow = loginFlow;
    }

    void setControlsEnabled(boolean enable) {
        nextButton.setEnabled(enable);
        emailInputLayout.setEnabled(enable);
    }

    public void cancelSetup() {
        // If there is no account ID saved, clear the username
        if (!AccountSession.getInstance().hasAccountId()
                && getResources().getBoolean(R.bool.UseRandomSalt)) {
            VaultSettings.username.setValue(null);
        }

        // Cancel events, like view events, are sent only when a source was given.
        if (!TextUtils.isEmpty(source)) {
            if (loginFlow) {
                AnalyticsEvent.SigninAccountCancel.create().dispatch();
            } else {
                AnalyticsEvent.RegisterAccountCancel.create().dispatch();
            }
        }
    }

    private void onNextClicked() {
        if (!validateEmail()) {
            return;
        }

        // The keyboard is hidden before the request starts so it does not cover the loading view.
        KeyboardUtils.hideKeyboard(getActivity());
        submitEmail(emailField.getText().toString());
    }

    private void setupToolbar(View view) {
        View toolbar = view.findViewById(R.id.toolbar);
        TextView header = toolbar.findViewById(R.id.toolbar_title);
        header.setText(R.string.lets_get_started);

        TextView description = view.findViewById(R.id.description);
        description.setVisibility(View.VISIBLE);
        description.setText(R.string.enter_email_address);
    }

    private boolean validateEmail() {
        // The same empty-then-valid check as EmailTextWatcher, repeated here so a tap cannot
        // submit an address that has since become invalid.
        if (emailField.length() == 0 || !AppUtils.isValidEmail(emailField.getText().toString())) {
            emailInputLayout.setErrorEnabled(true);
            emailInputLayout.setError(getString(R.string.error_account_email_invalid));
            return false;
        } else {
            emailInputLayout.setError(null);
            emailInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }
}
