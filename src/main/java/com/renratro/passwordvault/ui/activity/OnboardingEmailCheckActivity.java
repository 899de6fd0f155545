/*
 * Runs the onboarding email breach check in one empty container layout by swapping fragments
 * instead of starting activities. onCreate picks the first fragment from the intent's FragmentKey
 * extra. A value of 31 rebuilds the result screen from the address and verdict kept in
 * VaultSettings, and any other value starts with the check form. A finished check comes back
 * through onEmailChecked and pushes the result over the form. From the result the user either
 * moves on to SetupAccountActivity, which ends this activity, or returns to a check form.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.ui.fragment.EmailCheckFragment;
import com.renratro.passwordvault.ui.fragment.EmailCheckResultFragment;
import com.renratro.pwm.android.sprint.R;

/**
 * Hosts the onboarding email breach check: the check (FragmentKey 30), then its result (31), from
 * which the user goes on to account setup or checks another address.
 */
public class OnboardingEmailCheckActivity extends BaseAppCompatActivity
        implements EmailCheckFragment.EmailCheckCallback, EmailCheckResultFragment.EmailCheckResultListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class has sent the user elsewhere, nothing else here runs.
        if (isRedirected()) {
            return;
        }
        setContentView(R.layout.activity_empty_layout);
        // On recreation the fragment manager restores the shown fragment itself, so adding one
        // here would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        if (getIntent().getIntExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 30) == 31) {
            // Opened straight onto the result, there is no form beneath it, so no back stack entry
            // is made.
            showResult(VaultSettings.emailCheckAddress.get(), VaultSettings.emailCheckCompromised.get(), false);
        } else {
            show(new EmailCheckFragment(), false);
        }
    }

    @Override
    public void onEmailChecked(String emailAddress, boolean isCompromised) {
        // Pushed onto the back stack so that back, or "try another", returns to the form
        // underneath.
        showResult(emailAddress, isCompromised, true);
    }

    @Override
    public void onVerifyAccount() {
        Intent intent = new Intent(this, SetupAccountActivity.class);
        intent.putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 4);
        intent.putExtra("com.renratro.android.password.vault.activity.extra.SetupAccountSource", "EmailCheck");
        startActivity(intent);
        // Finishing here means back from account setup does not land on the result again.
        finish();
    }

    @Override
    public void onTryAnotherEmail() {
        VaultSettings.fromEmailCheckResults.set(true);
        // Pops to the form when the result was pushed over it. When the result was the first
        // fragment (FragmentKey 31), there is nothing to pop, so a new form replaces it.
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            show(new EmailCheckFragment(), false);
        }
    }

    private void showResult(String email, boolean compromised, boolean addToBackStack) {
        EmailCheckResultFragment fragment = new EmailCheckResultFragment();
        fragment.setResult(email, compromised);
        show(fragment, addToBackStack);
    }

    private void show(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (addToBackStack) {
            // Animations are set only for pushed transitions, in the order enter, exit, pop enter,
            // pop exit.
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        transaction.replace(R.id.mainLayout, fragment);
        transaction.commit();
    }
}
