package com.renratro.passwordvault.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.renratro.pwm.android.sprint.R;

/**
 * The welcome screen of a new user: the value of the app, then sign in or sign up. When started
 * from the splash screen the splash header moves into place first and the buttons fade in.
 */
public class OnBoardingActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private static final long ANIMATION_DURATION = 800;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isRedirected()) {
            return;
        }
        setContentView(R.layout.activity_onboarding);

        TextView breach = findViewById(R.id.newonboarding_valueprop_breach);
        SpannableString text = new SpannableString(breach.getText());
        text.setSpan(new OnBoardingLinkSpan(this), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        breach.setText(text);
        breach.setMovementMethod(LinkMovementMethod.getInstance());

        View login = findViewById(R.id.newonboarding_login);
        View signup = findViewById(R.id.newonboarding_signup);
        View overlay = findViewById(R.id.onboarding_overlay);
        if (getIntent().getBooleanExtra("com.renratro.android.password.vault.activity.extra.AnimateOnboardingScreen", false)) {
            // The real views stay hidden until the overlay has moved onto them.
            int[] hidden = {R.id.newonboarding_valueprop_app_icon, R.id.newonboarding_valueprop_header,
                    R.id.newonboarding_valueprop_header2, R.id.newonboarding_valueprop_breach,
                    R.id.newonboarding_valueprop_alerts, R.id.newonboarding_valueprop_security,
                    R.id.newonboarding_login, R.id.newonboarding_signup};
            for (int id : hidden) {
                findViewById(id).setVisibility(View.INVISIBLE);
            }
            overlay.getViewTreeObserver().addOnGlobalLayoutListener(new OnBoardingLayoutListener(this, overlay, ANIMATION_DURATION));

            Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            fadeIn.setStartOffset(ANIMATION_DURATION);
            fadeIn.setAnimationListener(new OnBoardingAnimationListener(this, login, signup));
            signup.startAnimation(fadeIn);
        } else {
            overlay.setVisibility(View.GONE);
            login.setOnClickListener(this);
            signup.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Sign-in (19): email, emailed code, then keyphrase verification. Sign-up (4): email, then
        // a new keyphrase.
        Intent intent = new Intent(this, SetupAccountActivity.class);
        intent.putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", v.getId() == R.id.newonboarding_login ? 19 : 4);
        intent.putExtra("com.renratro.android.password.vault.activity.extra.SetupAccountSource", "OnBoarding");
        startActivity(intent);
    }

    /**
     * The breach line opens the email breach check.
     */
    void onLinkClicked() {
        Intent intent = new Intent(this, OnboardingEmailCheckActivity.class);
        intent.putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 30);
        startActivity(intent);
    }
}
