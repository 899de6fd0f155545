/*
 * Hosts the phone-number (MDN) registration and verification fragments in one container, and
 * routes the user onward once verification is done. fragmentKey, read from the intent or saved
 * state, selects the first screen. It moves between paired setup and verify values as the user
 * switches screens (22↔23, 24↔25), and it decides where navigateAfterVerify goes.
 * SmsRetrieverManager callbacks register a receiver for SMS_RETRIEVED, keep the received code in
 * tempOtp and fill it into the verification fragment.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.HomeStackExit;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.navigation.MdnActionListener;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.screenlocker.ScreenLockActivity;
import com.renratro.passwordvault.sms.SmsBroadcastReceiver;
import com.renratro.passwordvault.sms.SmsRetrieverManager;
import com.renratro.passwordvault.ui.fragment.MdnSetupFragment;
import com.renratro.passwordvault.ui.fragment.MdnVerificationFragment;
import com.renratro.pwm.android.sprint.R;

public class MdnActivity extends ScreenLockActivity implements SmsRetrieverManager.SmsListener, MdnActionListener {

    private Logger logger = LoggerFactory.getLogger(MdnActivity.class);
    /**
     * Defaults to 4 when the intent carries no key.
     */
    private int fragmentKey;
    /**
     * The last SMS code received. It is saved with the instance state and prefilled into each new
     * verification fragment.
     */
    private String tempOtp;
    private SmsBroadcastReceiver smsReceiver;

    private void navigateAfterVerify() {
        // Key 26 returns RESULT_OK to the caller, and key 23 continues to MDN setup. Any other key
        // follows the resource flags, with the main screen as the final fallback.
        if (fragmentKey == 26) {
            setResult(RESULT_OK);
            finish();
        } else if (fragmentKey == 23) {
            openMdnSetup();
        } else if (getResources().getBoolean(R.bool.AccountRegistrationRequired)) {
            openAccountRegistration();
        } else if (getResources().getBoolean(R.bool.SetupKeyPhraseRequired)) {
            openSetupKeyphrase();
        } else {
            openMainScreen();
        }
    }

    private void goBackFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // The back stack holds only screens that were added with it. When just one entry remains,
        // a fresh register screen is pushed, sliding in the forward direction.
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            showRegisterScreen(true, true);
        }
    }

    private void openSetupKeyphrase() {
        Intent intent = new Intent(MdnActivity.this, SetupAccountActivity.class);
        intent.putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 4);
        startActivity(intent);
        finish();
    }

    private void openMdnSetup() {
        Intent intent = new Intent(MdnActivity.this, SetupAccountActivity.class);
        intent.putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 12);
        intent.putExtra("com.renratro.android.password.vault.activity.extra.SetupAccountSource", "MdnSetup");
        startActivity(intent);
        finish();
    }

    private void openMainScreen() {
        Intent intent = new Intent(MdnActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void openOnBoarding() {
        // The stored onboarding position is reset to 0 before onboarding opens.
        VaultSettings.lastOnboardingScreen.set(0);
        startActivity(new Intent(MdnActivity.this, OnBoardingActivity.class));
        finish();
    }

    private void openAccountRegistration() {
        Intent intent = new Intent(MdnActivity.this, SetupAccountActivity.class);
        intent.putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 13);
        intent.putExtra("com.renratro.android.password.vault.activity.extra.SetupAccountSource", "MdnSetup");
        startActivity(intent);
        finish();
    }

    private void showRegisterScreen(boolean animate, boolean forward) {
        // Moves a verify-side key to its setup-side partner. Example: 23 becomes 22 and 25 becomes
        // 24, while any other key, such as 26, is unchanged.
        if (fragmentKey == 23 || fragmentKey == 25) {
            fragmentKey -= 1;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        MdnSetupFragment mdnSetupFragment = new MdnSetupFragment();
        mdnSetupFragment.setRequestCode(fragmentKey);


        if (animate) {
            // forward and back use mirrored slide animations for entering and for popping.
            fragmentTransaction.setCustomAnimations(forward ? android.R.anim.slide_in_left : R.anim.slide_in_right, forward ? android.R.anim.slide_out_right : R.anim.slide_out_left,
                    forward ? R.anim.slide_in_right : android.R.anim.slide_in_left, forward ? R.anim.slide_out_left : android.R.anim.slide_out_right);
        }

        // The register screen always goes on the back stack, which is what goBackFragment counts.
        fragmentTransaction.addToBackStack("showMdnSetupScreen");
        fragmentTransaction.replace(R.id.mainLayout, mdnSetupFragment);

        try {
            fragmentTransaction.commit();
        } catch (IllegalStateException e) {
            finish();
        }
    }

    private void unregisterSmsReceiver(SmsBroadcastReceiver receiver) {
        if (receiver != null) {
            try {
                // unregisterReceiver throws for a receiver that is not registered, so this is
                // logged rather than propagated.
                getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                logger.error("No available receiver.");
            }
        }
    }

    private void showVerifyScreen(boolean animate) {
        // Moves a setup-side key to its verify partner. Example: 22 becomes 23 and 24 becomes 25.
        if (fragmentKey == 24 || fragmentKey == 22) {
            fragmentKey += 1;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        MdnVerificationFragment mdnVerificationFragment = new MdnVerificationFragment();
        mdnVerificationFragment.setRequestCode(fragmentKey);
        mdnVerificationFragment.setPrefilledCode(tempOtp);

        if (animate) {
            // Only an animated, user-driven transition is added to the back stack. An initial
            // verify screen is not, so going back from it pushes the register screen instead.
            fragmentTransaction.addToBackStack("showMdnVerificationScreen");
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }

        fragmentTransaction.replace(R.id.mainLayout, mdnVerificationFragment);

        try {
            fragmentTransaction.commit();
        } catch (IllegalStateException e) {
            finish();
        }
    }


    @Override
    public void onBack() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainLayout);
        if (fragment instanceof MdnVerificationFragment) {
            goBackFragment();
        } else {
            openOnBoarding();
        }

    }

    @Override
    public void onRetrievalStarted() {
        // Clears any old code before a new retrieval begins.
        tempOtp = null;
        registerSmsReceiver(smsReceiver);
    }

    @Override
    public void onTimeout() {
        unregisterSmsReceiver(smsReceiver);
        tempOtp = null;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainLayout);
        if (fragment != null) {
            // Back on the setup screen sends the home-stack exit broadcast. Back on any other
            // fragment returns to the previous screen.
            if (fragment instanceof MdnSetupFragment) {
                AnalyticsEvent.RegisterMdnCancel.create().dispatch();
                HomeStackExit.sendExitBroadcast(this);
            } else {
                goBackFragment();
                AnalyticsEvent.VerifyMdnCancel.create().dispatch();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_layout);
        // Only a fresh start shows a first screen, because on recreation the fragment manager
        // restores the fragments and back stack.
        if (savedInstanceState == null) {
            fragmentKey = getIntent().getIntExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 4);
        } else {
            fragmentKey = savedInstanceState.getInt("com.renratro.android.password.vault.activity.extra.FragmentKey");
            tempOtp = savedInstanceState.getString("tempOtp");
        }
        // Verification is shown first only when an MDN is already stored and the key is a
        // verify-side or return key.
        // A recreated activity keeps the fragments and back stack restored by the fragment manager.
        if (savedInstanceState == null) {
            if (VaultSettings.mdn.get() != null && (fragmentKey == 26 || fragmentKey == 25 || fragmentKey == 23)) {
                showVerifyScreen(false);
            } else {
                showRegisterScreen(false, false);
            }
        }

        // The receiver is created once here and is registered only when an SMS retrieval starts.
        smsReceiver = new SmsBroadcastReceiver();
        SmsRetrieverManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Safe to call even when the receiver was never registered, because unregisterSmsReceiver
        // catches the failure.
        unregisterSmsReceiver(smsReceiver);
        SmsRetrieverManager.getInstance().removeListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("com.renratro.android.password.vault.activity.extra.FragmentKey", fragmentKey);
        outState.putString("tempOtp", tempOtp);
    }
    @Override
    public void onNext() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainLayout);
        if (fragment instanceof MdnVerificationFragment) {
            navigateAfterVerify();
        } else if (fragment instanceof MdnSetupFragment) {
            showVerifyScreen(true);
        }
    }

    @Override
    public void onMessage(String message) {
        // The code is stored before the UI update so that a verification fragment created later is
        // still prefilled.
        tempOtp = message;
        runOnUiThread(() -> {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainLayout);
            if (fragment instanceof MdnVerificationFragment) {
                ((MdnVerificationFragment) fragment).fillCode(message);
            }
        });
        // The receiver is released after the first message, so later SMS broadcasts are not
        // handled.
        unregisterSmsReceiver(smsReceiver);
    }

    private void registerSmsReceiver(SmsBroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
        // Registered on the application context, the same context that unregisterSmsReceiver uses.
        getApplicationContext().registerReceiver(receiver, intentFilter);
    }
}
