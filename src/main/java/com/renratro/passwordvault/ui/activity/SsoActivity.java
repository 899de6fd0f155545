/*
 * Screen reached from the splash when an SSO account email was found. It shows that email and an
 * EULA and privacy-policy disclaimer, and its button runs SsoLoginTask. The task requests a key
 * phrase for the email through ProvisioningManager on a background thread. Back on the main thread
 * it either opens MainActivity or SetupAccountActivity, or resets the account session and shows
 * the error so the user can try again.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renratro.android.lib.common.configuration.ConfigurationManager;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.provisioning.ProvisioningRequest;
import com.renratro.passwordvault.provisioning.ProvisioningTask;
import com.renratro.passwordvault.provisioning.ProvisioningManager;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.passwordvault.util.AccessibilityUtils;
import com.renratro.passwordvault.util.text.ToolbarFontUtils;
import com.renratro.pwm.android.sprint.R;

public class SsoActivity extends BaseAppCompatActivity
{
    private Logger logger = LoggerFactory.getLogger(SsoActivity.class);

    private Button nextButton;
    private ProgressBar progressBar;
    private TextView errorMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sso);
        ToolbarFontUtils.applyToolbarFont(getWindow().getDecorView(), R.id.activity_splash_text);

        showDisclaimer();

        final String email = getIntent().getStringExtra("com.renratro.android.password.vault.activity.extra.Email");
        TextView emailView = (TextView) findViewById(R.id.username);
        emailView.setText(email);

        nextButton = (Button) findViewById(R.id.next_button);
        // Each tap creates a new task because an AsyncTask can execute only once. onPreExecute
        // disables the button, so a second task can't start while one is pending.
        nextButton.setOnClickListener((view) -> new SsoLoginTask(email).execute());

        progressBar = (ProgressBar) findViewById(R.id.loading_view_progress_bar);
        errorMessage = (TextView) findViewById(R.id.error_message);
        // INVISIBLE rather than GONE keeps the message's space in the layout, so nothing shifts
        // when an error appears.
        errorMessage.setVisibility(View.INVISIBLE);
    }

    /**
     * Link targets come from ConfigurationManager and labels from string resources. Both anchors
     * go into the disclaimer2 format, which is rendered as HTML, and LinkMovementMethod makes the
     * links respond to taps.
     */
    private void showDisclaimer()
    {
        ConfigurationManager configuration = ConfigurationManager.getInstance();
        String eulaUrl = configuration.get("EULAUrl", String.class, null);
        String privacyPolicyUrl = configuration.get("PrivacyPolicyUrl", String.class, null);

        String eulaLink = "<a href=\"" + eulaUrl + "\">" + getString(R.string.eula) + "</a>";
        String privacyPolicyLink = "<a href=\"" + privacyPolicyUrl + "\">" + getString(R.string.privacy_policy) + "</a>";

        String intro = getString(R.string.disclaimer2, eulaLink, privacyPolicyLink);

        TextView disclaimerView = (TextView) findViewById(R.id.text_disclaimer);
        disclaimerView.setText(Html.fromHtml(intro));
        disclaimerView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private class SsoLoginTask extends ProvisioningTask<Void, Void, Void>
    {
        private String email;
        private LoginResult result;


        private SsoLoginTask(String email)
        {
            super(SsoActivity.this);
            this.email = email;
        }

        @Override
        protected void onPreExecute()
        {
            nextButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                ProvisioningRequest request = new ProvisioningRequest();
                request.username = email;

                // A StandardException carries its own LoginResult, so result is set on both the
                // success and the error path for onPostExecute to read.
                result = ProvisioningManager.getInstance(context).requestKeyPhrase(request);
            }
            catch (StandardException e)
            {
                logger.error("Error during SSO.", e);
                result = e.getResult();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v)
        {
            if (result.getStatusCode() == StatusCode.OK)
            {
                Intent intent;

                // On OK, a stored value leads to MainActivity. Without one, SetupKeyPhraseRequired
                // picks SetupAccountActivity at fragment 4 or MainActivity, the same choice
                // SplashActivity makes for an account with an id.
                if (AccessibilityUtils.hasStoredValue()) {
                    intent = new Intent(SsoActivity.this, MainActivity.class);
                } else {
                    if (getResources().getBoolean(R.bool.SetupKeyPhraseRequired)) {
                        intent = new Intent(SsoActivity.this, SetupAccountActivity.class);
                        intent.putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 4);
                    } else {
                        intent = new Intent(SsoActivity.this, MainActivity.class);
                    }
                }

                startActivity(intent);
                finish();
            }
            else
            {
                // The session is reset before the button is re-enabled, so a retry starts from a
                // cleared session. The message comes from the result, with
                // error_account_login_failed passed as its default.
                AccountSession.getInstance().resetSession(true);

                String defaultMsg = context.getString(R.string.error_account_login_failed);
                errorMessage.setText(result.getMessage(defaultMsg));
                errorMessage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                nextButton.setEnabled(true);
            }
        }

        @Override
        protected void onCancelled(Void v)
        {
            // A cancelled task resets the session the same way a failed attempt does.
            AccountSession.getInstance().resetSession(true);
        }
    }
}
