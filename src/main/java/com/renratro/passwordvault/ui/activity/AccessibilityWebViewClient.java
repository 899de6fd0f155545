/*
 * WebView client for the accessibility screen. Once a page finishes loading, it paints the WebView
 * white, switches it to software rendering, and fades animatedView in after a 200 ms delay. The
 * fade starts only while the view is fully transparent, so a later page load doesn't restart it.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renratro.pwm.android.sprint.R;

class AccessibilityWebViewClient extends WebViewClient {

    final AccessibilityActivity activity;

    AccessibilityWebViewClient(AccessibilityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.webView.setBackgroundColor(activity.getResources().getColor(R.color.white));
        activity.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if (activity.animatedView.getAlpha() == 0f) {
            activity.animatedView.animate()
                    .alpha(1f)
                    .setStartDelay(200);
        }
    }
}
