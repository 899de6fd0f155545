/*
 * Decides whether email verification is still needed from the session's account id, the stored
 * verified flag and an in-memory override.
 */
package com.renratro.passwordvault.util;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.provisioning.AccountSession;

public class VerificationState
{
	public static boolean verificationOverridden = false;

	public static void markVerified(final boolean value)
	{
		// Any call, even markVerified(false), sets the override, and that alone makes
		// isVerificationNeeded return false.
		verificationOverridden = true;

		VaultSettings.accountEmailVerified.setValue(value);
	}

	public static boolean isVerificationNeeded()
	{
		final boolean accountEmailVerified = VaultSettings.accountEmailVerified.getValue();

		return AccountSession.getInstance().hasAccountId() && !accountEmailVerified && !verificationOverridden;
	}

	public static boolean isVerifiedStatus(final String status)
	{
		return "VERIFIED".equals(status) || "ALREADY_VERIFIED".equals(status);
	}
}
