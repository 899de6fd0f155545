/*
 * Offers two ways forward for smart login. Continue opens the accessibility screen for request
 * code 5; once it returns, this screen sets RESULT_OK and finishes, which the smart login screens
 * turn into a move to the main screen. Download opens a store listing and finishes if an app
 * handled it. In onDestroy the continueClicked and downloadClicked flags choose one analytics
 * event, with cancel when neither button was pressed.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.screenlocker.ScreenLockActivity;
import com.renratro.pwm.android.sprint.R;

public class SmartLoginUpsaleActivity extends ScreenLockActivity implements View.OnClickListener {

    private Button continueButton;
    private Button downloadBrowserButton;
    private boolean continueClicked;
    private boolean downloadClicked;

    protected void startAccessibilityScreen() {
        Intent accessibilityIntent = new Intent(this, AccessibilityActivity.class);
        startActivityForResult(accessibilityIntent, 5);
    }

    public void openMarketListing(String id) {
        Uri uri = Uri.parse("market://details?id=" + id);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return;
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5) {
            // Any result under request code 5 ends this screen with RESULT_OK, whatever the
            // accessibility screen returned.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_continue) {
            startAccessibilityScreen();
            continueClicked = true;

        } else if (id == R.id.download_browser) {
            openMarketListing("com.android.chrome");
            // finish() only schedules destruction, so this flag, set after the call, is still seen
            // by onDestroy.
            downloadClicked = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isRedirected()) {
            return;
        }

        setContentView(R.layout.activity_smart_login_upsale_screen);
        continueButton = (Button) findViewById(R.id.button_continue);
        continueButton.setOnClickListener(this);
        downloadBrowserButton = (Button) findViewById(R.id.download_browser);
        downloadBrowserButton.setOnClickListener(this);
        AnalyticsEvent.AccessibilityChromeView.create().dispatch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // continueClicked is checked first, so it wins if both buttons were used.
        if (continueClicked) {
            AnalyticsEvent.AccessibilityChromeNext.create().dispatch();
        } else if (downloadClicked) {
            AnalyticsEvent.AccessibilityChromeDownload.create().dispatch();
        } else {
            AnalyticsEvent.AccessibilityChromeCancel.create().dispatch();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
