/*
 * Account data returned by the account service on sign-up or reset: device credentials,
 * subscription fields and attempt counters, copied into settings by AccountSession.
 */
package com.renratro.passwordvault.provisioning;

import java.io.Serializable;

public class Account implements Serializable {
	private static final long serialVersionUID = 959294052642121581L;	
	
	public static final String RETURN_USER = "RETURN_USER";
	public static final String RETURN_USER_NEW_DEVICE = "RETURN_USER_NEW_DEVICE";
	
	public String deviceId;
	public String accountId;
	public String devicePasswordGuid;
	public String status;
	public String subscriptionType;
	public String subscriberId;
	public String subscriptionCode;

	public int attempts;
	public int lockouts;
	public int maxAttempts;
	public int maxLockout;
	public long remainingLockoutTime;
	public String externalReferenceId;

	/**
	 * True only when status exactly equals one of the two return-user constants; a null status
	 * gives false.
	 */
	public boolean isReturnUser() {
		return RETURN_USER.equals(status) || RETURN_USER_NEW_DEVICE.equals(status);
	}
	
	@Override
	public String toString() {
		// Only identity and subscription fields are printed; counters, subscriber and reference
		// ids are left out.
		return "deviceId: " + deviceId + ", accountId: " + accountId + ", devicePasswordGuid: " + devicePasswordGuid + ", status: " + status
				+ ", subscriptionType: " + subscriptionType ;
	}
}
