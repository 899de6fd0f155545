package com.renratro.passwordvault.fingerprint;

/**
 * Calls the listener's onStarted, where the dialog fragment encrypts and stores the key.
 */
class ManagerHandleRunnable implements Runnable
{
	final FingerprintAuthenticator manager;

	ManagerHandleRunnable(final FingerprintAuthenticator manager)
	{this.manager = manager;}

	@Override
	public void run()
	{
		manager.listener.onStarted();
	}
}
