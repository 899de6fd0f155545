/*
 * Second step of the breach-check onboarding: collects a username, a password and, for the
 * catch-all custom service, a name, then checks the credentials against a breach service on a
 * background task. onCreate loads the chosen service from settings, onCreateView builds the form,
 * and submitForm packs the fields into a LoginInfo for AddServiceTask. The task's result code
 * picks a dialog or, on success, onServiceAdded, which saves the login, requests a sync and passes
 * the name and breach flag to nextListener. A new task is not started while the previous one is
 * unfinished, and pausing the fragment cancels it.
 */
package com.renratro.passwordvault.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginInfoStore;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.csid.BreachCheckClient;
import com.renratro.passwordvault.csid.BreachRecord;
import com.renratro.passwordvault.notification.PostLaunchNotifications;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.passwordvault.subscription.SubscriptionService;
import com.renratro.passwordvault.sync.SyncManager;
import com.renratro.passwordvault.ui.adapter.models.ServiceItem;
import com.renratro.passwordvault.ui.watchers.RequiredTextWatcher;
import com.renratro.passwordvault.ui.views.ClearableAutoCompleteTextView;
import com.renratro.passwordvault.ui.views.CustomTextInputLayout;
import com.renratro.passwordvault.ui.views.NewOnboardingLoadingProgressBar;
import com.renratro.passwordvault.util.AppUtils;
import com.renratro.passwordvault.util.CryptoUtil;
import com.renratro.passwordvault.util.DialogFactory;
import com.renratro.passwordvault.util.KeyboardUtils;
import com.renratro.passwordvault.util.SearchHistory;
import com.renratro.passwordvault.util.ServiceCatalog;
import com.renratro.passwordvault.util.SessionManager;
import com.renratro.passwordvault.util.TaskUtils;
import com.renratro.pwm.android.sprint.R;
import com.google.gson.Gson;

import java.util.List;
import java.util.UUID;

public class AddBreachServiceFragment extends BaseStepFragment {
    
    /**
     * Set to false when onResume restores a stored password into the empty password field.
     */
    boolean autoFillPassword = true;
    private ClearableAutoCompleteTextView usernameField;
    private EditText passwordField;
    private EditText nameField;
    private Button nextButton;
    private ScrollView scrollView;
    private ServiceItem serviceItem;
    private boolean isCustomService;
    private boolean passwordVisible;
    /**
     * Background check for the current submission; submitForm refuses to start another while this
     * one has not finished, and onPause cancels it.
     */
    private AddServiceTask addTask;
    private NewOnboardingLoadingProgressBar loadingView;
    /**
     * Validator for the custom service's name field; it stays null for other services and for a
     * service with no description, since onCreateView creates it only on the custom path with a
     * description.
     */
    private RequiredTextWatcher fieldValidator;

    public AddBreachServiceFragment() {
    }

    private void showNoConnectivityDialog() {
        DialogFactory.createInfoDialog(getContext(),
                getString(R.string.csid_no_connectivity_title),
                getString(R.string.csid_no_connectivity_msg),
                R.string.got_it,
                -1,
                (dialog, which) -> dialog.dismiss()).show();
    }

    private void showFeatureUnavailableDialog() {
        // Only the positive button acts, advancing the flow through nextListener with event 4.
        DialogFactory.createInvalidSubscriberDialog(getActivity(), R.string.got_it,
                (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        nextListener.onEvent(4);
                    }
                }).show();
    }

    final void updateNextButton() {
        nextButton.setEnabled(isFormValid());
    }

    private void setupToolbar(View rootView) {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        final ImageButton button = toolbar.findViewById(R.id.toolbar_back_button);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> backListener.onPositionChanged(stepNumber));
        // The catch-all service, matched case-insensitively as "Other", puts the word "Add" in the
        // title; any other service shows its own name.
        String name = "Other".equalsIgnoreCase(serviceItem.serviceName) ? "Add" : serviceItem.serviceName;
        String title = getString(R.string.newonboarding_breachservices_add_toolbar_title, name);
        TextView titleText = rootView.findViewById(R.id.toolbar_title);
        titleText.setText(title);
        View skipButton = toolbar.findViewById(R.id.button_skip);
        skipButton.setVisibility(VaultSettings.showBreachServicesSkipButton.get() ? View.VISIBLE : View.GONE);
        skipButton.setOnClickListener(v -> {
            AnalyticsEvent.OnboardingBreachCheckSkip.create().dispatch();
            nextListener.onEvent(stepNumber);
        });
    }

    /**
     * Shows the overlay, blocks key input on it and disables the next button while the check runs;
     * hiding it enables the button again.
     */
    private void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        loadingView.setBlockKeys(loading);
        nextButton.setEnabled(!loading);
    }

    /**
     * Username and password must be non-empty. fieldValidator is read only for the custom service,
     * the only case where it is created, and only when it exists.
     */
    private boolean isFormValid() {
        return this.usernameField.length() != 0 &&
                this.passwordField.length() != 0 &&
                (!isCustomService || fieldValidator == null || fieldValidator.isValid());
    }

    @SuppressLint ("StaticFieldLeak")
    private void submitForm() {

        // A task that is pending or running blocks a new submit; a finished task, or none at all,
        // lets it through.
        if (addTask != null && addTask.getStatus() != AsyncTask.Status.FINISHED) {
            return; // don't submit twice
        }

        // Keyboard, focus on all three fields and the next button are all dropped before the task
        // starts.
        KeyboardUtils.hideKeyboard(getActivity());
        usernameField.clearFocus();
        passwordField.clearFocus();
        nameField.clearFocus();
        nextButton.setEnabled(false);
        AnalyticsEvent.OnboardingBreachCheckCheck.create().dispatch();

        LoginInfo info = new LoginInfo();
        // Each submission gets a fresh random id and no URL or package name.
        info.id = UUID.randomUUID().toString();
        info.url = null;
        // Custom services take the user-typed name, trimmed; known services use the catalog name.
        if (isCustomService) {
            info.displayName = nameField.getText().toString().trim();
        } else {
            info.displayName = serviceItem.serviceName;
        }
        // The username is trimmed but the password is kept exactly as typed, so leading or
        // trailing spaces stay part of it.
        info.username = usernameField.getText().toString().trim();
        info.fuzzwrd = passwordField.getText().toString();
        info.packageName = null;
        info.appName = AppUtils.resolveAppName(getContext(), info.displayName, info.packageName, info.url);
        info.recordType = LoginInfo.getInitialType(info.username, info.fuzzwrd);

        addTask = new AddServiceTask(info);
        addTask.execute();
    }

    private void setupFocusScrolling() {
        View.OnFocusChangeListener focusListener = (v, hasFocus) -> {
            if (!hasFocus) {
                return;
            }
            // The scroll target depends on which field gained focus: for example a username field
            // with bottom 400 and height 150, plus a 120-pixel next button, scrolls to 400 + 120 +
            // 150 = 670; the password field scrolls to the scroll view's own bottom.
            int scrollPos = 0;
            if (v == this.usernameField) {
                scrollPos = (this.usernameField.getBottom() + nextButton.getHeight() + this.usernameField.getHeight());
            } else if (v == this.passwordField) {
                scrollPos = this.scrollView.getBottom();
            } else {
                scrollPos = nameField.getBottom() + nextButton.getHeight();
            }
            final int finalScrollPos = scrollPos;
            // The scroll is posted to run 300 ms later rather than inside the focus callback.
            scrollView.postDelayed(() ->
                    scrollView.smoothScrollTo(0, finalScrollPos), 300);
        };
        usernameField.setOnFocusChangeListener(focusListener);
        passwordField.setOnFocusChangeListener(focusListener);
        nameField.setOnFocusChangeListener(focusListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the add task when the fragment pauses; if the task is cancelled, its onCancelled
        // hides the loading overlay.
        TaskUtils.cancelTask(addTask);
    }

    @Override
    public void onResume() {
        // restore the stored password when the password field is empty
        final String fuzzwrd = VaultSettings.breachServiceFuzzwrd.get();
        // Restores only when a session exists, a stored encrypted password is present and the
        // field is still empty, so text already in the field is kept; the stored value is
        // decrypted with the session key.
        if (SessionManager.hasSession() && !TextUtils.isEmpty(fuzzwrd) && TextUtils.isEmpty(passwordField.getText())) {
            passwordField.setText(CryptoUtil.decryptString(fuzzwrd, SessionManager.getSessionKey()));
            autoFillPassword = false;
        }

        // Refreshes the next button after a possible restore, so a prefilled form can be submitted
        // straight away.
        updateNextButton();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records this screen's value; the sibling onboarding fragments write 32, 34 and 35.
        VaultSettings.lastOnboardingScreen.set(33);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gson returns null for a missing stored item, and the catalog's "Other" entry is used
        // instead; onCreateView and setupToolbar dereference serviceItem, so this must run first.
        serviceItem = new Gson().fromJson(VaultSettings.breachServiceItem.get(), ServiceItem.class);
        if (serviceItem == null) {
            ServiceCatalog serviceCatalog = ServiceCatalog.getInstance();
            serviceItem = serviceCatalog.getService("Other");
        }

        // The custom-service flag drives the editable name field, its validator and the display
        // name chosen in submitForm.
        isCustomService = serviceItem.serviceId == ServiceItem.OTHER;
    }

    @SuppressLint ("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater,
                  @Nullable ViewGroup container,
                  @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_breach_service_add_newonboarding, null);

        //progress bar
        loadingView = rootView.findViewById(R.id.loading_view);
        loadingView.setHeaderText(R.string.csid_loading);

        //Top header and image
        ImageView image = rootView.findViewById(R.id.image);
        TextView description = rootView.findViewById(R.id.service_info);

        CustomTextInputLayout appNameParent = rootView.findViewById(R.id.view_parent_login_account_name);
        CustomTextInputLayout usernameParent = rootView.findViewById(R.id.view_parent_login_account_username);
        CustomTextInputLayout passwordParent = rootView.findViewById(R.id.view_parent_login_account_password);

        nameField = rootView.findViewById(R.id.view_login_account_name);
        View setInfo = rootView.findViewById(R.id.container_info);
        // With no description, both the name field and the info block are hidden, even for the
        // custom service, leaving fieldValidator null.
        if (TextUtils.isEmpty(serviceItem.desc)) {
            appNameParent.setVisibility(View.GONE);
            setInfo.setVisibility(View.GONE);
        } else {
            if (isCustomService) {
                appNameParent.setVisibility(View.VISIBLE);
                String domain = VaultSettings.breachServiceApp.get();
                nameField.setText(domain);
                // Prefills the name from the stored app value and tells the validator whether the
                // field starts out non-empty.
                fieldValidator = new SecondaryFieldWatcher(this, appNameParent, getString(R.string.error_no_url_app_provided), !TextUtils.isEmpty(domain));
                nameField.addTextChangedListener(fieldValidator);
            } else {
                appNameParent.setVisibility(View.GONE);
            }
            setInfo.setVisibility(View.VISIBLE);
            description.setText(serviceItem.desc);
            if (TextUtils.isEmpty(serviceItem.imageUrl)) {
                image.setImageResource(serviceItem.defaultImageId);
            }
        }

        nextButton = rootView.findViewById(R.id.next_button);
        nextButton.setOnClickListener(v -> submitForm());

        //username fields
        String username = VaultSettings.breachServiceUsername.get();
        // The username prefill falls back to the stored email when no breach-service username is
        // saved.
        if (TextUtils.isEmpty(username)) {
            username = VaultSettings.email.get();
        }
        usernameField = rootView.findViewById(R.id.view_login_account_username);
        usernameField.setText(username);
        usernameField.addTextChangedListener(new ContextFieldWatcher(this, rootView.getContext(), usernameParent));
        showUsernameSuggestions(SearchHistory.getSearchTerms(true));

        //password fields
        passwordField = rootView.findViewById(R.id.view_login_account_password);
        passwordField.addTextChangedListener(new PasswordFieldWatcher(this, passwordParent, getString(R.string.error_password_invalid)));
        // On Done, a valid form is submitted and the action is left unhandled by returning false;
        // an invalid form returns true, consuming the action so nothing else happens.
        passwordField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (isFormValid()) {
                    submitForm();
                    return false;
                }
                return true;
            }
            return false;
        });
        // Toggles between masked and plain text; a null transformation method shows the password
        // as typed, and the button's selected state mirrors passwordVisible.
        rootView.findViewById(R.id.button_show_password).setOnClickListener(v -> {
            if (passwordVisible) {
                passwordField.setTransformationMethod(new PasswordTransformationMethod());
            } else {
                passwordField.setTransformationMethod(null);
            }
            passwordVisible = !passwordVisible;
            v.setSelected(passwordVisible);
        });
        scrollView = rootView.findViewById(R.id.scrollview);

        setupToolbar(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Focus scrolling is wired here, after onCreateView has assigned all three fields and the
        // scroll view.
        setupFocusScrolling();
    }

    void showUsernameSuggestions(List<String> searchTerms) {
        // Skips setup for a null list or when the activity is gone or finishing; otherwise the
        // dropdown opens after two typed characters.
        if (searchTerms == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.dropdown, searchTerms);
        this.usernameField.setThreshold(2);
        this.usernameField.setAdapter(adapter);
    }

    /**
     * Saves the new login and reports it; more than two active logins cancel the
     * app-recommendation notification, a sync is requested, and nextListener gets the display name
     * and breach flag, after which the username is added to search history and stored as the email
     * setting.
     */
    private void onServiceAdded(LoginInfo loginInfo) {
        LoginStore loginStore = new LoginStore();
        loginStore.addLogin(loginInfo);
        AnalyticsEvent.LoginRecordAdd.create()
                .withLoginInfo(loginInfo)
                .withAddMethod("manual")
                .dispatch();
        if (loginStore.countActiveLogins() > 2) {
            PostLaunchNotifications.APP_RECOMMENDATION.cancelNotification();
        }
        SyncManager.getInstance().requestSync();
        if (loginInfo.packageName != null) {
            AppUtils.addSavedItem(loginInfo.packageName);
        }
        nextListener.onEvent(stepNumber, loginInfo.displayName, loginInfo.isBreached);
        SearchHistory.addSearchTerm(loginInfo.username);
        VaultSettings.email.set(loginInfo.username);
    }

    @Override
    public int getStepId() {
        // Step id 3 in the onboarding sequence; the neighbouring fragments return 2, 4 and 5.
        return 3;
    }

    /**
     * Runs the subscription check and breach lookup off the main thread and reports an integer
     * code: 1 when found in a breach, 0 when not found, -2 when the subscription lacks breach
     * detection, and -1 when any exception occurs.
     */
    @SuppressLint ("StaticFieldLeak")
    private class AddServiceTask extends AsyncTask<Void, Void, Integer> {

        LoginInfo loginInfo;
        // Number of breached logins already stored, plus one when this record is found; for
        // example 2 stored breaches and a hit give 3.
        int stolenCount;

        AddServiceTask(LoginInfo loginInfo) {
            this.loginInfo = loginInfo;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                // If the subscription api is available, fetch the Mdn Response
                // and check that the subscription includes Breach Detection.
                Resources resources = getResources();
                // The subscription check runs only when the resource flag enables it; otherwise
                // the lookup proceeds directly.
                if (resources.getBoolean(R.bool.isSubscriptionApiSupported)) {
                    SubscriptionService.getInstance().fetchMdnResponse(VaultSettings.mdn.get());
                    if (!AccountSession.getInstance().isSubscriptionType("BreachDetection")) {
                        return -2;
                    }
                }

                // The record's found flag is read after the lookup and copied onto the login, so
                // onServiceAdded can pass it on.
                BreachRecord breachRecord = BreachRecord.toBreachRecord(loginInfo);
                BreachCheckClient.getInstance(getContext()).verifyRecord(breachRecord);
                loginInfo.isBreached = breachRecord.found;

                LoginInfoStore store = new LoginInfoStore();
                List<LoginInfo> logins = store.getCategorizedLogins(SessionManager.getSessionKey()).breachedLogins;
                // A null breached list counts as zero.
                stolenCount = (logins == null) ? 0 : logins.size();
                if (breachRecord.found) {
                    stolenCount++;
                    return 1; // breached
                }
                return 0; // fine
            } catch (Exception e) {
                // Any failure, network or otherwise, maps to -1 and so to the no-connectivity
                // dialog.
                return -1; // network error
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            setLoading(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setLoading(true);
            loadingView.requestFocus();
        }

        @Override
        protected void onPostExecute(Integer result) {
            setLoading(false);
            // Codes 1 and 0 both reach the last branch: the count is stored and the login saved
            // either way, and the breach flag already on the login carries the difference.
            if (result == -1) {
                // no connectivity
                showNoConnectivityDialog();
            } else if (result == -2) {
                showFeatureUnavailableDialog();
            } else {
                VaultSettings.noOfStolenPasswords.set(stolenCount);
                AnalyticsEvent.TotalStolenAccounts.create().dispatch();
                onServiceAdded(loginInfo);
            }
        }
    }
}
