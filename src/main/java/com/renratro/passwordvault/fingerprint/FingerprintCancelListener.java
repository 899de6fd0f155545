/*
 * Handles the registration dialog's cancel button: it logs a cancel analytics event tagged with
 * the dialog's source, then dismisses the dialog.
 */
package com.renratro.passwordvault.fingerprint;

import android.view.View;

import com.renratro.passwordvault.analytics.AnalyticsEvent;

class FingerprintCancelListener implements View.OnClickListener
{
	final FingerprintDialogFragment dialog;

	FingerprintCancelListener(final FingerprintDialogFragment dialog) {this.dialog = dialog;}

	@Override
	public void onClick(View v)
	{
		AnalyticsEvent.RegisterFingerprintCancel.create().withSource(dialog.analyticsSource).dispatch();
		dialog.dismiss();
	}
}
