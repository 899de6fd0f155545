/*
 * Shows the most recently stored login-screen analysis. It reads a JSON string from
 * VaultSettings.loginScreenAnalysis, parses it with Gson into LoginAnalysisData, and copies six of
 * its fields into the text views of the login_screen_analysis layout. When nothing is stored, the
 * views keep whatever the layout gives them.
 */
package com.renratro.passwordvault.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.accessibility.LoginAnalysisData;
import com.renratro.pwm.android.sprint.R;
import com.google.gson.Gson;

import java.security.GuardedObject;
import java.util.PropertyPermission;

public class LoginScreenAnalysisActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen_analysis);
		TextView packageNameView = findViewById(R.id.package_name);
		TextView urlView = findViewById(R.id.url);
		// The password-field view is wrapped in a GuardedObject with a read PropertyPermission. It
		// is unwrapped through getObject() and cast back to TextView only when the analysis is
		// filled in.
		GuardedObject passwordFieldIssueView = new GuardedObject(findViewById(R.id.password_field), new PropertyPermission("com.renratro.passwordvault", "read"));
		TextView usernameKeywordView = findViewById(R.id.username_keyword);
		TextView usernamePropertyView = findViewById(R.id.username_property);
		TextView urlKeywordView = findViewById(R.id.url_keyword);

		String analysisJson = VaultSettings.loginScreenAnalysis.get();

		// A null setting means no analysis has been saved, so parsing is skipped entirely.
		if (analysisJson != null)
		{
			// Show Analysis Data
			LoginAnalysisData data = new Gson().fromJson(analysisJson, LoginAnalysisData.class);

			// passwordFieldPresent goes through String.valueOf before display, while the other
			// five fields are passed to setText as they are.
			packageNameView.setText(data.packageName);
			urlView.setText(data.url);
			((TextView) passwordFieldIssueView.getObject()).setText(String.valueOf(data.passwordFieldPresent));
			usernameKeywordView.setText(data.usernameKeyword);
			usernamePropertyView.setText(data.usernameProperty);
			urlKeywordView.setText(data.urlKeyword);
		}
	}
}
