/*
 * Thread that runs LoginInfoStore.saveLogin once for a single login, so saveLoginAsync keeps file
 * and repository work off the calling thread.
 */
package com.renratro.passwordvault.applogin;

class SaveLoginTask extends Thread
{
	private final LoginInfo loginInfo;
	private final LoginInfoStore store;

	SaveLoginTask(LoginInfoStore store, LoginInfo loginInfo)
	{
		this.store = store;
		this.loginInfo = loginInfo;
	}

	@Override
	public void run()
	{
		store.saveLogin(loginInfo);
	}
}
