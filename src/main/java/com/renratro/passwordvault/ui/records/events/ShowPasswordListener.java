/*
 * Password visibility toggle for a login record that also dispatches a show-password analytics
 * event from onToggled, on top of what PasswordVisibilityToggle does with the given field and
 * button.
 */
package com.renratro.passwordvault.ui.records.events;

import android.view.View;
import android.widget.EditText;

import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.ui.helpers.PasswordVisibilityToggle;

class ShowPasswordListener extends PasswordVisibilityToggle {

	private final LoginRecordViewHolder owner;

	ShowPasswordListener(LoginRecordViewHolder owner, EditText passwordInput, View button) {
		super(passwordInput, button);
		this.owner = owner;
	}

	@Override
	public void onToggled(View view) {
		// The view's tag is cast to LoginInfo; bind sets the record's LoginInfo as the
		// show-password button's tag.
		LoginInfo loginInfo = (LoginInfo)view.getTag();
		AnalyticsEvent.LoginRecordShowPassword.create()
				.withLoginInfo(loginInfo).dispatch();
	}


}
