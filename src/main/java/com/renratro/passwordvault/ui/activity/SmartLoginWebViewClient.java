/*
 * When the SmartLogin page finishes loading, gives the web view a colorPrimary background,
 * switches it to software rendering, and fades the animated view in.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renratro.pwm.android.sprint.R;

class SmartLoginWebViewClient extends WebViewClient {

    final SmartLogin activity;

    SmartLoginWebViewClient(SmartLogin activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.webView.setBackgroundColor(
                activity.getResources().getColor(R.color.colorPrimary));
        activity.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Fades from alpha 0 to 1 after 200 ms, and only when the view is still fully transparent,
        // so a later load does not restart it.
        if (activity.animatedView.getAlpha() == 0.0F) {
            activity.animatedView.animate().alpha(1.0F).setStartDelay(200L);
        }
    }

}
