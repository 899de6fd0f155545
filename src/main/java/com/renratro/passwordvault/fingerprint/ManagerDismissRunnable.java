/*
 * Tells the authenticator's listener that scanning was cancelled; the registration fragment
 * responds by dismissing itself.
 */
package com.renratro.passwordvault.fingerprint;

class ManagerDismissRunnable implements Runnable
{
	final FingerprintAuthenticator manager;

	ManagerDismissRunnable(final FingerprintAuthenticator manager) {this.manager = manager;}

	@Override
	public void run()
	{
		manager.listener.onCancelled();
	}
}
