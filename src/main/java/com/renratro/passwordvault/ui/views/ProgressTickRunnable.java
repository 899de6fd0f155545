/*
 * One tick of AutoFillProgressController's loop. It reads and writes the controller's
 * package-private fields and reposts itself on the controller's handler.
 */
package com.renratro.passwordvault.ui.views;

class ProgressTickRunnable implements Runnable
{
	final AutoFillProgressController controller;
	final AutoFillButton button;

	ProgressTickRunnable(AutoFillProgressController controller, AutoFillButton button)
	{
		this.controller = controller;
		this.button = button;
	}

	@Override
	public void run()
	{
		// Once reset or cancel sets cancelled, a tick that still runs does nothing.
		if (controller.cancelled)
		{
			return;
		}
		controller.progress += 1;

		button.setProgress(controller.progress);

		// The tick that brings progress to 100 stops reposting and calls onComplete once, unless
		// cancel has cleared the callback.
		if (controller.progress < 100)
		{
			controller.handler.postDelayed(this, controller.nextDelay());
		}
		else if (controller.callback != null)
		{
			controller.callback.onComplete();
		}
	}
}
