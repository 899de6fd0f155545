/*
 * Hands a confirmed fingerprint registration back to the setup screen, which then opens its next
 * screen and closes.
 */
package com.renratro.passwordvault.fingerprint;

class FingerprintSetupCallback implements FingerprintCallback
{
	final FingerprintSetupActivity activity;

	FingerprintSetupCallback(FingerprintSetupActivity activity)
	{this.activity = activity;}

	@Override
	public void onFingerprintEvent()
	{
		activity.launchNextAndFinish();
	}
}
