/*
 * Introduces smart login with an asset animation played in a WebView and two buttons. Skip goes
 * straight to the main screen. Setup opens the accessibility screen when the checked browser
 * package is installed, and the upsale screen otherwise. Either child returning with request code
 * 5 sends the user on to the main screen. The skipped and setupClicked flags make onDestroy
 * dispatch one analytics event: skip, next, or cancel when neither button was pressed.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.screenlocker.ScreenLockActivity;
import com.renratro.passwordvault.util.AppUtils;
import com.renratro.pwm.android.sprint.R;

public class SmartLogin extends ScreenLockActivity implements View.OnClickListener {

    WebView webView;
    View animatedView;
    private Button skipButton;
    private Button setupButton;
    private boolean skipped;
    private boolean setupClicked;

    /**
     * A wide viewport, overview mode and a minimal initial scale let the WebView shrink the
     * animation to its own width, and scrolling is turned off.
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

        webView.setWebViewClient(new SmartLoginWebViewClient(this));
    }

    /**
     * CLEAR_TASK drops this screen and everything beneath it from the task.
     */
    protected void openMainScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    protected void startAccessibilityScreen() {
        Intent accessibilityIntent = new Intent(this, AccessibilityActivity.class);
        startActivityForResult(accessibilityIntent, 5);
    }

    protected void startUpsaleScreen() {
        Intent intent = new Intent(this, SmartLoginUpsaleActivity.class);
        startActivityForResult(intent, 5);
    }

    /**
     * Any result under request code 5 opens the main screen, whatever the result code, so
     * cancelling the child also moves on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5) {
            openMainScreen();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_skip) {
            skipped = true;
            openMainScreen();

        } else if (id == R.id.button_setup_smart_login) {
            setupClicked = true;
            if (AppUtils.isPackageInstalled("com.android.chrome", getApplicationContext())) {
                startAccessibilityScreen();
            } else {
                startUpsaleScreen();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isRedirected()) {
            return;
        }
        setContentView(R.layout.activity_smart_login);

        initWebView();

        skipButton = (Button) findViewById(R.id.button_skip);
        skipButton.setOnClickListener(this);

        setupButton = (Button) findViewById(R.id.button_setup_smart_login);
        setupButton.setOnClickListener(this);

        AnalyticsEvent.AccessibilityIntroView.create().dispatch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // skipped is checked first, so a skip is reported even if setup was tapped earlier.
        if (skipped) {
            AnalyticsEvent.AccessibilityIntroSkip.create().dispatch();
        } else if (setupClicked) {
            AnalyticsEvent.AccessibilityIntroNext.create().dispatch();
        } else {
            AnalyticsEvent.AccessibilityIntroCancel.create().dispatch();
        }
    }

    /**
     * The null checks cover the early return in onCreate, which leaves both views unset. The
     * animated view is hidden at pause; onResume reloads the page, so the animation starts over.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (webView != null) {
            webView.onPause();
        }

        if (animatedView != null) {
            animatedView.setAlpha(0f);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.reload();
        }
    }
}
