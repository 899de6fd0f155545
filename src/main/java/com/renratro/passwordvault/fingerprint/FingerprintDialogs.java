/*
 * Decides how fingerprint registration starts for a caller. showDialog checks three things in
 * order: the OS level, whether FingerprintState saw fingerprint hardware, and whether any finger
 * is enrolled, using the flags cached at FingerprintState's last refresh. The first failed check
 * shows a matching explanation dialog. Only when all pass does it show FingerprintDialogFragment
 * with the caller's source, credentials, dismiss listener and callback. Each failure dialog logs
 * its own failure event, cannot be cancelled, and forwards the dismiss listener when one is given.
 */
package com.renratro.passwordvault.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.pwm.android.sprint.R;

public class FingerprintDialogs
{
	public static AlertDialog showDialog(Activity activity, final String source, DialogInterface.OnDismissListener listener,
	                                  final FingerprintCallback callback, byte[] credentials)
	{
		// Checked first because FingerprintDialogFragment and FingerprintKeyHelper target API 23
		// (Android M).
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			//OS Not supported
			return createUnsupportedOsDialog(activity, listener);
		}
		else if (!FingerprintState.isEnabled())
		{
			//Fingerprint is not supported on this device
			return createUnsupportedDeviceDialog(activity, listener);
		}
		else if (!FingerprintState.isHardwareSupported())
		{
			// Hardware exists but no finger is enrolled, so the dialog offers the system security
			// settings to enroll one.
			return createNoDeviceDialog(activity, listener);
		}
		else
		{
			FingerprintDialogFragment dialog = new FingerprintDialogFragment();
			dialog.setAnalyticsSource(source);
			dialog.setCredentials(credentials);
			dialog.setDismissListener(listener);
			dialog.setCallback(callback);
			dialog.show(activity.getFragmentManager(), "finger-print");

		}
		// Null is returned when the fragment was shown, so callers get an AlertDialog only for the
		// failure cases.
		return null;
	}

	private static AlertDialog createNoDeviceDialog(final Context context, final DialogInterface.OnDismissListener listener)
	{
		AnalyticsEvent.RegisterFingerprintFail.create().withFailMessage("NoDeviceFingerprint", "NoDeviceFingerprint").dispatch();
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Dialog_Info)
				.setTitle(R.string.fingerprint_setup_title)
				.setMessage(R.string.fingerprint_setup_desc)
				.setPositiveButton(R.string.fingerprint_setup_ok, new SecuritySettingsListener(context))
				.setNegativeButton(R.string.fingerprint_setup_cancel, new SetupCancelListener())
				.setCancelable(false);

		if (listener != null) builder.setOnDismissListener(listener);

		return builder.show();
	}

	private static AlertDialog createUnsupportedOsDialog(final Context context, final DialogInterface.OnDismissListener listener)
	{
		AnalyticsEvent.RegisterFingerprintFail.create().withFailMessage("UnSupportedOS", "UnSupportedOS").dispatch();
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Dialog_Info)
				.setTitle(R.string.unable_to_activate)
				.setMessage(context.getString(R.string.fingerprint_os_not_supported, Build.VERSION.RELEASE))
				.setNegativeButton(R.string.ok_got_it, new OsNotSupportedOkListener())
				.setCancelable(false);

		if (listener != null) builder.setOnDismissListener(listener);

		return builder.show();
	}

	private static AlertDialog createUnsupportedDeviceDialog(final Context context, final DialogInterface.OnDismissListener listener)
	{
		AnalyticsEvent.RegisterFingerprintFail.create().withFailMessage("UnSupportedDevice", "UnSupportedDevice").dispatch();
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Dialog_Info)
				.setTitle(R.string.unable_to_activate)
				.setMessage(R.string.fingerprint_device_not_supported)
				.setNegativeButton(R.string.ok_got_it, new DeviceNotSupportedOkListener())
				.setCancelable(false);

		if (listener != null) builder.setOnDismissListener(listener);

		return builder.show();
	}
}
