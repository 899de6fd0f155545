/*
 * Plays the same asset animation as a tutorial. "Show me how" dispatches an analytics event, then
 * opens the accessibility screen if the checked browser package is installed or the upsale screen
 * if not; a request code 5 result from either leads to the main screen. Close only finishes.
 * onDestroy reports a cancel whenever "show me how" was never tapped, including when the screen
 * was closed.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.screenlocker.ScreenLockActivity;
import com.renratro.passwordvault.util.AppUtils;
import com.renratro.pwm.android.sprint.R;

public class SmartLoginAnimatedTutorial extends ScreenLockActivity implements View.OnClickListener {

    WebView webView;
    View animatedView;
    private Button showMeHowButton;
    private ImageButton closeButton;
    private boolean showMeHowClicked;

    /**
     * A wide viewport, overview mode and a minimal initial scale fit the animation to the WebView
     * width without scrolling.
     */
    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview_animated_gif);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        webView.setScrollContainer(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setInitialScale(1);
        webView.loadUrl("file:///android_asset/animations/FB_720x526_3.gif");

        animatedView = findViewById(R.id.view_animated);

        webView.setWebViewClient(new SmartLoginAnimatedTutorialWebViewClient(this));
    }

    protected void startAccessibilityScreen() {
        Intent accessibilityIntent = new Intent(this, AccessibilityActivity.class);
        startActivityForResult(accessibilityIntent, 5);
    }

    /**
     * CLEAR_TASK removes this tutorial and the screens beneath it from the task.
     */
    protected void openMainScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    protected void startUpsaleScreen() {
        Intent intent = new Intent(this, SmartLoginUpsaleActivity.class);
        startActivityForResult(intent, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request code 5, including a cancel, continues to the main screen.
        if (requestCode == 5) {
            openMainScreen();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_show_me_how) {
            AnalyticsEvent.AccessibilityAnimationNext.create().dispatch();
            showMeHowClicked = true;
            if (AppUtils.isPackageInstalled("com.android.chrome", getApplicationContext())) {
                startAccessibilityScreen();
            } else {
                startUpsaleScreen();
            }
        } else if (id == R.id.button_close) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isRedirected()) {
            return;
        }

        setContentView(R.layout.activity_accesibility_animated_tutorial);

        showMeHowButton = (Button) findViewById(R.id.button_show_me_how);
        showMeHowButton.setOnClickListener(this);

        closeButton = (ImageButton) findViewById(R.id.button_close);
        closeButton.setOnClickListener(this);

        initWebView();
        AnalyticsEvent.AccessibilityAnimationView.create().dispatch();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!showMeHowClicked) {
            AnalyticsEvent.AccessibilityAnimationCancel.create().dispatch();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
            // animatedView is assigned in the same initWebView call as webView, so the webView
            // check also covers it.
            animatedView.setAlpha(0f);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            // Reloading restarts the animation from its first frame each time the screen returns.
            webView.reload();
        }
    }
}
