/*
 * Feedback screen with a close button, an email button and a header that counts taps. The email
 * button builds a mailto URI whose subject and body carry app and device details. Header taps go
 * to FeedbackTapListener, which keeps its count in the tapCount and lastTapTime fields of this
 * activity.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renratro.passwordvault.screenlocker.ScreenLockActivity;
import com.renratro.passwordvault.util.AccessibilityUtils;
import com.renratro.passwordvault.util.AppUtils;
import com.renratro.pwm.android.sprint.R;

public class FeedbackActivity extends ScreenLockActivity {
    /**
     * Shared with FeedbackTapListener: the number of taps in the current run and the time of the
     * last tap in milliseconds from System.currentTimeMillis.
     */
    int tapCount;
    long lastTapTime;

    private void initToolbar() {
        final TextView title = (TextView) findViewById(R.id.toolbar_title);
        if (title != null)
            title.setText(R.string.feedback);
        final ImageButton back = (ImageButton) findViewById(R.id.toolbar_back_button);
        if (back != null) {
            back.setImageResource(R.drawable.close_button_selector);
            back.setOnClickListener(new FeedbackCloseListener(this));
        }
    }

    private void initButtons() {
        Button email = (Button) findViewById(R.id.button_email_us);
        email.setOnClickListener(new FeedbackActionListener(this));
        TextView title = (TextView) findViewById(R.id.feedback_header);
        title.setOnClickListener(new FeedbackTapListener(this));
    }

    protected void sendFeedbackEmail() {
        String version = AppUtils.getVersionName(getApplicationContext());
        String[] to = {getString(R.string.FeedbackEmail)};
        // The body gets the manufacturer in upper case, the model, the OS release, the app version
        // and "Enabled" or "Disabled" for the accessibility service; appendQueryParameter encodes
        // each value for the URI.
        Uri uri = Uri.parse("mailto:" + to[0]).buildUpon()
                .appendQueryParameter("subject", getString(R.string.feedback_header, getString(R.string.app_name), version))
                .appendQueryParameter("body",
                        getString(R.string.feedback_body, Build.MANUFACTURER.toUpperCase(), Build.MODEL, Build.VERSION.RELEASE, version,
                                AccessibilityUtils.isAccessibilityServiceEnabled() ? "Enabled" : "Disabled")
                ).build();
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // The recipient goes both in the mailto URI and in EXTRA_EMAIL.
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        // ACTION_SENDTO with no app to handle it throws ActivityNotFoundException; catching it
        // shows a toast instead of crashing.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "No email client found.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirected, no layout or listeners are set up.
        if (isRedirected())
            return;
        setContentView(R.layout.activity_feedback);
        initToolbar();
        initButtons();
    }

}
