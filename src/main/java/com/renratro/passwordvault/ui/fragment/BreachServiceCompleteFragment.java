/*
 * Final screen of the breach-check onboarding: it records its screen value, advances through
 * nextListener when next is tapped, and finishes the hosting activity on back instead of returning
 * to an earlier step.
 */
package com.renratro.passwordvault.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.pwm.android.sprint.R;

public class BreachServiceCompleteFragment extends BaseStepFragment {

    public BreachServiceCompleteFragment() {
    }


    @SuppressLint ("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater,
                  @Nullable ViewGroup container,
                  @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_breach_service_complete_newonboarding, null);
        rootView.findViewById(R.id.next_button).setOnClickListener(v -> nextListener.onEvent(stepNumber));
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Written in onCreate, unlike the screens for steps 2 and 3, which write theirs in
        // onStart.
        VaultSettings.lastOnboardingScreen.set(35);
    }

    /**
     * Finishes only when an activity is attached and not already finishing.
     */
    @Override
    public void navigateBack() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public int getStepId() {
        return 5;
    }
}
