/*
 * Drives a simulated progress run on an AutoFillButton. Each ProgressTickRunnable tick adds one
 * after a random delay until progress reaches 100 and then calls the callback. reset and cancel
 * drop all queued ticks, and start does not zero progress.
 */
package com.renratro.passwordvault.ui.views;

import android.os.Handler;

import java.util.Random;

public class AutoFillProgressController
{

	final Handler handler = new Handler();
	private Random random = new Random();

	int progress;
	boolean cancelled;

	ProgressCallback callback;
	public AutoFillProgressController(ProgressCallback callback)
	{
		this.callback = callback;
	}

	public interface ProgressCallback {
		void onComplete();
	}

	public void start(AutoFillButton button)
	{
		cancelled = false;
		handler.postDelayed(new ProgressTickRunnable(this, button), nextDelay());
	}

	public void reset(AutoFillButton button)
	{
		cancelled = true;
		handler.removeCallbacksAndMessages(null);
		progress = 0;
		button.setProgress(progress);
	}

	final int nextDelay()
	{
		return random.nextInt(100);
	}

	public void cancel() {
		cancelled = true;
		handler.removeCallbacksAndMessages(null);
		callback = null;
	}
}
