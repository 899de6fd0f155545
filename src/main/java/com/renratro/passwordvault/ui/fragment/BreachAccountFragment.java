/*
 * Shows the onboarding breach-check step, using an integer scan result from the fragment arguments
 * both to reveal a compromised-email notice and to label analytics. Next dispatches a click event
 * with that result and advances through the inherited nextListener. Skip logs a skip event before
 * the base class navigates back. The learn-more link logs its own event and opens
 * BreachUpSellLearnMoreActivity. The toolbar shows a title but keeps its back button hidden.
 */
package com.renratro.passwordvault.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.ui.activity.BreachUpSellLearnMoreActivity;
import com.renratro.pwm.android.sprint.R;

public class BreachAccountFragment extends BaseStepFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_breach_account, null);
        v.findViewById(R.id.next_button).setOnClickListener(mBtnNextClickListener);

        // Reads the scan result under the extra key the caller must use; a missing key reads as 0,
        // the same as a safe scan, and only 1 shows the compromised notice.
        int breachResult = getArguments().getInt("com.renratro.android.password.vault.activity.extra.EmailBreachScanResult");
        if(breachResult == 1) {
            v.findViewById(R.id.email_compromised).setVisibility(View.VISIBLE);
        }

        ((TextView) v.findViewById(R.id.header)).setText(R.string.provision_breach_account_header);
        ((TextView) v.findViewById(R.id.description)).setText(R.string.provision_breach_account_info);

        TextView learnMore = (TextView) v.findViewById(R.id.learn_more);
        learnMore.setText(R.string.learn_more);
        learnMore.setOnClickListener(v1 -> {
            openLearnMore();
        });

        ((ImageView) v.findViewById(R.id.image)).setImageResource(R.drawable.provision_data_breach);

        Button btnNext = v.findViewById(R.id.next_button);

        btnNext.setOnClickListener(view -> {
            // Maps the code to an analytics label: 0 gives "safe", 1 gives "compromised", and any
            // other value, for example 2 or -1, gives "error".
            String breachHackedAccounts = breachResult == 0 ? "safe" : breachResult == 1 ? "compromised" : "error";
            AnalyticsEvent.OnboardingBreachCheckClick.create().withEmailBreachScanResult(breachHackedAccounts).dispatch();
            // Advances only after the analytics event is dispatched, handing the inherited
            // stepNumber to the inherited nextListener.
            nextListener.onEvent(stepNumber);
        });

        Button btnSkip = (Button) v.findViewById(R.id.button_skip);
        btnSkip.setAllCaps(false);
        // Skip goes through navigateBack, so the skip analytics event is always dispatched before
        // the base class navigates.
        btnSkip.setOnClickListener(view -> navigateBack());
        setupToolbar(v);
        return v;
    }

    private void setupToolbar(View v) {
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        ImageButton backButton = toolbar.findViewById(R.id.toolbar_back_button);
        // INVISIBLE rather than GONE keeps the button's space in the toolbar, so the title keeps
        // the position the layout gives it.
        backButton.setVisibility(View.INVISIBLE);

        TextView title = v.findViewById(R.id.toolbar_title);
        title.setText(R.string.security_check);
    }

    /**
     * Click listener for Next button.
     */
    private Button.OnClickListener mBtnNextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            nextListener.onEvent(1);
        }
    };

    @Override
    public void navigateBack() {
        // Any caller of navigateBack logs a skip here, not only the skip button, and the event
        // goes out before the base class acts.
        AnalyticsEvent.OnboardingBreachCheckSkip.create().dispatch();
        super.navigateBack();
    }

    @Override
    public int getStepId() {
        // Reports 1 as this step's identifier.
        return 1;
    }

    /**
     * Dispatches the learn-more event first, then starts BreachUpSellLearnMoreActivity from the
     * fragment's context.
     */
    void openLearnMore() {
        AnalyticsEvent.OnboardingBreachCheckLearnMore.create().dispatch();

        Intent i = new Intent(getContext(), BreachUpSellLearnMoreActivity.class);
        startActivity(i);
    }

}
