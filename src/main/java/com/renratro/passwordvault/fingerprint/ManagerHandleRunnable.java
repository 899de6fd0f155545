package com.renratro.passwordvault.fingerprint;

/**
 * Calls the listener's onAuthenticated, where the dialog fragment encrypts and stores the key.
 */
class ManagerHandleRunnable implements Runnable
{
	final FingerprintAuthenticator manager;

	ManagerHandleRunnable(final FingerprintAuthenticator manager)
	{this.manager = manager;}

	@Override
	public void run()
	{
		manager.listener.onAuthenticated();
	}
}
