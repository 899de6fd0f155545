/*
 * Opens the system security settings so the user can enroll a fingerprint, then dismisses the
 * no-fingerprint dialog. The context it holds is the activity that showed that dialog.
 */
package com.renratro.passwordvault.fingerprint;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class SecuritySettingsListener implements DialogInterface.OnClickListener
{
	final Context context;

	SecuritySettingsListener(final Context context) {this.context = context;}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		context.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
		dialog.dismiss();
	}
}
