/*
 * Opens registration for the setup screen after its delay and keeps any failure dialog so the
 * screen can dismiss it on pause.
 */
package com.renratro.passwordvault.fingerprint;

class ShowUpsellRunnable implements Runnable
{
	final FingerprintSetupActivity activity;

	ShowUpsellRunnable(FingerprintSetupActivity activity)
	{this.activity = activity;}

	@Override
	public void run()
	{
		activity.dialog = FingerprintDialogs.showDialog(activity, "Upsell", null, activity.callback, null);
	}
}
