/*
 * Shows a screen with a single got-it button and, as it opens, passes the launching intent's
 * extras to LoginPageService. The service stores and uploads the entry whether or not the button
 * is pressed.
 */
package com.renratro.passwordvault.loginpage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renratro.passwordvault.accessibility.AccessibilityController;
import com.renratro.passwordvault.ui.activity.BaseAppCompatActivity;
import com.renratro.pwm.android.sprint.R;

public class NotALoginPageActivity extends BaseAppCompatActivity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_not_a_login);
        Button gotIt = findViewById(R.id.button_got_it);
        gotIt.setOnClickListener(this);

        AccessibilityController.getInstance(this).handleEvent(null, 1);

        // Hand the extras to the service, which saves and uploads the entry.
        Intent i = new Intent(this, LoginPageService.class);
        // The forwarded extras are the Url, PackageName and ActivityName values that
        // LoginPageService.pageFromIntent reads to build the entry.
        i.putExtras(getIntent().getExtras());
        LoginPageService.enqueue(this, i);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.button_got_it)
        {
            // Closing the screen does not affect the work already queued in onCreate.
            NotALoginPageActivity.this.finish();
        }
    }
}
