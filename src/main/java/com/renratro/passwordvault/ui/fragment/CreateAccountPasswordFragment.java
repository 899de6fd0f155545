/*
 * Collects a new master password, checks it against PasswordPolicy, and submits it through
 * ProvisioningManager on a background AsyncTask. Control runs from the Next button to
 * onNextClicked, then validatePassword, then submitAccount, which starts a CreateAccountTask; that
 * task shows progress, submits, and in onPostExecute branches on the result's status to either
 * notify the host through AccountCreatedListener or show errors and dialogs. The
 * ProvisioningRequest is shared between the fragment and the task, is kept across recreation in
 * saved state, and has its password cleared after a result is handled. Pausing the fragment hands
 * the running task to TaskUtils.cancelTask, and cancellation resets the account session.
 */
package com.renratro.passwordvault.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.notification.PostLaunchNotifications;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.passwordvault.provisioning.PasswordPolicy;
import com.renratro.passwordvault.provisioning.ProvisioningManager;
import com.renratro.passwordvault.provisioning.ProvisioningRequest;
import com.renratro.passwordvault.provisioning.ProvisioningTask;
import com.renratro.passwordvault.pushnotification.PushNotificationHelper;
import com.renratro.passwordvault.sync.EncryptedLogin;
import com.renratro.passwordvault.migration.accountmigration.MigrationHelper;
import com.renratro.passwordvault.ui.activity.SetupAccountActivity;
import com.renratro.passwordvault.ui.views.CustomContentLoadingProgressBar;
import com.renratro.passwordvault.ui.views.CustomTextInputEditText;
import com.renratro.passwordvault.util.DialogFactory;
import com.renratro.passwordvault.util.KeyboardUtils;
import com.renratro.passwordvault.util.StringUtils;
import com.renratro.passwordvault.util.TaskUtils;
import com.renratro.pwm.android.sprint.R;
import com.google.android.material.textfield.TextInputLayout;

public class CreateAccountPasswordFragment extends Fragment {
    private Logger logger = LoggerFactory.getLogger(CreateAccountPasswordFragment.class);

    /**
     * The one request object is filled in submitAccount, passed to the task, and restored in
     * onCreate from the "request" key written in onSaveInstanceState.
     */
    private ProvisioningRequest provisioningRequest = new ProvisioningRequest();

    TextInputLayout passwordLayout;
    CustomTextInputEditText passwordInput;
    private CustomContentLoadingProgressBar loadingView;
    private Button nextButton;
    TextView errorMessage;

    /**
     * Most recent submission; submitAccount checks its status to block a second concurrent submit,
     * and onPause hands it to TaskUtils.cancelTask.
     */
    private CreateAccountTask createAccountTask;
    /**
     * Set only when the host context implements the interface; otherwise it stays null and
     * onAccountCreated skips the callback.
     */
    private AccountCreatedListener accountCreatedListener;

    public interface AccountCreatedListener {
        void onCreated(EncryptedLogin createdLogin, EncryptedLogin savedLogin, boolean shouldCreateTrustedDevice);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Replaces the default request with the saved one; the key must match the one used in
            // onSaveInstanceState.
            provisioningRequest = savedInstanceState.getParcelable("request");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AccountCreatedListener) {
            accountCreatedListener = (AccountCreatedListener) context;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("request", provisioningRequest);
    }

    private void setupToolbar(View v) {
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        TextView title = v.findViewById(R.id.toolbar_title);
        title.setText(R.string.create_password);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setup_account_password, null);
        setupToolbar(v);
        bindViews(v);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing hands the task to TaskUtils.cancelTask; if that cancels it, onCancelled resets
        // the session and hides progress while the fragment is still added.
        TaskUtils.cancelTask(createAccountTask);
    }

    private void bindViews(View v) {
        loadingView = (CustomContentLoadingProgressBar) v.findViewById(R.id.loading_view);
        TextView charBullet = (TextView) v.findViewById(R.id.character_bullet_text);
        // The 9 here is also formatted into the minimum-length error in validatePassword, while
        // the actual length rule is PasswordPolicy.isLongEnough.
        charBullet.setText(getString(R.string.password_char_hint, 9));
        TextView disclaimer = (TextView) v.findViewById(R.id.text_disclaimer);
        setupDisclaimer(disclaimer);

        nextButton = (Button) v.findViewById(R.id.next_button);
        nextButton.setOnClickListener(mBtnNextClickListener);
        // Next starts disabled until the watcher calls setNextEnabled(true) to turn it on.
        setNextEnabled(false);

        errorMessage = (TextView) v.findViewById(R.id.error_message);

        passwordLayout = (TextInputLayout) v.findViewById(R.id.text_input_password);
        passwordInput = (CustomTextInputEditText) v.findViewById(R.id.password);
        passwordInput.addTextChangedListener(new ConfirmTextWatcher(this));

        ConfirmShowPasswordClickListener showPasswordListener = new ConfirmShowPasswordClickListener(this);
        ImageView showPasswordView = (ImageView) v.findViewById(R.id.icShowPassword);
        showPasswordView.setOnClickListener(showPasswordListener);
    }

    /**
     * Builds the EULA and privacy-policy anchors from AppConfiguration2 URLs, parses them as HTML,
     * then swaps every URLSpan for a subclass that dispatches analytics and draws without
     * underline.
     */
    private void setupDisclaimer(TextView disclaimerText) {
        AppConfiguration2 config = AppConfiguration2.getInstance();

        String eula = config.getValue("EULAUrl", String.class, null);
        String pp = config.getValue("PrivacyPolicyUrl", String.class, null);

        String eulaLink = "<a href=\"" + eula + "\">" + getString(R.string.eula) + "</a>";
        String pPolicyLink = "<a href=\"" + pp + "\">" + getString(R.string.privacy_policy) + ".</a>";

        // The cast relies on Html.fromHtml returning a mutable spannable, which lets the spans
        // below be removed and re-added in place.
        Spannable disclaimer = (Spannable) Html.fromHtml(getString(R.string.disclaimer, eulaLink, pPolicyLink));

        URLSpan[] spans = disclaimer.getSpans(0, disclaimer.length(), URLSpan.class);
        // Each link's range is read before its span is removed, so the replacement covers exactly
        // the same characters.
        for(URLSpan urlSpan : spans) {
            int start = disclaimer.getSpanStart(urlSpan);
            int end = disclaimer.getSpanEnd(urlSpan);
            disclaimer.removeSpan(urlSpan);
            disclaimer.setSpan(new URLSpan(urlSpan.getURL()) {
                @Override
                public void onClick(View widget) {
                    // A URL equal to the EULA URL logs a EULA click; any other link, here the
                    // privacy policy, logs a privacy-policy click, and super.onClick then opens
                    // the link.
                    if (eula.equals(this.getURL())) {
                        AnalyticsEvent.RegisterAccountEulaClick.create().dispatch();
                    }
                    else {
                        AnalyticsEvent.RegisterAccountPpClick.create().dispatch();
                    }
                    super.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, start, end, 0);
        }

        disclaimerText.setText(disclaimer);
        // Without LinkMovementMethod the TextView would not pass taps to the URLSpans.
        disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    void setNextEnabled(boolean b) {
        if (b) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    /**
     * On failure validatePassword has already put the error on passwordLayout; Next is disabled so
     * the same invalid text cannot be resubmitted.
     */
    void onNextClicked()
    {
        if (validatePassword())
        {
            submitAccount();
        }
        else
        {
            setNextEnabled(false);
        }
    }

    /**
     * Checks run in order and the first failure sets the error: empty text gives
     * error_password_required; long enough text that fails the mixed-class check gives the
     * special-character error, and the reuse check is never reached. Passing all four returns true
     * and sets no error.
     */
    boolean validatePassword()
    {
        int textLength = passwordInput.getText().length();
        boolean result = true;
        String errorMsg = null;

        if (textLength == 0)
        {
            errorMsg = getString(R.string.error_password_required);
        }
        else if (!PasswordPolicy.isLongEnough(passwordInput.getText().length()))
        {
            errorMsg = getString(R.string.error_password_min, 9);
        }
        else if (!PasswordPolicy.hasMixedCharacterClasses(passwordInput.getText()))
        {
            errorMsg = getString(R.string.error_password_special_chars);
        }
        else if (PasswordPolicy.isReusedPassword(passwordInput.getText()))
        {
            errorMsg = getString(R.string.error_password_different_from_keyphrase);
        }

        if (errorMsg != null)
        {
            result = false;
            passwordLayout.setError(errorMsg);
        }

        return result;
    }

    void submitAccount() {
        // A RUNNING or PENDING task ends this call, so repeated taps start at most one submission.
        if (createAccountTask != null && (createAccountTask.getStatus() == AsyncTask.Status.RUNNING || createAccountTask.getStatus() == AsyncTask.Status.PENDING)) {
            return;
        }

        // Return if task is already running

        provisioningRequest.password = StringUtils.toCharArray(passwordInput.getText());

        // The MDN comes from VaultSettings only when the SetupMdnRequired resource is true;
        // otherwise the request's mdn field is left as it is.
        boolean isMdnRequired = getResources().getBoolean(R.bool.SetupMdnRequired);
        if(isMdnRequired) {
            provisioningRequest.mdn = VaultSettings.mdn.get();
        }

        // A new task is made for each submission because an AsyncTask can be executed only once.
        createAccountTask = new CreateAccountTask(getContext(), provisioningRequest);
        createAccountTask.execute();
    }

    /**
     * Called from onPreExecute to lock input and Next while the request is in flight.
     */
    void showProgress() {
        loadingView.setVisibility(View.VISIBLE);
        passwordLayout.setEnabled(false);
        setNextEnabled(false);
    }

    void hideProgress() {
        loadingView.setVisibility(View.GONE);
        passwordLayout.setEnabled(true);

        // Next comes back only if the current text validates; after showError has emptied the
        // field, validatePassword sees length 0, sets the required-password error and keeps Next
        // disabled.
        setNextEnabled(validatePassword());
    }

    private void showError(String errorMessage) {
        // Returns before any view or string lookup when getContext() is null.
        if(getContext() == null) {
            return;
        }
        passwordInput.requestFocus();
        // Clearing the field forces the user to type the password again after any failure shown
        // here.
        passwordInput.setText("");
        setNextEnabled(false);

        this.errorMessage.setVisibility(View.VISIBLE);
        String generalError = getString(R.string.error_account_creation_failed);

        // A null or empty message from the result falls back to the generic account-creation
        // error.
        if(TextUtils.isEmpty(errorMessage))
            errorMessage = generalError;

        this.errorMessage.setText(errorMessage);
    }

    /**
     * Returns when detached; otherwise the host listener gets both logins with
     * shouldCreateTrustedDevice true, then the keyboard is hidden and push registration starts.
     */
    private void onAccountCreated(EncryptedLogin createdMasterLogin, EncryptedLogin savedLogin) {
        if (getContext() == null) {
            return;
        }

        if(accountCreatedListener != null) {
            accountCreatedListener.onCreated(createdMasterLogin, savedLogin, true);
        }

        passwordInput.requestFocus();

        KeyboardUtils.hideKeyboard(getActivity());

        PushNotificationHelper.register(getContext());
    }

    /**
     * Inner class so its callbacks can reach the fragment's views; context, message and setMessage
     * are inherited from ProvisioningTask.
     */
    private class CreateAccountTask extends ProvisioningTask<Void, Void, Void> {
        /**
         * Shadows the outer field but holds the same object, so clearing the password here clears
         * the fragment's request too.
         */
        private ProvisioningRequest provisioningRequest;
        private LoginResult result;

        private CreateAccountTask(Context context, ProvisioningRequest provisioningRequest) {
            super(context);
            this.provisioningRequest = provisioningRequest;
        }

        @Override
        protected void onPreExecute() {
            showProgress();

            String generalError = context.getString(R.string.error_account_creation_failed);
            // Stores the generic failure text through setMessage; onPostExecute passes the
            // inherited message to result.getMessage.
            setMessage(generalError);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                result = ProvisioningManager.getInstance(context).submitKeyPhrase(provisioningRequest);
            } catch (StandardException e) {
                logger.error("Error while creating account." , e);

                // A StandardException still leaves a LoginResult, taken from the exception, for
                // onPostExecute to branch on.
                result = e.getResult();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            // Returns without touching views when the fragment is no longer added.
            if (!CreateAccountPasswordFragment.this.isAdded()) {
                return;
            }

            // Branches are tried in order: success, existing username, locked login, unsupported
            // subscription, email tied to another MDN, then everything else; only that last branch
            // resets the account session.
            if (result.getStatusCode() == StatusCode.OK) {
                trackAccountCreated();

                // On success, migration runs, the create-account reminder is cancelled and the
                // next one scheduled, and only then is the host notified.
                MigrationHelper.migrateIfNeeded(context);

                PostLaunchNotifications.CREATE_ACCOUNT.cancelAndScheduleNextNotification();
                onAccountCreated(result.getUpdatedLogin(), result.getSavedLogin());
            } else if (result.getStatusCode() == StatusCode.USERNAME_EXISTS) {
                trackAccountFailed();

                // Only the positive button opens the login screen; the OK button just lets the
                // dialog close.
                DialogInterface.OnClickListener listener = (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        openLoginScreen();
                    }
                };
                showDialog(context.getString(R.string.error_user_already_exists),
                        context.getString(R.string.error_please_check_email_address),
                        R.string.go_to_login,
                        R.string.ok,
                        listener);
            } else if (result.isLoginLocked()) { // Account Locked
                // Only the LOGIN_LOCKOUT status dispatches the lockout event; other locked results
                // are tracked as a plain failure.
                if (result.getStatusCode() == StatusCode.LOGIN_LOCKOUT)
                    AnalyticsEvent.SigninAccountLockout.create().dispatch();
                trackAccountFailed();
                showError(result.getMessage(message));
                // Passing -1 as the negative button makes showDialog omit it, so this dialog has a
                // single OK button.
                showDialog(result.getTitle(), result.getMessage(message), R.string.ok, -1,
                        (dialog, which) -> dialog.dismiss());
            }
        else if (result.getStatusCode() == StatusCode.UNSUPPORTED_SUBSCRIPTION) {
            trackAccountFailed();
            showError(result.getMessage(message));
            DialogFactory.createInvalidSubscriberDialog(context, R.string.got_it, null).show();
        } else if (result.getStatusCode() == StatusCode.EMAIL_ASSOCIATED_WITH_DIFFERENT_MDN){
                trackAccountFailed();
                showError(result.getMessage(message));
        }
            else {
                // The reset flag comes from the AccountRegistrationRequired resource.
                AccountSession.getInstance().resetSession(CreateAccountPasswordFragment.this
                        .getResources().getBoolean(R.bool.AccountRegistrationRequired));
                trackAccountFailed();
                showError(result.getMessage(message));
            }

            //clear the password from the provisioned request object
            provisioningRequest.clearPassword();

            // Runs for every status, including success; hideProgress revalidates whatever text is
            // still in the field.
            hideProgress();
        }

        @Override
        protected void onCancelled() {
            // Resets the session even when the fragment is gone, but touches views only while it
            // is still added.
            AccountSession session = AccountSession.getInstance();
            session.resetSession(context.getResources().getBoolean(R.bool.AccountRegistrationRequired));
            if (CreateAccountPasswordFragment.this.isAdded()) {
                hideProgress();
            }
        }
    }

    private void trackAccountCreated() {
        AnalyticsEvent.RegisterAccountDone.create().dispatch();
    }

    private void trackAccountFailed() {
        AnalyticsEvent.RegisterAccountFail.create().dispatch();
    }

    /**
     * Both buttons share one listener, which must check the which argument; a negative of 0 or
     * less omits the negative button, and setCancelable(false) means only a button can close the
     * dialog.
     */
    private void showDialog(String title, String message, int positive, int negative, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Dialog_Autofill)
        .setPositiveButton(positive, listener)
        .setCancelable(false);

        if (negative > 0) {
            builder.setNegativeButton(negative, listener);
        }

        View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_alert_dialog, null);
        ((TextView) view.findViewById(R.id.title_text)).setText(title);
        ((TextView) view.findViewById(R.id.message_text)).setText(message);
        builder.setView(view);
        builder.show();
    }

    private void openLoginScreen() {
        Intent i = new Intent(getContext(), SetupAccountActivity.class);
        i.putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 12);
        // CLEAR_TOP finishes any activities above an existing SetupAccountActivity and brings it
        // forward instead of stacking a new one.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Click listener for Next button.
     */
    private Button.OnClickListener mBtnNextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // All Next handling, validation and submission, goes through onNextClicked.
            onNextClicked();
        }
    };
}
