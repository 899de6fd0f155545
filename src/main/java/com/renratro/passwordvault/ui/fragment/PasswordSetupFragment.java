/*
 * Runs one screen that either signs an existing user in or creates a new account, from an email
 * field, an optional mobile-number field, a password field and, for sign-up only, a confirm field.
 * The host must call setAccountSetup before the view is built, because onCreateView and
 * onActivityCreated read signInMode to pick the analytics event and the screen layout. Focus and
 * text listeners run the validators, which set emailValid, passwordValid and confirmValid.
 * attemptAccount re-runs those validators and then starts a CreateAccountTask. That task fills a
 * ProvisioningRequest from the fields, makes one ProvisioningManager call, and branches on the
 * returned status code. It can hand off to an OtpFragment, report the logins to the listener, or
 * show an error. taskRunning is shared by the task and the validators, and it blocks re-entry
 * while a request is in flight.
 */
package com.renratro.passwordvault.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.configuration.ConfigurationHandlers;
import com.renratro.android.lib.common.receivers.NetworkChangedReceiver;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.migration.accountmigration.MigrationHelper;
import com.renratro.passwordvault.notification.PostLaunchNotifications;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.passwordvault.provisioning.ProvisioningManager;
import com.renratro.passwordvault.provisioning.ProvisioningRequest;
import com.renratro.passwordvault.provisioning.ProvisioningTask;
import com.renratro.passwordvault.provisioning.PasswordPolicy;
import com.renratro.passwordvault.pushnotification.PushNotificationHelper;
import com.renratro.passwordvault.sync.EncryptedLogin;
import com.renratro.passwordvault.ui.activity.MdnActivity;
import com.renratro.passwordvault.ui.watchers.MobileNumberWatcher;
import com.renratro.passwordvault.ui.helpers.OnActionListener;
import com.renratro.passwordvault.ui.views.CustomContentLoadingProgressBar;
import com.renratro.passwordvault.util.StringUtils;
import com.renratro.passwordvault.util.AppUtils;
import com.renratro.passwordvault.util.TaskUtils;
import com.renratro.passwordvault.util.DialogFactory;
import com.renratro.passwordvault.util.KeyboardUtils;
import com.renratro.passwordvault.util.NetworkUtils;
import com.renratro.pwm.android.sprint.R;
import com.google.android.material.textfield.TextInputLayout;

public class PasswordSetupFragment
        extends Fragment
{
    /**
     * Sends one request built from the fields: onPreExecute fills request, doInBackground stores
     * the outcome in result, and onPostExecute turns that outcome into UI changes and analytics.
     */
    private class CreateAccountTask
            extends ProvisioningTask<Void, Void, Void>
    {
        /**
         * Set on both paths of doInBackground, from the manager's return value or from the caught
         * StandardException, so onPostExecute reads it without a null check.
         */
        private LoginResult result;
        /**
         * A fresh request for each task; its password array is cleared at the end of
         * onPostExecute.
         */
        private ProvisioningRequest request = new ProvisioningRequest();

        @Override
        protected Void doInBackground(Void... args)
        {
            try
            {
                // Sign-in takes precedence over useCognito: sign-in calls startProvisioning,
                // Cognito sign-up calls resetPassword, and any other sign-up calls
                // submitKeyPhrase.
                if(signInMode)
                {
                    result = ProvisioningManager.getInstance(context).startProvisioning(request);
                }
                else if(useCognito)
                {
                    result = ProvisioningManager.getInstance(context).resetPassword(request);
                }
                else
                {
                    result = ProvisioningManager.getInstance(context).submitKeyPhrase(request);
                }
            } catch(StandardException e)
            {
                logger.error("Error while creating account.", e);
                result = e.getResult();
            }
            // The return value is ignored; onPostExecute reads the result field instead.
            return null; //not used
        }

        @Override
        protected void onCancelled()
        {
            // A cancelled task resets the account session with the same resource flag that the
            // failure branches of onPostExecute use.
            AccountSession.getInstance().resetSession(context.getResources().getBoolean(R.bool.AccountRegistrationRequired));
        }

        @Override
        protected void onPreExecute()
        {
            // While this is true, attemptAccount returns at once, and the email, username and
            // password-strength validators leave their flags unchanged.
            taskRunning = true;
            showProgress();
            // Leading and trailing spaces are removed and letters are lowercased, so mixed-case
            // input with stray spaces is sent as one lowercase string.
            request.username = usernameField.getText().toString().trim().toLowerCase();
            // Only digits are kept, so a formatted number such as "(12) 34-56" is sent as
            // "123456".
            request.mdn = StringUtils.extractDigits(mdnField.getText().toString());
            // Taken as a char array so that request.clearPassword can wipe it once the outcome is
            // handled.
            request.password = StringUtils.toCharArray(passwordField.getText());
            request.otp = VaultSettings.OTP.getValue();
            // Next stays disabled during the request; only the Cognito sign-up success branch
            // below turns it back on.
            setNextEnabled(false);
            if(signInMode)
            {
                setMessage(context.getString(R.string.error_account_login_failed));
            }
            else
            {
                setMessage(context.getString(R.string.error_account_creation_failed));
            }
        }

        private CreateAccountTask(Context context)
        {
            super(context);
        }

        @Override
        protected void onPostExecute(final Void unused)
        {
            // If the fragment is no longer attached, this returns before every step below,
            // including the password clearing and the taskRunning reset.
            if(!isAdded())
            {
                return;
            }
            if(result.getStatusCode() == StatusCode.OK)
            {

                // Cognito sign-up needs an OTP step, so a new request built from this one goes to
                // the OtpFragment and Next is re-enabled. Every other success finishes the account
                // here.
                if(useCognito && !signInMode)
                {
                    ProvisioningRequest pendingRequest = new ProvisioningRequest(request);
                    showOtpFragment(pendingRequest);
                    setNextEnabled(true);
                } else {
                    // logAccountDone also sets accountCompleted, so onDestroy does not later send
                    // a cancel event.
                    logAccountDone();
                    MigrationHelper.migrateIfNeeded(context);
                    PostLaunchNotifications.CREATE_ACCOUNT.cancelAndScheduleNextNotification();
                    notifyAccountReady(result.getUpdatedLogin(), result.getSavedLogin());
                }
            }
            else if(result.getStatusCode() == StatusCode.USERNAME_EXISTS)
            {
                // This branch does not reset the account session. It clears taskRunning before
                // showing the dialog, and both buttons go to a ToggleClickListener.
                logAccountFail();
                taskRunning = false;
                showErrorDialog(
                        context.getString(R.string.error_user_already_exists),
                        context.getString(R.string.error_please_check_email_address),
                        R.string.go_to_login,
                        R.string.ok
                );
            }
            else if(result.isLoginLocked())
            {
                // isLoginLocked can be true for more than one status; only LOGIN_LOCKOUT sends the
                // lockout event. The dialog passes -1 as negative, so it gets only an OK button,
                // with no click listener.
                if(result.getStatusCode() == StatusCode.LOGIN_LOCKOUT)
                {
                    AnalyticsEvent.SigninAccountLockout.create().dispatch();
                }
                logAccountFail();
                showAccountError(result.getMessage(message));
                showErrorDialogWithListener(
                        result.getTitle(),
                        result.getMessage(message),
                        R.string.ok,
                        -1,
                        null
                );
            }
            else if(result.getStatusCode() == StatusCode.UNSUPPORTED_SUBSCRIPTION)
            {
                // The dialog is stored in the dialog field so that onPause dismisses it.
                AccountSession.getInstance().resetSession(getResources().getBoolean(R.bool.AccountRegistrationRequired));
                logAccountFail();
                showAccountError(result.getMessage(message));
                dialog = DialogFactory.createInvalidSubscriberDialog(context, R.string.got_it, null);
                dialog.show();
            }
            else if(result.getStatusCode() == StatusCode.EMAIL_ASSOCIATED_WITH_DIFFERENT_MDN)
            {
                AccountSession.getInstance().resetSession(getResources().getBoolean(R.bool.AccountRegistrationRequired));
                logAccountFail();
                showAccountError(result.getMessage(message));
            }
            else if(result.getStatusCode() == StatusCode.MDN_OTP_INVALID)
            {
                AccountSession.getInstance().resetSession(getResources().getBoolean(R.bool.AccountRegistrationRequired));
                logAccountFail();
                // Both passwords are read before showAccountError, because that call empties the
                // fields; they are written back so that the retry from onActivityResult can send
                // them again.
                String password = passwordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();
                showAccountError(result.getMessage(message));
                // Putting the passwords back clears the error through the field watcher, so the
                // shown error is put back after them.
                CharSequence shownError = errorMessage.getText();
                passwordField.setText(password);
                confirmPasswordField.setText(confirmPassword);
                errorMessage.setText(shownError);
                errorMessage.setVisibility(View.VISIBLE);
                // A successful return from MdnActivity makes onActivityResult call attemptAccount
                // again with the restored passwords.
                openMdnActivity();
            }
            else
            {
                // Any other failure status resets the session, logs the failure and shows the
                // result's message, or a fallback when that message is empty.
                AccountSession.getInstance().resetSession(getResources().getBoolean(R.bool.AccountRegistrationRequired));
                logAccountFail();
                showAccountError(result.getMessage(message));
            }

            // Clear the password from memory
            request.clearPassword();

            // Re-enables the input layouts that showProgress disabled.
            hideProgress();
            taskRunning = false;
        }
    }

    /**
     * Receives the logins on a finished account; created is true for sign-up and false for
     * sign-in.
     */
    public interface AccountSetupListener
    {
        /**
         * Called by notifyAccountReady with created set to !signInMode, and passed on to
         * OtpFragment for the Cognito path.
         */
        void onAccountReady(EncryptedLogin updatedLogin, EncryptedLogin savedLogin, boolean created);
    }

    private Logger logger = LoggerFactory.getLogger(PasswordSetupFragment.class);
    protected String passwordLengthError;

    /**
     * True from onPreExecute until the end of onPostExecute; the username-exists branch clears it
     * before showing its dialog.
     */
    protected boolean taskRunning;
    /**
     * Holds at most one task: attemptAccount cancels the previous one before starting another, and
     * onDestroy cancels whatever is left.
     */
    private ProvisioningTask<Void, Void, Void> accountTask;
    /**
     * The last dialog shown; onPause dismisses it and sets the field to null.
     */
    private Dialog dialog;

    // views
    private ImageView confirmShowPasswordIcon;
    private CustomContentLoadingProgressBar loadingView;
    private TextView toolbarTitle;
    private TextView descriptionText;

    ScrollView setupScrollView;

    EditText usernameField;
    private EditText mdnField;
    EditText passwordField;
    EditText confirmPasswordField;

    private TextInputLayout usernameLayout;
    private TextInputLayout mdnLayout;
    private TextInputLayout passwordLayout;
    TextInputLayout confirmPasswordLayout;
    Button nextButton;

    Button forgotPasswordButton;

    TextView errorMessage;

    private TextView disclaimerText;

    private RelativeLayout characterBulletLayout;
    private RelativeLayout caseBulletLayout;
    RelativeLayout numberBulletLayout;
    private RelativeLayout keyphraseBulletLayout;

    private TextView passwordTitle;
    private TextView characterBullet;
    private TextView caseBullet;
    private TextView numberBullet;
    private TextView keyphraseBullet;
    private TextView characterBulletText;
    private TextView caseBulletText;
    private TextView numberBulletText;
    private TextView keyphraseBulletText;
    /**
     * Taken from passwordTitle at the end of bindViews; it restores the rule colors once the
     * password passes the policy.
     */
    private int defaultTextColor;

    private String source;

    /**
     * Assigned in onAttach, and onCreate already depends on it.
     */
    Context context;
    private AccountSetupListener listener;
    private OnActionListener backListener;
    /**
     * Only compared with 13, in showOtpFragment, to choose the OTP fragment key.
     */
    private int provisioningMode;
    /**
     * Read from a resource in onCreate. It picks resetPassword over submitKeyPhrase, shows the
     * mobile-number field in setup mode, and routes a successful sign-up to the OTP step.
     */
    private boolean useCognito;

    boolean signInMode;
    private boolean accountCompleted;

    /**
     * Written by the validators and read together by attemptAccount; a validator that returns
     * early because a task is running leaves its flag as it was.
     */
    boolean emailValid;
    boolean passwordValid;
    boolean confirmValid;

    /**
     * Registered in onResume and unregistered in onPause under the same "NetworkChangedHandler"
     * key.
     */
    final NetworkChangedReceiver.NetworkChangeHandler networkListener = new NetworkListener(this);

    /**
     * Set by the host before the screen is shown: where the user came from, the host's screen key,
     * sign-in (true) or sign-up, and who hears of the finished account and of the back button.
     */
    public void setAccountSetup(String source, int provisioningMode, boolean signInMode,
            AccountSetupListener listener, OnActionListener backListener)
    {
        this.source = source;
        this.provisioningMode = provisioningMode;
        this.signInMode = signInMode;
        this.listener = listener;
        this.backListener = backListener;
    }

    /**
     * When the device is online, this clears errorMessage entirely, including any account error
     * that was on it.
     */
    final void updateNetworkError()
    {
        if(!NetworkUtils.isNetworkConnected(this.context))
        {
            this.errorMessage.setText(R.string.error_no_network);
            this.errorMessage.setVisibility(View.VISIBLE);
            return;
        }

        this.errorMessage.setText("");
        this.errorMessage.setVisibility(View.GONE);
    }

    private void logAccountDone()
    {
        if (signInMode)
        {
            AnalyticsEvent.SigninAccountDone.create()
                                            .withPasswordWindow()
                                            .dispatch();
        }
        else
        {
            AnalyticsEvent.RegisterAccountDone.create().dispatch();
        }

        // Setting this stops onDestroy() from also sending a cancel event.
        accountCompleted = true;
    }

    /**
     * Unlike logAccountDone, this leaves accountCompleted false, so destroying the screen after a
     * failure still sends a cancel event.
     */
    private void logAccountFail()
    {
        if (signInMode)
        {
            AnalyticsEvent.SigninAccountFail.create()
                                            .withPasswordWindow()
                                            .dispatch();
        }
        else
        {
            AnalyticsEvent.RegisterAccountFail.create()
                                              .dispatch();
        }
    }

    /**
     * Builds the agreement text with two links and swaps each parsed link for one that sends a
     * click event before opening the URL.
     */
    private void setupDisclaimer()
    {
        // The layout may have no disclaimer view, in which case nothing is set up.
        if (disclaimerText == null)
        {
            return;
        }

        final String eula = AppConfiguration.getInstance()
                .getValue("EULAUrl", String.class, null);
        final String privacyUrl = AppConfiguration.getInstance()
                .getValue("PrivacyPolicyUrl", String.class, null);

        // The disclaimer string takes two format arguments: an anchor around the EULA label and an
        // anchor around the privacy-policy label, whose link text ends with a period.
        String agreement = context.getString(getDisclaimerStringRes(), "<a href=\"" + eula + "\">" + context.getString(
                R.string.eula) + "</a>", "<a href=\"" + privacyUrl + "\">" + context.getString(R.string.privacy_policy) + ".</a>");

        final Spannable spanAgreement = (Spannable) Html.fromHtml(agreement);
        Object[] spans = spanAgreement.getSpans(0, spanAgreement.length(), URLSpan.class);
        // A URLSpan's behaviour can't be changed in place, so each span is removed and a
        // replacement is set over the same start and end range.
        for (Object span : spans)
        {
            int start = spanAgreement.getSpanStart(span);
            int end = spanAgreement.getSpanEnd(span);
            String url = ((URLSpan) span).getURL();
            spanAgreement.removeSpan(span);

            URLSpan urlSpan = new URLSpan(url)
            {
                @Override
                public void onClick(View view)
                {
                    // A URL that is not the EULA URL counts as a privacy-policy click.
                    if (eula.equals(getURL()))
                    {
                        AnalyticsEvent.RegisterAccountEulaClick.create()
                                                               .dispatch();
                    }
                    else
                    {
                        AnalyticsEvent.RegisterAccountPpClick.create()
                                                             .dispatch();
                    }

                    super.onClick(view);
                }

                @Override
                public void updateDrawState(TextPaint ds)
                {
                    super.updateDrawState(ds);
                    // The link keeps the colors from the base drawing but loses its underline.
                    ds.setUnderlineText(false);
                }
            };

            spanAgreement.setSpan(urlSpan, start, end, 0);
        }
        disclaimerText.setText(spanAgreement);
        // Without LinkMovementMethod, taps on the spans would not reach onClick.
        disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void openMdnActivity()
    {
        Intent intent = new Intent(getActivity(), MdnActivity.class);
        // The extra value and the request code are both 26, which must match the check in onActivityResult(int,
        // int, Intent).
        intent.putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 26);
        startActivityForResult(intent, 26);
    }

    /**
     * Hides the keyboard before validating, so that error messages and the progress view are not
     * covered by it.
     */
    void onNextClicked()
    {
        KeyboardUtils.hideKeyboard(getActivity());
        attemptAccount();
    }

    /**
     * Does nothing in sign-in mode. An empty field clears the layout error; otherwise the strength
     * check recolors the rule list rather than setting a layout error.
     */
    protected void validatePassword()
    {
        if(signInMode)
        {
            return;
        }

        if(passwordField.getText().length() == 0)
        {
            passwordLayout.setError(null);
            passwordLayout.setErrorEnabled(false);
        }
        else
        {
            validatePasswordStrength();
        }
    }

    /**
     * An empty field clears the error without touching emailValid. Input that is not empty can
     * only clear the error here, never show it; showing it is left to validateEmailAddress.
     */
    protected void validateUsername()
    {
        if(usernameField.getText().length() == 0)
        {
            usernameLayout.setError(null);
            usernameLayout.setErrorEnabled(false);
        }
        else if(!PasswordSetupFragment.this.taskRunning)
        {
            emailValid = AppUtils.isValidEmail(usernameField.getText().toString().trim());
            if(emailValid)
            {
                usernameLayout.setError(null);
                usernameLayout.setErrorEnabled(false);
            }
        }
    }

    /**
     * Sign-up needs all three flags true; sign-in checks only the email, so an empty password is
     * not stopped here. Any failed check disables Next and sends nothing.
     */
    protected void attemptAccount()
    {
        if(taskRunning)
        {
            return;
        }

        if(!signInMode)
        {
            validateEmailAddress();
            validatePasswordStrength();
            validateConfirmPassword();

            if(!(emailValid && passwordValid && confirmValid))
            {
                setNextEnabled(false);
                return;
            }
        }
        else
        {
            validateEmailAddress();

            if(!(emailValid))
            {
                setNextEnabled(false);
                return;
            }
        }

        // Cancels any earlier task before a new one is built, so no two tasks fill the result
        // handling at once.
        TaskUtils.cancelTask(accountTask);

        if(this.accountTask != null)
        {
            accountTask = null;
        }

        accountTask = new CreateAccountTask(context);
        accountTask.execute();
    }

    /**
     * Switches the form to sign-in: it hides the confirm field, the rules and the disclaimer,
     * shows Forgot Password and empties both password fields. Focus goes to the password when a
     * username is already present, and to the username otherwise.
     */
    void setLoginMode()
    {
        setNextEnabled(false);
        // Enables the username field even if bindViews disabled it for a saved username.
        this.usernameField.setEnabled(true);
        if(!this.usernameField.getText().toString().trim().equals(""))
        {
            this.passwordField.requestFocus();
        }
        else
        {
            this.usernameField.requestFocus();
        }
        this.confirmPasswordField.setText("");
        this.passwordField.setText("");
        this.forgotPasswordButton.setVisibility(View.VISIBLE);
        this.disclaimerText.setVisibility(View.GONE);
        this.confirmPasswordLayout.setVisibility(View.GONE);
        this.confirmShowPasswordIcon.setVisibility(View.GONE);
        this.keyphraseBulletLayout.setVisibility(View.GONE);
        this.characterBulletLayout.setVisibility(View.GONE);
        this.caseBulletLayout.setVisibility(View.GONE);
        this.numberBulletLayout.setVisibility(View.GONE);
        this.passwordTitle.setVisibility(View.GONE);
        this.nextButton.setText(R.string.login);
        this.toolbarTitle.setText(R.string.login_account_here_we_go);
        if(this.descriptionText != null)
        {
            this.descriptionText.setVisibility(View.VISIBLE);
            this.descriptionText.setText(
                    this.context.getString(
                            R.string.login_account_message,
                            this.context.getString(R.string.app_name)));
        }
        this.nextButton.setEnabled(false);
        // DONE on the password key lets the keyboard action submit; restartInput makes the
        // keyboard pick up the changed IME option.
        this.passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        KeyboardUtils.restartInput(this.context, this.passwordField);
    }

    /**
     * Shows the spinner and disables the input layouts until hideProgress runs in onPostExecute.
     */
    void showProgress()
    {
        this.loadingView.setVisibility(View.VISIBLE);
        this.usernameLayout.setEnabled(false);
        this.passwordLayout.setEnabled(false);
        this.confirmPasswordLayout.setEnabled(false);
        this.mdnLayout.setEnabled(false);
    }

    /**
     * Switches the form to sign-up. The mobile-number field is shown only when useCognito is set;
     * otherwise it keeps its layout visibility.
     */
    void setSetupMode()
    {
        setNextEnabled(false);
        if(!this.usernameField.getText().toString().trim().equals(""))
        {
            this.passwordField.requestFocus();
        }
        else
        {
            this.usernameField.requestFocus();
        }
        if(useCognito) {
            this.mdnLayout.setVisibility(View.VISIBLE);
        }
        this.confirmPasswordField.setText("");
        this.passwordField.setText("");
        this.passwordLayout.setError(null);
        this.passwordLayout.setErrorEnabled(false);
        this.forgotPasswordButton.setVisibility(View.GONE);
        this.disclaimerText.setVisibility(View.VISIBLE);
        this.confirmPasswordLayout.setVisibility(View.VISIBLE);
        this.confirmShowPasswordIcon.setVisibility(View.VISIBLE);
        this.nextButton.setText(R.string.setup_account);
        this.toolbarTitle.setText(this.context.getString(R.string.setup_account));
        if(this.descriptionText != null)
        {
            this.descriptionText.setVisibility(View.VISIBLE);
            this.descriptionText.setText(R.string.setup_create_account_reminder);
        }
        // NEXT on the password key moves input on to the confirm field instead of submitting.
        this.passwordField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        KeyboardUtils.restartInput(this.context, this.passwordField);
    }

    /**
     * For example, a password "abc" with a confirm of "abd" empties the confirm field, shows the
     * mismatch error, focuses that field and sets confirmValid to false.
     */
    protected void validateConfirmPassword()
    {
        if(signInMode)
        {
            return;
        }

        if(confirmPasswordField.length() == 0)
        {
            confirmValid = false;
            confirmPasswordLayout.setErrorEnabled(true);
            confirmPasswordLayout.setError(context.getString(R.string.error_confirm_password_required));
        }
        else if(!(confirmPasswordField.getText().toString().equals(passwordField.getText().toString())))
        {
            confirmValid = false;
            confirmPasswordField.setText("");
            confirmPasswordLayout.setErrorEnabled(true);
            confirmPasswordLayout.setError(context.getString(R.string.error_password_mismatch));
            confirmPasswordField.requestFocus();
        }
        else
        {
            confirmValid = true;
            confirmPasswordLayout.setError(null);
            confirmPasswordLayout.setErrorEnabled(false);
        }
    }

    /**
     * In sign-in mode this only ever sets passwordValid to true, on a non-empty field. In sign-up
     * mode PasswordPolicy decides, and all rule texts turn the error color or back to
     * defaultTextColor.
     */
    protected void validatePasswordStrength()
    {
        if(taskRunning)
        {
            return;
        }

        if(signInMode)
        {
            if(passwordField.length() != 0)
            {
                passwordValid = true;
            }
        }
        else if(passwordField.length() == 0 || !PasswordPolicy.isValidPassword(passwordField.getText()))
        {
            passwordValid = false;
            setBulletColor(context.getResources().getColor(R.color.textColorError));
        }
        else
        {
            passwordValid = true;
            setBulletColor(defaultTextColor);
        }
    }

    /**
     * Checks the trimmed text, so an address padded with spaces still passes; an invalid address
     * shows the error on the username layout.
     */
    protected void validateEmailAddress()
    {
        if(taskRunning)
        {
            return;
        }

        if(usernameField.length() == 0 || !AppUtils.isValidEmail(usernameField.getText().toString().trim()))
        {
            emailValid = false;
            usernameLayout.setErrorEnabled(true);
            usernameLayout.setError(context.getString(R.string.error_account_email_invalid));
        }
        else
        {
            emailValid = true;
            usernameLayout.setError(null);
            usernameLayout.setErrorEnabled(false);
        }
    }


    /**
     * Cancels any running task. A cancel event is sent unless logAccountDone ran, which happens
     * only after a successful account.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        TaskUtils.cancelTask(accountTask);

        if (!this.accountCompleted)
        {
            if (signInMode)
            {
                AnalyticsEvent.SigninAccountCancel.create()
                                                  .withPasswordWindow()
                                                  .dispatch();
            }
            else
            {
                AnalyticsEvent.RegisterAccountCancel.create()
                                                    .dispatch();
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The stored dialog is dismissed and dropped. The unregister below pairs with the
        // registerHandler call in onResume().
        if(this.dialog != null)
        {
            this.dialog.dismiss();
            this.dialog = null;
        }

        ConfigurationHandlers.getInstance().unregisterHandler(
                "NetworkChangedHandler",
                this.networkListener
        );
    }

    /**
     * Re-checks the network at once, because changes that happened while paused were not delivered
     * to the unregistered listener.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        updateNetworkError();
        ConfigurationHandlers.getInstance().registerHandler(
                "NetworkChangedHandler",
                this.networkListener
        );
    }

    void hideProgress()
    {
        this.loadingView.setVisibility(View.GONE);
        this.usernameLayout.setEnabled(true);
        this.passwordLayout.setEnabled(true);
        this.confirmPasswordLayout.setEnabled(true);
        this.mdnLayout.setEnabled(true);
    }

    /**
     * Because && binds tighter than ||, the mobile number counts only when its layout is visible.
     * For example, with username and password filled and a visible but empty number field, this
     * returns true.
     */
    protected boolean isLoginIncomplete()
    {
        return (this.passwordField.length() == 0
                || this.usernameField.getText()
                .length() == 0
                || this.mdnLayout.getVisibility() == View.VISIBLE && this.mdnField.getText().length() == 0);
    }

    /**
     * Same test as isLoginIncomplete, with an empty confirm field also counting as incomplete.
     */
    protected boolean isSetupIncomplete()
    {
        return (this.confirmPasswordField.length() == 0
                || this.passwordField.length() == 0
                || this.usernameField.getText()
                .length() == 0
                || this.mdnLayout.getVisibility() == View.VISIBLE && this.mdnField.getText().length() == 0);
    }

    /**
     * Looks up every view and wires its listeners. It needs an AppCompatActivity host for the
     * toolbar cast, and reads backListener, so setAccountSetup must already have run.
     */
    private void bindViews(View rootView)
    {
        this.loadingView = (CustomContentLoadingProgressBar) rootView.findViewById(R.id.loading_view);
        this.usernameField = (EditText) rootView.findViewById(R.id.username);
        String username = VaultSettings.USERNAME.getValue();
        // A stored username is filled in and locked; setLoginMode unlocks it, while setSetupMode
        // leaves it locked.
        if(!TextUtils.isEmpty(username))
        {
            this.usernameField.setText(username);
            this.usernameField.setEnabled(false);
        }
        this.passwordField = (EditText) rootView.findViewById(R.id.password);
        this.confirmPasswordField = (EditText) rootView.findViewById(R.id.confirm_password);
        this.errorMessage = (TextView) rootView.findViewById(R.id.error_message);
        this.disclaimerText = (TextView) rootView.findViewById(R.id.text_disclaimer);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        this.toolbarTitle = (TextView) rootView.findViewById(R.id.toolbar_title);
        this.descriptionText = (TextView) rootView.findViewById(R.id.description);
        if(this.backListener != null)
        {
            View backButton = rootView.findViewById(R.id.toolbar_back_button);
            if(backButton != null)
            {
                backButton.setOnClickListener(
                        v -> this.backListener.onAction()
                );
            }
        }
        this.mdnLayout = (TextInputLayout) rootView.findViewById(R.id.text_input_mdn);
        String mdn = VaultSettings.MDN.getValue();
        this.mdnField = (EditText) rootView.findViewById(R.id.mdn);
        // Only an empty stored number gets the formatting watcher; a stored number is shown
        // formatted and locked.
        if(TextUtils.isEmpty(mdn))
        {
            MobileNumberWatcher watcher = new FormTextWatcher(this, this.mdnField);
            watcher.setLayout(mdnLayout);
            this.mdnField.addTextChangedListener(watcher);
        } else {
            this.mdnField.setText(StringUtils.formatPhoneNumber(mdn));
            this.mdnField.setEnabled(false);
        }
        this.usernameLayout = (TextInputLayout) rootView.findViewById(R.id.text_input_username);
        this.passwordLayout = (TextInputLayout) rootView.findViewById(R.id.text_input_password);
        this.confirmPasswordLayout = (TextInputLayout) rootView.findViewById(R.id.text_input_confirm_password);

        this.forgotPasswordButton = (Button) rootView.findViewById(R.id.forgot_password);
        // Creates every field before setupDisclaimer runs, because that method reads
        // disclaimerText.
        this.forgotPasswordButton.setOnClickListener(new ForgotPasswordClickListener(this));

        setupDisclaimer();

        this.setupScrollView = (ScrollView) rootView.findViewById(R.id.setup_scroll_view);

        EditorActionListener enterListener = new EditorActionListener(this);
        FocusScrollListener focusScrollListener = new FocusScrollListener(this);
        ScrollOnFocusListener scrollOnFocusListener = new ScrollOnFocusListener(this);
        ValidateOnFocusLostListener validateOnFocusLostListener = new ValidateOnFocusLostListener(this);

        this.usernameField.setOnFocusChangeListener(validateOnFocusLostListener);

        this.passwordField.setOnEditorActionListener(enterListener);
        this.passwordField.setOnFocusChangeListener(focusScrollListener);
        this.confirmPasswordField.setOnEditorActionListener(enterListener);
        this.confirmPasswordField.setOnFocusChangeListener(scrollOnFocusListener);

        // Only the initial focus; setLoginMode and setSetupMode move it again from
        // onActivityCreated.
        this.usernameField.requestFocus();

        // One watcher instance serves all three text fields.
        FieldTextWatcher fieldTextWatcher = new FieldTextWatcher(this);
        this.confirmPasswordField.addTextChangedListener(fieldTextWatcher);
        this.passwordField.addTextChangedListener(fieldTextWatcher);
        this.usernameField.addTextChangedListener(fieldTextWatcher);

        this.nextButton = (Button) rootView.findViewById(R.id.next_button);
        this.setNextEnabled(false);
        this.nextButton.setOnClickListener(
                v -> onNextClicked()
        );

        // One listener is shared by both show-password icons.
        ShowPasswordClickListener showPasswordClickListener = new ShowPasswordClickListener(this);
        ((ImageView) rootView.findViewById(R.id.icShowPassword)).setOnClickListener(showPasswordClickListener);
        this.confirmShowPasswordIcon = (ImageView) rootView.findViewById(R.id.icConfirmShowPassword);
        this.confirmShowPasswordIcon.setOnClickListener(showPasswordClickListener);

        this.passwordTitle = (TextView) rootView.findViewById(R.id.password_title);
        this.characterBulletLayout = (RelativeLayout) rootView.findViewById(R.id.character_bullet_layout);
        this.caseBulletLayout = (RelativeLayout) rootView.findViewById(R.id.case_bullet_layout);
        this.numberBulletLayout = (RelativeLayout) rootView.findViewById(R.id.number_bullet_layout);
        this.keyphraseBulletLayout = (RelativeLayout) rootView.findViewById(R.id.keyphrase_bullet_layout);
        this.characterBullet = (TextView) rootView.findViewById(R.id.character_bullet);
        this.characterBulletText = (TextView) rootView.findViewById(R.id.character_bullet_text);
        // Formats the character hint with 9, the same number that onCreate formats into
        // passwordLengthError.
        characterBulletText.setText(getString(R.string.password_char_hint, 9));
        this.caseBullet = (TextView) rootView.findViewById(R.id.case_bullet);
        this.caseBulletText = (TextView) rootView.findViewById(R.id.case_bullet_text);
        this.numberBullet = (TextView) rootView.findViewById(R.id.number_bullet);
        this.numberBulletText = (TextView) rootView.findViewById(R.id.number_bullet_text);
        this.keyphraseBullet = (TextView) rootView.findViewById(R.id.keyphrase_bullet);
        this.keyphraseBulletText = (TextView) rootView.findViewById(R.id.keyphrase_bullet_text);
        // Read after passwordTitle is bound and before any recoloring, so it holds the layout's
        // own color.
        this.defaultTextColor = this.passwordTitle.getCurrentTextColor();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Relies on onAttach having set context, which the fragment lifecycle does before
        // onCreate.
        useCognito = context.getResources().getBoolean(R.bool.UseCognito);
        passwordLengthError = context.getString(
                R.string.error_password_min_max,
                9
        );
    }

    protected void setNextEnabled(boolean enabled)
    {
        if(enabled)
        {
            nextButton.setEnabled(true);
        }
        else
        {
            nextButton.setEnabled(false);
        }
    }

    /**
     * Runs after onCreateView, so the views exist when the mode sets their visibility and text.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if(signInMode)
        {
            setLoginMode();
        }
        else
        {
            setSetupMode();
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(
            LayoutInflater layoutInflater,
            ViewGroup viewGroup,
            Bundle savedInstanceState
    )
    {
        // Inflated without a parent, so layout parameters on the layout's root element are not
        // applied.
        View rootView = layoutInflater.inflate(getLayoutRes(), null);
        bindViews(rootView);

        if(signInMode)
        {
            AnalyticsEvent.SigninAccountView.create().withPasswordWindow().dispatch();
        }
        else
        {
            AnalyticsEvent.RegisterAccountView.create().withSource(this.source).dispatch();
        }

        return rootView;
    }

    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    )
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 26 with RESULT_OK retries the account; a cancelled number screen
        // leaves the error on screen.
        if(requestCode == 26 && resultCode == Activity.RESULT_OK)
        {
            attemptAccount();
        }
    }

    /**
     * Replaces the content of mainLayout with the OTP screen and adds the change to the back
     * stack, so Back returns here. The OTP fragment gets key 12 when provisioningMode is 13, and
     * 19 otherwise.
     */
    private void showOtpFragment(ProvisioningRequest request)
    {
        OtpFragment otpFragment = new OtpFragment();
        otpFragment.setProvisioningRequest(request, this.listener);
        otpFragment.setFragmentKey(provisioningMode == 13 ? 12 : 19);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        transaction.addToBackStack("onOtpRequested");
        // The four animations are enter, exit, pop-enter and pop-exit, in that order.
        transaction.setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
        );
        transaction.replace(
                R.id.mainLayout,
                otpFragment
        );
        transaction.commit();
    }

    /**
     * Returns early when the fragment has no context. The listener is optional, and push
     * registration runs whether or not one is set.
     */
    private void notifyAccountReady(EncryptedLogin login, EncryptedLogin savedLogin)
    {
        if(this.context == null)
        {
            return;
        }
        if(this.listener != null)
        {
            this.listener.onAccountReady(login, savedLogin, !signInMode);
        }
        usernameField.requestFocus();
        KeyboardUtils.hideKeyboard(getActivity());
        PushNotificationHelper.register(this.getContext());
    }

    private void showErrorDialog(String title, String description, int positive, int negative) {
        showErrorDialogWithListener(title, description, positive, negative, new ToggleClickListener(this));
    }

    /**
     * The dialog cannot be cancelled, so it closes only through a button. Both buttons share one
     * listener, and a negative resource of zero or less means no negative button at all.
     */
    private void showErrorDialogWithListener(
            String title,
            String description,
            int positive,
            int negative,
            DialogInterface.OnClickListener onClick
    )
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.context, R.style.Dialog_Autofill).setPositiveButton(positive, onClick)
                .setCancelable(false);
        if(negative > 0)
        {
            dialogBuilder.setNegativeButton(negative, onClick);
        }

        View ctv = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog, null);
        TextView titleText = (TextView) ctv.findViewById(R.id.title_text);
        titleText.setText(title);
        TextView descriptionText = (TextView) ctv.findViewById(R.id.message_text);
        descriptionText.setText(description);

        dialogBuilder.setView(ctv);

        // The dialog is kept in a field so onPause() can dismiss it later.
        this.dialog = dialogBuilder.show();
    }

    /**
     * Applies one color to the title and to the bullet and text of all four password rules.
     */
    private void setBulletColor(int color)
    {
        this.passwordTitle.setTextColor(color);
        this.numberBulletText.setTextColor(color);
        this.numberBullet.setTextColor(color);
        this.caseBullet.setTextColor(color);
        this.caseBulletText.setTextColor(color);
        this.characterBulletText.setTextColor(color);
        this.characterBullet.setTextColor(color);
        this.keyphraseBulletText.setTextColor(color);
        this.keyphraseBullet.setTextColor(color);
    }

    /**
     * Empties both password fields, which also fires the field text watcher, and disables Next. A
     * null or empty message falls back to the login-failed or creation-failed text, depending on
     * the mode.
     */
    private void showAccountError(String errorMessage)
    {
        if(getContext() == null)
        {
            return;
        }

        this.passwordField.requestFocus();
        this.passwordField.setText("");
        this.confirmPasswordField.setText("");
        setNextEnabled(false);
        this.errorMessage.setVisibility(View.VISIBLE);
        String fallbackErrorMessage = signInMode ? context.getString(R.string.error_account_login_failed) : context.getString(R.string.error_account_creation_failed);
        String displayedErrorMessage = TextUtils.isEmpty(errorMessage) ? fallbackErrorMessage : errorMessage;

        this.errorMessage.setText(displayedErrorMessage);
    }

    /**
     * Returns the format string whose two arguments setupDisclaimer fills with the EULA and
     * privacy-policy links.
     */
    int getDisclaimerStringRes()
    {
        return R.string.disclaimer;
    }

    /**
     * Returns the layout that onCreateView inflates; bindViews expects to find all of its view IDs
     * in it.
     */
    int getLayoutRes()
    {
        return R.layout.setup_account;
    }

}
