package com.renratro.passwordvault.ui.views;

import android.view.View;

/**
 * Clears showPosted and, unless a hide was requested meanwhile, starts the minimum-display timer
 * and shows the bar.
 */
class ShowProgressRunnable implements Runnable
{
	final CustomContentLoadingProgressBar progressBar;

	ShowProgressRunnable(CustomContentLoadingProgressBar progressBar)
	{
		this.progressBar = progressBar;
	}

	@Override
	public void run()
	{
		progressBar.showPosted = false;
		if (!progressBar.hideRequested)
		{
			progressBar.startTime = System.currentTimeMillis();
			progressBar.setVisibility(View.VISIBLE);
		}
	}
}
