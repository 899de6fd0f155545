/*
 * OK handler for the registration-success dialog. It dismisses the dialog, then runs the
 * fragment's callback if one was set; FingerprintSetupCallback, for example, opens the next
 * screen.
 */
package com.renratro.passwordvault.fingerprint;

import android.content.DialogInterface;

class FingerprintDismissListener implements DialogInterface.OnClickListener
{
	final FingerprintDialogFragment dialog;

	FingerprintDismissListener(FingerprintDialogFragment dialog) {this.dialog = dialog;}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		dialogInterface.dismiss();
		if (dialog.callback != null)
			dialog.callback.onFingerprintEvent();
	}
}
