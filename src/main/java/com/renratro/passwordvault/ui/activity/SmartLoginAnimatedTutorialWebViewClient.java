/*
 * When the tutorial page finishes loading, sets the web view's background to whiteSmoke, switches
 * the view to software rendering, and fades the animated view in.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renratro.pwm.android.sprint.R;

class SmartLoginAnimatedTutorialWebViewClient extends WebViewClient {

    final SmartLoginAnimatedTutorial activity;

    SmartLoginAnimatedTutorialWebViewClient(SmartLoginAnimatedTutorial activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.webView.setBackgroundColor(
                activity.getResources().getColor(R.color.whiteSmoke));
        activity.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The fade starts only when the view is fully transparent, going from 0 to 1 after a 200
        // ms delay. Once it has begun, a later page-finished event does not restart it.
        if (activity.animatedView.getAlpha() == 0.0F) {
            activity.animatedView.animate().alpha(1.0F).setStartDelay(200L);
        }
    }

}
