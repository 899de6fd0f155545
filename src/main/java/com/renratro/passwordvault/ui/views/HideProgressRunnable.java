/*
 * Runnable that completes hiding a CustomContentLoadingProgressBar by resetting its
 * package-private hide fields and setting it GONE.
 */
package com.renratro.passwordvault.ui.views;

import android.view.View;

class HideProgressRunnable implements Runnable
{
	final CustomContentLoadingProgressBar progressBar;

	HideProgressRunnable(CustomContentLoadingProgressBar progressBar)
	{
		this.progressBar = progressBar;
	}

	@Override
	public void run()
	{
		progressBar.hidePosted = false;
		progressBar.startTime = -1;
		progressBar.setVisibility(View.GONE);
	}
}
