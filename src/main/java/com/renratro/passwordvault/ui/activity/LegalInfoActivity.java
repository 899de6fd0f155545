/*
 * Legal screen with a close button and two links, the EULA and the privacy policy. A tap reads the
 * link's URL from AppConfiguration2 under "EULAUrl" or "PrivacyPolicyUrl", dispatches the matching
 * analytics event and opens the URL with ACTION_VIEW.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.screenlocker.ScreenLockActivity;
import com.renratro.pwm.android.sprint.R;

public class LegalInfoActivity extends ScreenLockActivity implements View.OnClickListener {
    private void initToolbar() {
        final TextView title = (TextView) findViewById(R.id.toolbar_title);
        if (title != null)
            title.setText(R.string.legal);
        final ImageButton back = (ImageButton) findViewById(R.id.toolbar_back_button);
        if (back != null) {
            back.setImageResource(R.drawable.close_button_selector);
            back.setOnClickListener(new LegalCloseListener(this));
        }
    }

    private void initLinks() {
        final TextView eula = (TextView) findViewById(R.id.button_eula);
        final TextView privacyPolicy = (TextView) findViewById(R.id.button_privacy_policy);
        eula.setOnClickListener(this);
        privacyPolicy.setOnClickListener(this);
    }

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task rather than on top of this
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_privacy_policy:
                AnalyticsEvent.SettingsPrivacyPolicyClick.create().dispatch();
                // The lookup falls back to null when the configuration key is absent.
                openUrl(AppConfiguration2.getInstance().getValue("PrivacyPolicyUrl", String.class, null));
                break;
            case R.id.button_eula:
                openUrl(AppConfiguration2.getInstance().getValue("EULAUrl", String.class, null));
                AnalyticsEvent.SettingsEULAClick.create().dispatch();
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirected, the layout and listeners are not set up.
        if (isRedirected())
            return;

        setContentView(R.layout.activity_legal_info);
        initToolbar();
        initLinks();
    }
}
