package com.renratro.passwordvault.fingerprint;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.renratro.passwordvault.VaultSettings;

import java.security.InvalidKeyException;

import javax.crypto.Cipher;

/**
 * Cached fingerprint status. Everything is false or null until refreshState runs, and getters
 * return the values from its last run.
 */
public class FingerprintState
{
	private volatile static boolean enabled;
	private volatile static boolean hardwareSupported;
	private volatile static boolean initialized;
	private volatile static Cipher cipher;

	public static synchronized void refreshState(Context context)
	{
		FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);

		enabled = manager.isHardwareDetected();

		if (!enabled)
		{
			hardwareSupported = false;
			initialized = false;
			cipher = null;
			return;
		}
		hardwareSupported = manager.hasEnrolledFingerprints();

		if (!hardwareSupported)
		{
			//reset invalid cipher flag when no fingerprint is enrolled
			VaultSettings.fingerprintCipherInvalid.set(false);
			initialized = false;
			cipher = null;
			return;
		}

		//If the cipher is already invalid then it will never be valid again for existing keys
		if (VaultSettings.fingerprintCipherInvalid.get())
		{
			initialized = true;
			cipher = null;
			return;
		}

		try
		{
			cipher = FingerprintKeyHelper.createCipher(Cipher.DECRYPT_MODE);

			// A null cipher means no stored IV or a keystore failure, and either case counts as
			// uninitialized.
			initialized = cipher != null;
		}
		catch (InvalidKeyException e)
		{
			//If we just hit the exception then set this flag
			VaultSettings.fingerprintCipherInvalid.set(true);
			initialized = true;
			cipher = null;
		}
	}

	public static boolean hasCipher()
	{
		return cipher != null;
	}

	public static boolean isHardwareSupported()
	{
		return hardwareSupported;
	}

	public static Cipher getCipher()
	{
		return cipher;
	}

	public static boolean isEnabled()
	{
		return enabled;
	}

	public static boolean isInitialized()
	{
		return initialized;
	}
}
