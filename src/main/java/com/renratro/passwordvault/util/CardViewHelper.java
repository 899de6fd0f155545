package com.renratro.passwordvault.util;

import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.FeatureFlags;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.fingerprint.FingerprintState;
import com.renratro.passwordvault.provisioning.AccountSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for managing state of when card views should appear and for reporting card views.
 *
 */
public final class CardViewHelper
{
	/**
	 * Returns a list of card view ids that are pending completion.
	 */
	public static List<Integer> getPendingCardIds()
	{
		// This is a new list on every call, empty when nothing is pending. Ids appear in the order
		// of the checks below.
		List<Integer> pendingCardIds = new ArrayList<>();

		if (!AccountSession.getInstance().hasAccountId() && AccountSession.getInstance().isPremium())
		{
			pendingCardIds.add(205);
		}

		// While this holds, cards 203 and 204 are withheld. Card 201 does not depend on it.
		if (isEmailVerificationPending())
		{
			pendingCardIds.add(206);
		}

		// Email scan card comes before the fingerprint card
		if (!isEmailVerificationPending() && shouldShowEmailScanCard())
		{
			pendingCardIds.add(203);
		}

		if (!isEmailVerificationPending() && shouldShowFingerprintCard())
		{
			pendingCardIds.add(204);
		}

		// Needs both the accessibility service to be off and the feature flag to be on.
		if (isAccessibilityPending() && FeatureFlags.isAccessibilityCardEnabled())
		{
			pendingCardIds.add(201);
		}

		return pendingCardIds;
	}

	/**
	 * Only need to show the fingerprint option if it's enabled, and the user needs to store their cipher
	 *
	 * @return true if fingerprint setup pending, otherwise false
	 */
	private static boolean shouldShowFingerprintCard() {
		return FingerprintState.isEnabled() && !FingerprintState.hasCipher();
	}

	/**
	 * We only need to show the email scan card if the feature flag is on, and the scan was unsuccessful
	 *
	 * @return true if feature flag is on, and email scan was unsuccessful
	 */
	private static boolean shouldShowEmailScanCard() {
		return FeatureFlags.isEmailScanEnabled() && VaultSettings.emailScanSuccessful.getValue() == false;
	}

	private static boolean isEmailVerificationPending()
	{
		return !AccessibilityUtils.hasStoredValue();
	}

	private static boolean isAccessibilityPending()
	{
		return !AccessibilityUtils.isAccessibilityServiceEnabled();
	}

	/**
	 * Sends an analytics event based on the card id. If card id is not an event we track,
	 * this won't do anything.
	 */
	public static void dispatchCardView(int cardId)
	{
		// Only ids 201 to 204 have a case. Any other id, including 205 and 206 from
		// getPendingCardIds, dispatches nothing.
		switch (cardId)
		{
			case 201:
				AnalyticsEvent.AccessibilityCardView.create().dispatch();
				break;
			case 202:
				AnalyticsEvent.VerifyEmailCardView.create().dispatch();
				break;
			case 203:
				AnalyticsEvent.EmailScanCardView.create().dispatch();
				break;
			case 204:
				AnalyticsEvent.FingerPrintCardView.create().dispatch();
				break;
		}
	}
}
