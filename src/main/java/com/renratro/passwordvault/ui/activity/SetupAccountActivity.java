/*
 * Hosts the account setup, key phrase and breach service screens as fragments swapped into the
 * single R.id.mainLayout container. The first screen is chosen from an integer fragment key in the
 * intent, at creation (unless isRedirected) and again on each new intent. After that, screens
 * steer navigation back into the activity through onEvent, onPositionChanged, the LoginCallback
 * built by createLoginCallback and per-fragment callbacks. Each show method builds one replace
 * transaction and adds slide animations, plus a back stack entry for some screens, only when the
 * step is pushed rather than shown first. Back presses are routed by the type of the fragment
 * currently in the container, and breach service values are shared through VaultSettings.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renratro.passwordvault.HomeStackExit;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.fingerprint.FingerprintState;
import com.renratro.passwordvault.keyphrase.KeyPhraseSetupFragment;
import com.renratro.passwordvault.keyphrase.ResetKeyphraseFragment;
import com.renratro.passwordvault.keyphrase.SetupKeyPhraseFragment;
import com.renratro.passwordvault.keyphrase.VerifyKeyphraseFragment;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.passwordvault.screenlocker.ScreenLockActivity;
import com.renratro.passwordvault.sync.EncryptedLogin;
import com.renratro.passwordvault.ui.fragment.AddBreachServiceFragment;
import com.renratro.passwordvault.ui.fragment.BaseStepFragment;
import com.renratro.passwordvault.ui.fragment.BreachAccountFragment;
import com.renratro.passwordvault.ui.fragment.BreachResultFragment;
import com.renratro.passwordvault.ui.fragment.BreachServiceCompleteFragment;
import com.renratro.passwordvault.ui.fragment.BreachServicesFragment;
import com.renratro.passwordvault.ui.fragment.EmailVerificationCodeFragment;
import com.renratro.passwordvault.ui.fragment.LetsGetStartedFragment;
import com.renratro.passwordvault.ui.fragment.PasswordSetupFragment;
import com.renratro.passwordvault.ui.helpers.MarkerInterface;
import com.renratro.passwordvault.ui.helpers.OnActionListener;
import com.renratro.passwordvault.ui.helpers.OnEventListener;
import com.renratro.passwordvault.ui.helpers.OnPositionChangedListener;
import com.renratro.passwordvault.util.AccessibilityUtils;
import com.renratro.passwordvault.util.CryptoUtil;
import com.renratro.pwm.android.sprint.R;
import com.google.gson.Gson;

import java.util.List;

public class SetupAccountActivity extends ScreenLockActivity implements OnEventListener, OnPositionChangedListener {

    /**
     * Fired once sign-in or sign-up finishes. Either login may be null; when both are,
     * createLoginCallback treats it as having no login to verify, and accountCreated takes
     * precedence over both.
     */
    public interface LoginCallback {
        void onLoginReady(EncryptedLogin key, EncryptedLogin placeholder, boolean accountCreated);
    }

    /**
     * Reads the fragment key (default 0), the action and the source extra, then picks the first
     * screen. Any key not matched below shows the account chooser, including 0 when there is no
     * intent or no extra. That chooser's listener later pushes the email verification step onto
     * the back stack.
     */
    private void handleIntent() {

        Intent intent = getIntent();
        int fragmentKey = 0;
        String action = null;
        String source = null;

        if (intent != null) {
            fragmentKey = intent.getIntExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 0);
            action = intent.getAction();
            source = intent.getStringExtra("com.renratro.android.password.vault.activity.extra.SetupAccountSource");
        }

        if (fragmentKey == 4) {
            checkIfKeyPhraseExists(fragmentKey);
        } else if (fragmentKey == 16) {
            // Key 16 can only be read from a non-null intent, so this second extra lookup needs no
            // null check. The reset action defaults to 0 and is handed to SetupResultCallback.
            showResetKeyPhrase(false, intent.getIntExtra("com.renratro.android.password.vault.activity.action.Reset_KeyPhrase", 0));
        } else if (fragmentKey == 28) {
            showBreachUpsell(false, 0);
        } else if (fragmentKey == 14) {
            // the account setup flow is already shown
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.mainLayout);
            // When onNewIntent delivers key 14 while the setup flow is already showing, nothing
            // changes. Otherwise the user leaves for the main screen if
            // AccessibilityUtils.hasStoredValue() holds, and for onboarding if not.
            if (currentFragment instanceof EmailVerificationCodeFragment || currentFragment instanceof LetsGetStartedFragment) {
                return;
            }

            if (AccessibilityUtils.hasStoredValue()) {
                openMainActivity();
            } else {
                openOnboarding();
            }
        } else if (fragmentKey == 32) {
            showOtpScreen(false);
        } else if (fragmentKey == 33) {
            showAccountCreatedScreen(false);
        } else if (fragmentKey == 34) {
            // Key 34 rebuilds the breach result screen from the website and compromised values
            // saved in VaultSettings, not from intent extras.
            showBreachEmail(false, VaultSettings.breachServiceResultsWebsite.get(), VaultSettings.breachServiceResultsCompromised.get());
        } else if (fragmentKey == 35) {
            showCreateAccountScreen(false);
        } else {
            // fragmentKey and action are reassigned above, so the lambda needs these final copies;
            // it runs only when the chooser's listener fires.
            final int finalFragmentKey = fragmentKey;
            final String finalAction = action;
            showChooseAccount(fragmentKey, false, () -> showEmailVerification(finalFragmentKey, finalAction, true, null), source);
        }
    }

    /**
     * With more than one back stack entry this calls fm.popBackStack(). Otherwise the breach services screen
     * comes back with reversed animations. Breach service state is reset in both cases, after the
     * navigation call.
     */
    private void popOrExit() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            // replacing the fragment
            showBreachServices(true, true);
        }
        VaultSettings.resetBreachServiceState();
    }

    /**
     * No back stack entry is ever added here; the flag only chooses the slide animations.
     */
    private void showResetKeyPhrase(boolean addToBackStack, int resetKeyPhraseAction) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (addToBackStack) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }

        KeyPhraseSetupFragment keyPhraseSetupFragment =  new ResetKeyphraseFragment();
        keyPhraseSetupFragment.setNavigationCallback(new SetupResultCallback(this, resetKeyPhraseAction));
        transaction.replace(R.id.mainLayout, keyPhraseSetupFragment);
        try {
            // commit() throws IllegalStateException once the activity state has been saved. The
            // screen change is then dropped and the activity finishes; every show method below
            // handles it the same way.
            transaction.commit();
        } catch (IllegalStateException ise) {
            finish();
        }
    }

    /**
     * The dialog cannot be dismissed by the user and sets no buttons. What happens next is left to
     * SetupActionRunnable, which receives the action and the dialog 2000 ms later.
     */
    private void showAccountCreatedDialog(String action) {

        AlertDialog.Builder builder = new AlertDialog.Builder(SetupAccountActivity.this, R.style.Dialog_Autofill).setCancelable(false);
        View view = LayoutInflater.from(SetupAccountActivity.this).inflate(R.layout.dialog_success, null);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.account_created);
        builder.setView(view);
        final AlertDialog dialog = builder.show();

        Handler handler = new Handler();
        handler.postDelayed(new SetupActionRunnable(this, action, dialog), 2000);
    }


    /**
     * NEW_TASK together with CLEAR_TASK replaces the whole task, so back cannot return to any
     * setup screen; finish() ends this instance as well.
     */
    protected void openMainActivity() {
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    protected void openOnboarding() {
        Intent i = new Intent(this, OnBoardingActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    /**
     * Position 1 leaves for the main screen, positions 2 and 3 both step back through popOrExit,
     * and any other value is ignored.
     */
    @Override
    public void onPositionChanged(int position) {
        switch (position) {
            case 1:
                openMainActivity();
                break;
            case 2:
            case 3:
                popOrExit();
                break;

        }
    }

    /**
     * Shows the breach services list with forward animations. The flag also decides whether the
     * named "showBreachServicesScreen" entry is pushed.
     */
    public void showOtpScreen(boolean addToBackStack) {
        showBreachServices(addToBackStack, false);
    }

    /**
     * Checks the container fragment by type, in this order. The package-local
     * SetupKeyPhraseFragment only shows an exit dialog and consumes back. The email code screen
     * clears its email, and the default back then runs. Step fragments consume back themselves.
     * Key phrase screens run onSetupDone before the default back, and the get-started screen
     * cancels setup first.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = fm.findFragmentById(R.id.mainLayout);

        if (currentFragment instanceof com.renratro.passwordvault.ui.activity.SetupKeyPhraseFragment) {
            ((com.renratro.passwordvault.ui.activity.SetupKeyPhraseFragment) currentFragment).showExitDialog();
            return;
        } else if (currentFragment instanceof EmailVerificationCodeFragment) {
            ((EmailVerificationCodeFragment) currentFragment).clearEmail();
        } else if (currentFragment instanceof BaseStepFragment) {
            // These checks sit inside the BaseStepFragment branch, so they only match fragments
            // that are also step fragments. The exit broadcast replaces the default back entirely.
            if (currentFragment instanceof BreachResultFragment || currentFragment instanceof BreachServiceCompleteFragment) {
                HomeStackExit.sendExitBroadcast(this);
                return;
            } else if (currentFragment instanceof AddBreachServiceFragment) {
                popOrExit();
                return;
            }
            ((BaseStepFragment) currentFragment).navigateBack();
            return;
        } else if (currentFragment instanceof KeyPhraseSetupFragment) {
            ((KeyPhraseSetupFragment) currentFragment).onSetupDone();
            // Every key phrase screen gets onSetupDone. The verify and setup variants also
            // send the exit broadcast before the default back runs.
            if (currentFragment instanceof VerifyKeyphraseFragment || currentFragment instanceof SetupKeyPhraseFragment) {
                HomeStackExit.sendExitBroadcast(this);
            }
        } else if (currentFragment instanceof LetsGetStartedFragment) {
            ((LetsGetStartedFragment) currentFragment).cancelSetup();
        }

        // The default back pops the top back stack entry or, with an empty stack, finishes the
        // activity.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When ScreenLockActivity redirects, neither the layout nor the intent is handled.
        if (isRedirected()) {
            return;
        }

        setContentView(R.layout.activity_empty_layout);
        handleIntent();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes handleIntent and later getIntent() calls read the new intent instead of
        // the one that created the activity.
        setIntent(intent);
        handleIntent();
        setResult(RESULT_OK);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refresh fingerprint scanner state
        FingerprintState.refreshState(this);
    }

    /**
     * Event 4 shows the complete screen and event 1 pushes the services list. Event 3 with no
     * items shows the complete screen; otherwise item[0] must be a String website and item[1] a
     * boolean, which feed the result screen. Event 5 opens the main screen. Event 2 with an item
     * stores item[0] as Gson JSON in VaultSettings.breachServiceItem before pushing the add
     * screen. Unknown events are ignored.
     */
    @Override
    public void onEvent(int event, Object... item) {
        switch (event) {
            case 4:
                showCreateAccountScreen(true);
                break;
            case 1:
                showOtpScreen(true);
                break;
            case 3:
                if (item.length == 0) {
                    showCreateAccountScreen(true);
                } else {
                    showBreachEmail(true, (String) item[0], (boolean) item[1]);
                }
                break;
            case 5:
                openMainActivity();
                break;
            case 2:
                if (item.length == 0) {
                    showCreateAccountScreen(true);
                } else {
                    //noinspection ConstantConditions
                    VaultSettings.breachServiceItem.set(new Gson().toJson(item[0]));
                    showAccountCreatedScreen(true);
                }
                break;
        }
    }

    /**
     * Shows the breach service complete screen. No back stack entry is added; the flag only picks
     * the animations.
     */
    public void showCreateAccountScreen(boolean addToBackstack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (addToBackstack) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        transaction.replace(R.id.mainLayout, new BreachServiceCompleteFragment());
        try {
            transaction.commit();
        } catch (IllegalStateException ise) {
            finish();
        }
    }

    /**
     * Pushes the add breach service screen under the name "showBreachServicesAddScreen".
     * BreachResultFragment's result listener later pops back to and including that entry.
     */
    public void showAccountCreatedScreen(boolean addToBackstack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (addToBackstack) {
            transaction.addToBackStack("showBreachServicesAddScreen");
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }

        transaction.replace(R.id.mainLayout, new AddBreachServiceFragment());
        try {
            transaction.commit();
        } catch (IllegalStateException ise) {
            finish();
        }
    }

    /**
     * If either login is non-null, the verify screen is seeded with both and finishes to the main
     * screen. With both null, the setup screen finishes to the services list for premium sessions,
     * or to the complete screen otherwise. No back stack entry is added, and the fragment's back
     * callback routes into onBackPressed.
     */
    void showKeyPhraseScreen(boolean addToBackstack, EncryptedLogin key, EncryptedLogin placeholder) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (addToBackstack) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }

        KeyPhraseSetupFragment keyPhraseSetupFragment;
        if (key != null || placeholder != null) {
            VerifyKeyphraseFragment verifyKeyphraseFragment = new VerifyKeyphraseFragment();
            verifyKeyphraseFragment.setExistingLogin(placeholder);
            verifyKeyphraseFragment.setLogin(key);
            keyPhraseSetupFragment = verifyKeyphraseFragment;
            keyPhraseSetupFragment.setNavigationCallback(() -> openMainActivity());
        } else {
            keyPhraseSetupFragment = new SetupKeyPhraseFragment();
            keyPhraseSetupFragment.setNavigationCallback(() -> {
                if (AccountSession.getInstance().isPremium()) {
                    showOtpScreen(true);
                } else {
                    showCreateAccountScreen(true);
                }
            });
        }

        keyPhraseSetupFragment.setBackCallback(() -> onBackPressed());
        transaction.replace(R.id.mainLayout, keyPhraseSetupFragment);

        try {
            transaction.commit();
        } catch (IllegalStateException ise) {
            finish();
        }
    }

    /**
     * Called only from handleIntent with key 4, which is passed on to the chooser. Example: with 3
     * stored logins, index 2 becomes the key. The verify screen appears only when some login
     * exists and stripSaltPrefix on the stored appVersion is non-null. Otherwise the setup screen
     * is shown directly when UseRandomSalt is true or a username is stored, or after the chooser
     * if neither holds.
     */
    private void checkIfKeyPhraseExists(final int fragmentKey) {

        final LoginStore loginStore = new LoginStore();
        List<EncryptedLogin> logins = loginStore.getAllLogins();

        final EncryptedLogin placeholder = loginStore.getPlaceholderLogin();
        // the last stored login is used
        final EncryptedLogin key = logins.size() == 0 ? null : logins.get(logins.size() - 1);

        if ((key != null || placeholder != null)
                && CryptoUtil.stripSaltPrefix(VaultSettings.appVersion.get()) != null) {
            showKeyPhraseScreen(false, key, placeholder);
        } else {
            if (getResources().getBoolean(R.bool.UseRandomSalt) || !TextUtils.isEmpty(VaultSettings.username.get())) {
                showKeyPhraseScreen(false, null, null);
            } else {
                showChooseAccount(fragmentKey, false, () -> {
                    showKeyPhraseScreen(true, null, null);
                }, null);

            }
        }

        // Reached on every branch, so the caller gets RESULT_OK whichever screen was chosen.
        setResult(RESULT_OK);
    }

    /**
     * The scan result travels to BreachAccountFragment as an argument. The only call, from
     * handleIntent, passes false and 0.
     */
    private void showBreachUpsell(boolean addToBackstack, int scanEmailBreachResult) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (addToBackstack) {
            transaction.addToBackStack("showBreachAccountUpsellScreen");
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }

        Bundle args = new Bundle();
        args.putInt("com.renratro.android.password.vault.activity.extra.EmailBreachScanResult", scanEmailBreachResult);

        Fragment fragment = new BreachAccountFragment();
        fragment.setArguments(args);
        transaction.replace(R.id.mainLayout, fragment);

        try {
            transaction.commit();
        } catch (IllegalStateException ise) {
            finish();
        }
    }

    /**
     * With reversed animations all four animation slots swap, so the list enters from the left
     * like a pop. That is how popOrExit and the result listener bring it back when there is no
     * deeper entry to pop.
     */
    public void showBreachServices(boolean addToBackstack, boolean shouldUseReversedAnimations) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (addToBackstack) {
            transaction.addToBackStack("showBreachServicesScreen");

            transaction.setCustomAnimations(shouldUseReversedAnimations ? android.R.anim.slide_in_left : R.anim.slide_in_right,
                    shouldUseReversedAnimations ? android.R.anim.slide_out_right : R.anim.slide_out_left,
                    shouldUseReversedAnimations ? R.anim.slide_in_right : android.R.anim.slide_in_left,
                    shouldUseReversedAnimations ? R.anim.slide_out_left : android.R.anim.slide_out_right);
        }

        transaction.replace(R.id.mainLayout, new BreachServicesFragment());
        try {
            transaction.commit();
        } catch (IllegalStateException ise) {
            finish();
        }
    }

    /**
     * Pushes an unnamed back stack entry. Example: after onEvent 2 and then 3, the stack holds
     * "showBreachServicesAddScreen" and this unnamed entry, a count of 2. The listener then pops
     * both and returns to the screen shown before the add step. With a count of 1 or less it
     * pushes the services list with reversed animations instead.
     */
    public void showBreachEmail(boolean addToBackstack, String website, boolean compromised) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (addToBackstack) {
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }

        BreachResultFragment breachServiceResultsFragment = new BreachResultFragment();
        breachServiceResultsFragment.setAppName(website);
        breachServiceResultsFragment.setStolen(compromised);
        breachServiceResultsFragment.setResultListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStack("showBreachServicesAddScreen", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                showBreachServices(true, true);
            }
        });
        transaction.replace(R.id.mainLayout, breachServiceResultsFragment);

        try {
            transaction.commit();
        } catch (IllegalStateException ise) {
            finish();
        }
    }

    /**
     * Login flow is on for keys 12 and 19, the same test the chooser uses. Completion goes through
     * createLoginCallback with the given action.
     */
    public void showEmailVerification(final int fragmentKey, final String action, boolean addToBackstack, MarkerInterface markerInterface) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (addToBackstack) {
            transaction.addToBackStack("showEmailVerificationScreen");
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }

        EmailVerificationCodeFragment emailPasscodeFragment = new EmailVerificationCodeFragment();
        emailPasscodeFragment.setLoginFlow(fragmentKey == 12
                || fragmentKey == 19);
        emailPasscodeFragment.setListener(createLoginCallback(action));
        transaction.replace(R.id.mainLayout, emailPasscodeFragment);

        try {
            transaction.commit();
        } catch (IllegalStateException ise) {
            finish();
        }
    }

    /**
     * What follows a finished sign-in or sign-up, from the emailed code or from the password screen.
     */
    private LoginCallback createLoginCallback(final String action) {
        return (key, placeholder, accountCreated) -> {
            // The result is set before any navigation, so it stands even when the activity is
            // finished by openMainActivity.
            setResult(RESULT_OK);
            // Synchronously unwinds the stack to the "onOtpRequested" entry, using flag 1, before
            // the next screen is added on top.
            getSupportFragmentManager().popBackStackImmediate("onOtpRequested", 1);
            // A newly created account always gets the success dialog, whatever logins exist. Next,
            // a stored accessibility value goes straight to the main screen. With no logins, the
            // key phrase setup runs only if SetupKeyPhraseRequired is set, and the main screen
            // opens otherwise. Any existing login is verified.
            if (accountCreated) {
                showAccountCreatedDialog(action);
            } else if (AccessibilityUtils.hasStoredValue()) {
                openMainActivity();
            } else if (key == null && placeholder == null) {
                if (!getResources().getBoolean(R.bool.SetupKeyPhraseRequired)) {
                    openMainActivity();
                } else {
                    showKeyPhraseScreen(true, null, null);
                }
            } else {
                showKeyPhraseScreen(true, key, placeholder);
            }
        };
    }

    /**
     * The UseCognito flag selects the password screen. That screen ignores listener and finishes
     * through createLoginCallback with the current intent's action, passing the key 12/19
     * login-flow test along. Otherwise the get-started screen receives the source, the login-flow
     * test and the listener.
     */
    public void showChooseAccount(final int fragmentKey, boolean addToBackstack, OnActionListener listener, String source) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (addToBackstack) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        if (getResources().getBoolean(R.bool.UseCognito)) {
            // With Cognito the account is signed in with its password, or signed up with a
            // password and a texted code, on one screen; it ends like the emailed-code step.
            PasswordSetupFragment fragment = new PasswordSetupFragment();
            fragment.setAccountSetup(source, fragmentKey, fragmentKey == 12 || fragmentKey == 19,
                    createLoginCallback(getIntent().getAction())::onLoginReady, this::onBackPressed);
            transaction.replace(R.id.mainLayout, fragment);
        } else {
            LetsGetStartedFragment fragment = new LetsGetStartedFragment();
            fragment.setSource(source);
            fragment.setLoginFlow(fragmentKey == 12
                    || fragmentKey == 19);
            fragment.setListener(listener);
            transaction.replace(R.id.mainLayout, fragment);
        }

        try {
            transaction.commit();
        } catch (IllegalStateException ise) {
            finish();
        }
    }
}
