/*
 * Logs an analytics event and opens the password-reset screen, passing the email typed in the
 * owner's username field and setting the ScreenLockSupport extra to false.
 */
package com.renratro.passwordvault.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.renratro.passwordvault.accountrecovery.PasswordResetActivity;
import com.renratro.passwordvault.analytics.AnalyticsEvent;

class ForgotPasswordClickListener implements View.OnClickListener
{
    final PasswordSetupFragment owner;

    ForgotPasswordClickListener(PasswordSetupFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        AnalyticsEvent.ForgotPasswordClick.create().dispatch();

        Intent forgotPasswordIntent = new Intent(owner.context, PasswordResetActivity.class);

        forgotPasswordIntent.putExtra("com.renratro.android.password.vault.activity.extra.ScreenLockSupport", false);
        // The field's text is sent as it stands, including when empty; nothing validates it here.
        forgotPasswordIntent.putExtra("com.renratro.android.password.vault.activity.extra.Email", owner.usernameField.getText().toString());
        owner.startActivity(forgotPasswordIntent);
    }
}
