/*
 * Turns ACTION_CLOSE_SYSTEM_DIALOGS broadcasts into onHomeKey or onAssist callbacks, based on the
 * broadcast's reason extra. The context is held weakly. setCallback must run before register,
 * because it is what creates the receiver. register and unregister do nothing once the context has
 * been collected or while no receiver exists.
 */
package com.renratro.passwordvault.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

/**
 * Listens for system dialogs being closed by the assist or home key.
 *
 */
public class SystemDialogListener
{
	private WeakReference<Context> contextRef;
	private HomeKeyReceiver receiver;
	private SystemDialogCallback callback;
	private IntentFilter closeDialogsFilter;

	public SystemDialogListener(Context context)
	{
		contextRef = new WeakReference<>(context);
		closeDialogsFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	public void unregister()
	{
		Context context = contextRef.get();
		// When the context is gone, the receiver is dropped as well, so this call and every later
		// register or unregister skip the system call until setCallback is called again.
		if (context == null)
		{
			receiver = null;
		}

		if (receiver != null)
		{
			context.unregisterReceiver(receiver);
		}
	}

	public void setCallback(SystemDialogCallback callback)
	{
		this.callback = callback;
		receiver = new HomeKeyReceiver();
	}

	public void register()
	{
		Context context = contextRef.get();
		if (context == null)
		{
			receiver = null;
		}

		if (receiver != null)
		{
			context.registerReceiver(receiver, closeDialogsFilter);
		}
	}

	class HomeKeyReceiver extends BroadcastReceiver
	{
		final String REASON_KEY = "reason";
		final String ASSIST_REASON = "assist";
		final String HOMEKEY_REASON = "homekey";

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
			{
				String reason = intent.getStringExtra(REASON_KEY);
				// A broadcast with no reason, or one arriving before a callback is set, is
				// ignored. Reasons other than the two checked below also fall through silently.
				if (reason == null || callback == null)
				{
					return;
				}

				if (reason.equals(HOMEKEY_REASON))
				{
					callback.onHomeKey();
				}
				else if (reason.equals(ASSIST_REASON))
				{
					callback.onAssist();
				}
			}
		}
	}

	public interface SystemDialogCallback
	{
		void onHomeKey();

		void onAssist();
	}
}
