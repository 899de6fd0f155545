/*
 * Runs an accessibility tutorial. A GIF from the app assets plays in a WebView while the settings
 * button stays disabled, and a runnable is posted on that button to run after a delay. Tapping the
 * button opens the system accessibility settings and finishes with RESULT_OK. The close button and
 * back press finish without setting a result. Showing, going on and cancelling each send an
 * analytics event.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.screenlocker.ScreenLockActivity;
import com.renratro.pwm.android.sprint.R;

public class AccessibilityActivity extends ScreenLockActivity implements View.OnClickListener {
    View animatedView;
    WebView webView;
    Button goToSettingsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isRedirected()) {
            return;
        }
        setContentView(R.layout.activity_accessibility);
        ImageButton closeButton = (ImageButton)findViewById(R.id.button_close);
        closeButton.setOnClickListener(this);

        goToSettingsButton = (Button)findViewById(R.id.button_go_to_settings);
        goToSettingsButton.setOnClickListener(this);
        goToSettingsButton.setEnabled(false);
        goToSettingsButton.setText(getString(R.string.watch_tutorial_above));
        // The button starts disabled with placeholder text. AccessibilityGoToSettingsRunnable is
        // posted through the button's own handler to run 20000 ms (20 s) later.
        goToSettingsButton.postDelayed(new AccessibilityGoToSettingsRunnable(this), 20000);

        webView = (WebView) findViewById(R.id.webview_animated_gif);
        WebSettings webSettings = webView.getSettings();
        // Wide viewport and overview mode, together with the minimal initial scale below, make the
        // WebView fit the GIF into its bounds, and scrolling is turned off.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        webView.setScrollContainer(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setInitialScale(1);
        webView.loadUrl("file:///android_asset/animations/V2_720x960_v1.1.gif");

        animatedView = findViewById(R.id.view_animated);
        webView.setWebViewClient(new AccessibilityWebViewClient(this));


        AnalyticsEvent.AccessibilityTutorView.create()
                .dispatch();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (webView != null) {
            webView.onPause();
        }

        // On pause, animatedView is made fully transparent, and nothing in onResume restores it.
        if (animatedView != null) {
            animatedView.setAlpha(0.0f);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (webView != null) {
            webView.onResume();
            // Reloading restarts the GIF each time the screen comes back.
            webView.reload();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsEvent.AccessibilityTutorCancel.create()
                .dispatch();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.button_go_to_settings) {
            openAccessibilitySettings();
            AnalyticsEvent.AccessibilityTutorNext.create()
                    .dispatch();
        } else if (id == R.id.button_close) {
            finish();
        }
    }



    private void openAccessibilitySettings() {
        Intent accessibilitySettingsIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        startActivity(accessibilitySettingsIntent);
        // RESULT_OK is set before finish() so the caller learns the user went on to settings. The
        // close button and back press leave the default cancelled result.
        setResult(RESULT_OK);
        finish();
    }
}
