/*
 * Dismisses the unsupported-device dialog from FingerprintDialogs when its acknowledge button is
 * pressed.
 */
package com.renratro.passwordvault.fingerprint;

import android.content.DialogInterface;

final class DeviceNotSupportedOkListener implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		dialog.dismiss();
	}
}
