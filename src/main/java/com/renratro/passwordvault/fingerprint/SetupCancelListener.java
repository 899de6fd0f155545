/*
 * Declines enrolling from the no-fingerprint dialog by simply dismissing it.
 */
package com.renratro.passwordvault.fingerprint;

import android.content.DialogInterface;

final class SetupCancelListener implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		dialog.dismiss();
	}
}
