/*
 * Continue-button handler for the take-me-there note dialog. It launches the stored login's app or
 * site through its owner holder, then dispatches the launch analytics event. This matches what
 * takeMeThere does directly when the note setting is off.
 */
package com.renratro.passwordvault.ui.records.events;

import android.content.DialogInterface;

import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.applogin.LoginInfo;

class LaunchAppDialogListener implements DialogInterface.OnClickListener {

	private final LoginRecordViewHolder owner;

	final LoginInfo info;

	LaunchAppDialogListener(LoginRecordViewHolder owner, LoginInfo info) {
		this.owner = owner;
		this.info = info;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.launchApp(info);
		AnalyticsEvent.LoginRecordLaunchApp.create()
				.withLoginInfo(info).dispatch();

	}
}
