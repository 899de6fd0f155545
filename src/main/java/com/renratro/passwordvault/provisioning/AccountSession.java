/*
 * Holds the signed-in account for the whole process, keeping its data in VaultSettings rather than
 * in fields. Provisioning steps write server results through saveAccount and saveMdnResponse. Plan
 * changes go through upgradeToPremium and downgradeToFree, which switch the stored plan and then
 * reschedule breach checks. clearSession and resetSession wipe state to different depths.
 */
package com.renratro.passwordvault.provisioning;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.applogin.LoginInfoStore;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.autobreach.AutoBreachChecker;
import com.renratro.passwordvault.autobreach.AutoBreachScheduler;
import com.renratro.passwordvault.csid.HashUtils;
import com.renratro.passwordvault.http.AuthenticatedRestClient;
import com.renratro.passwordvault.subscription.SubscriptionPlan;
import com.renratro.passwordvault.util.SessionManager;
import com.renratro.passwordvault.util.VerificationState;

/**
 * Allows access to current user's account data
 *
 */
public class AccountSession {
	private static AccountSession instance;

	/**
	 * Created on first call; synchronized on the class so concurrent callers share one instance.
	 */
	public static synchronized AccountSession getInstance() {
		if (instance == null)
			instance = new AccountSession();
		return instance;
	}

	/**
	 * A null account is ignored and leaves every setting untouched. The mdn is stored both raw and
	 * as its SHA-1 hex, and the plan is normalized before storage.
	 */
	public void saveAccount(Account account, String username, String mdn, String verificationState) {
		if (account == null)
			return;

		VaultSettings.username.set(username);
		VaultSettings.deviceId.set(account.deviceId);
		VaultSettings.devicePassword.set(account.devicePasswordGuid);
		// Email verification comes from the caller's state string, not from the account.
		VaultSettings.accountEmailVerified.set(VerificationState.isVerifiedStatus(verificationState));
		VaultSettings.accountId.set(account.accountId);
		VaultSettings.mdn.set(mdn);
		VaultSettings.mdnHash.set(HashUtils.sha1Hex(mdn));
		VaultSettings.subscriptionType.set(SubscriptionPlan.normalizePlan(account.subscriptionType));
		VaultSettings.externalReferenceId.set(account.externalReferenceId);
		VaultSettings.subscriberId.set(account.subscriberId);
		VaultSettings.subscriptionCode.set(account.subscriptionCode);

		AuthenticatedRestClient.refreshAuthToken();
	}

	public boolean hasAccountId() {
		return VaultSettings.accountId.get() != null;
	}

	public boolean isPremium() {
		String subscription = VaultSettings.subscriptionType.get();
		// Exact, case-sensitive match on "premium"; any other plan, or none, is not premium.
		return "premium".equals(subscription);
	}

	/**
	 * Full wipe: settings, session, stored and auto-saved logins, the auth token and scheduled
	 * breach jobs.
	 */
	public void clearSession() {
		VaultSettings.resetAll();
		SessionManager.endSession();
		new LoginStore().deleteAllLogins();
		AuthenticatedRestClient.refreshAuthToken();
		new LoginInfoStore().clearAutoSaved();
		AutoBreachScheduler.cancelJobs();
	}


    /**
     * Does nothing when already premium; otherwise enables automatic breach scanning and sets the
     * plan before checks are rescheduled for it.
     */
    public void upgradeToPremium() {
		if (isPremium())
			return;

		VaultSettings.autoBreachScanEnabled.set(true);
		VaultSettings.subscriptionType.set("premium");
		AutoBreachChecker.getInstance().rescheduleChecks();
	}

	/**
	 * The mdn, its hash and the otp are stored every time, so a null otp replaces any earlier one;
	 * plan and device fields change only when a response is given.
	 */
	public void saveMdnResponse(String mdn, String otp, MdnResponse mdnResponse) {
		VaultSettings.mdn.set(mdn);
		VaultSettings.mdnHash.set(HashUtils.sha1Hex(mdn));
		VaultSettings.otp.set(otp);

		if (mdnResponse != null) {
			VaultSettings.subscriptionType.set(SubscriptionPlan.normalizePlan(mdnResponse.subscription));
			VaultSettings.subscriptionCode.set(mdnResponse.subscriptionCode);
			VaultSettings.deviceId.set(mdnResponse.deviceId);
			VaultSettings.devicePassword.set(mdnResponse.devicePasswordGuid);
			VaultSettings.externalReferenceId.set(mdnResponse.externalReferenceId);

		}
	}

	/**
	 * SubscriptionPlan.isAllowed decides whether the stored plan covers the requested one.
	 */
	public boolean isSubscriptionType(String subscriptionType) {
		String currentPlan = VaultSettings.subscriptionType.get();
		return SubscriptionPlan.isAllowed(currentPlan, subscriptionType);
	}

	/**
	 * Does nothing when already "free"; automatic scanning is left as set and only the plan
	 * changes before checks are rescheduled.
	 */
	public void downgradeToFree() {
		String subscription = VaultSettings.subscriptionType.get();
		if ("free".equals(subscription)) {
			return;
		}

		VaultSettings.subscriptionType.set("free");
		AutoBreachChecker.getInstance().rescheduleChecks();
	}

	/**
	 * Account data is always reset; login state and stored logins only when resetLogins is true.
	 */
	public void resetSession(boolean resetLogins) {
		if (resetLogins) {
			VaultSettings.resetLoginState();
			new LoginStore().deleteAllLogins();
		}

		VaultSettings.resetAccountData();
	}
}
