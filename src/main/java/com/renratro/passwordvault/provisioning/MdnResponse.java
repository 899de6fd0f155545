/*
 * Result of phone-number code verification: whether it passed, plus the plan and device
 * credentials that AccountSession.saveMdnResponse stores.
 */
package com.renratro.passwordvault.provisioning;

import java.io.Serializable;

public class MdnResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean verified;
	public String subscription;
	public String subscriptionCode;
	public String externalReferenceId;
	public String deviceId;
	public String devicePasswordGuid;

}
