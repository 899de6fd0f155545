/*
 * Upsell screen that sends a view event when created. The exit button just finishes it. The retry
 * button sends a click event and opens SetupAccountActivity at fragment 13, passing along this
 * screen's intent action and SetupAccountSource extra. That setup screen is started for a result
 * under request code 13.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;

import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.pwm.android.sprint.R;

public class UpsellActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_upsell_layout);

        ImageButton exitButton = (ImageButton)findViewById(R.id.button_exit);
        exitButton.setOnClickListener((v) -> finish());

        final String action = getIntent().getAction();
        final String source = getIntent().getStringExtra("com.renratro.android.password.vault.activity.extra.SetupAccountSource");

        Button reTryButton = (Button) findViewById(R.id.button_re_send);
        reTryButton.setOnClickListener((v) -> {
            startSetupAccount(action, source);
            AnalyticsEvent.SetupAccountUpsellScreenClick.create().dispatch();
        });

        AnalyticsEvent.SetupAccountUpsellScreenView.create().dispatch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When that setup screen returns, its result code is passed unchanged to whoever started
        // this screen and the upsell closes too, so the caller sees the setup outcome directly.
        // The returned data intent is not passed on.
        if (requestCode == 13) {
            setResult(resultCode);
            finish();
        }
    }

    private void startSetupAccount(String action, String source) {
        Intent intent = new Intent(this, SetupAccountActivity.class);
        intent.putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 13);
        intent.putExtra("com.renratro.android.password.vault.activity.extra.SetupAccountSource", source);
        intent.setAction(action);

        startActivityForResult(intent, 13);
    }
}
