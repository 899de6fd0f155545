/*
 * Runnable posted by MainActivity.onStatusChanged. A nonzero status refreshes the activity, and
 * syncComplete records whether the status was 0.
 */
package com.renratro.passwordvault.ui.activity;

// Applies a sync status change to MainActivity
class StatusUpdater implements Runnable
{
	final MainActivity activity;
	final int status;

	StatusUpdater(final MainActivity activity, final int status)
	{
		this.activity = activity;
		this.status = status;
	}

	@Override
	public void run()
	{
		if (status != 0)
		{
			activity.refreshUi();
		}

		activity.syncComplete = status == 0;
	}
}
