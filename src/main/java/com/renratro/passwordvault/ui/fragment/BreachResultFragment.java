/*
 * Shows the outcome of the breach check for one app: a failure or success title, text and icon
 * chosen by the stolen flag, each with its own analytics event. The footer opens the learn-more
 * screen, try-again turns on the skip-button setting and calls the result listener, and next
 * advances through nextListener. setAppName and setStolen must be called before the first
 * onCreate, which copies both values into settings; after recreation they come back from the saved
 * bundle instead.
 */
package com.renratro.passwordvault.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.ui.CustomTypefaceSpan;
import com.renratro.passwordvault.ui.activity.BreachUpSellLearnMoreActivity;
import com.renratro.pwm.android.sprint.R;

public class BreachResultFragment extends BaseStepFragment {

    /**
     * Optional; when it is null, try-again only dispatches analytics and writes the setting.
     */
    private ResultListener resultListener;
    private String appName;
    private boolean stolen;

    public interface ResultListener {
        void onTryAgain();
    }

    @SuppressLint ("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_breach_service_add_result_newonboarding, null);
        TextView footer = rootView.findViewById(R.id.footer);
        TextView info = rootView.findViewById(R.id.description);
        TextView title = rootView.findViewById(R.id.title);
        ImageView image = rootView.findViewById(R.id.image);

        if (stolen) {
            AnalyticsEvent.PasswordStolenOnboarding.create()
                    .withAppName(appName)
                    .dispatch();

            info.setText(getString(R.string.csid_fail_info, appName));
            title.setText(getString(R.string.csid_fail));
            footer.setText(getString(R.string.csid_fail_footer));
            image.setImageResource(R.drawable.ic_error);
            // Learn more flags the compromised case only when the password was stolen.
            footer.setOnClickListener(v -> openLearnMore(true));
        } else {
            AnalyticsEvent.PasswordSafeOnboarding.create()
                    .withAppName(appName)
                    .dispatch();

            info.setText(getString(R.string.csid_success_info, appName));
            title.setText(getString(R.string.csid_success));
            footer.setText(getString(R.string.csid_success_footer));
            image.setImageResource(R.drawable.ic_check_v2);
            footer.setOnClickListener(v -> openLearnMore(false));
        }

        // Try-again sets the setting that shows the skip buttons on the earlier breach-check
        // screens before handing control to the listener.
        rootView.findViewById(R.id.try_button).setOnClickListener(v -> {
            AnalyticsEvent.OnboardingBreachCheckTryAgain.create().dispatch();
            VaultSettings.showBreachServicesSkipButton.set(Boolean.TRUE);
            if (resultListener != null) {
                resultListener.onTryAgain();
            }
        });

        rootView.findViewById(R.id.next_button).setOnClickListener(v -> {
            AnalyticsEvent.OnboardingBreachCheckDone.create().dispatch();
            nextListener.onEvent(stepNumber);
        });

        // Restyles the whole footer, from 0 to its length, with the bold header font plus an
        // underline; the footer text must already be set, so this runs after the branch above.
        Typeface tf = Typeface.create(ResourcesCompat.getFont(rootView.getContext(), R.font.font_header_bold), Typeface.NORMAL);
        CharSequence content = footer.getText();
        SpannableString spannable = new SpannableString(content);
        spannable.setSpan(new CustomTypefaceSpan("font_button", tf) {
            @Override
            public void updateDrawState(TextPaint tp) {
                super.updateDrawState(tp);
                tp.setUnderlineText(true);
            }

        }, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        footer.setText(spannable);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved bundle means recreation, so the fields and step number are restored; a fresh
        // start instead writes the values set before onCreate into settings.
        if (savedInstanceState != null) {
            appName = savedInstanceState.getString("name");
            stolen = savedInstanceState.getBoolean("isStolen");
            stepNumber = getStepId();
        } else {
            VaultSettings.breachServiceResultsWebsite.set(appName);
            VaultSettings.breachServiceResultsCompromised.set(stolen);
        }
        VaultSettings.lastOnboardingScreen.set(34);
        // The reset runs after the results are written, on both paths.
        VaultSettings.resetBreachServiceState();
    }

    public void setStolen(boolean stolen) {
        this.stolen = stolen;
    }

    void openLearnMore(boolean isCompromised) {
        AnalyticsEvent.OnboardingBreachCheckLearnMore.create().dispatch();
        Intent intent = new Intent(getContext(), BreachUpSellLearnMoreActivity.class);
        if (isCompromised) {
            intent.putExtra(BreachUpSellLearnMoreActivity.EXTRA_COMPROMISED, true);
        }
        startActivity(intent);
    }

    @Override
    public int getStepId() {
        return 4;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle args) {
        super.onSaveInstanceState(args);
        // These keys match the ones read back in onCreate.
        args.putString("name", appName);
        args.putBoolean("isStolen", stolen);
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }
}
