/*
 * Restores the authenticator's status text and icon to the idle scan hint. It does nothing once
 * either view is unbound or ignoreCallbacks is set.
 */
package com.renratro.passwordvault.fingerprint;

import com.renratro.pwm.android.sprint.R;

class HintResetRunnable implements Runnable
{
	final FingerprintAuthenticator manager;

	HintResetRunnable(FingerprintAuthenticator manager){this.manager = manager;}

	//@formatter:off
	@Override
	public void run()
	{
		if(manager.statusText == null || manager.icon == null || manager.ignoreCallbacks)
			return;
		manager.statusText.setTextAppearance(R.style.ScanFingerPrintTextAppearance);
		manager.statusText.setText(manager.statusText.getResources().getString(R.string.fingerprint_hint_text));
		manager.icon.clearColorFilter();
	}
	//@formatter:on
}
