/*
 * Provisioning request body carrying one device's id, display name and app details as top-level
 * fields.
 */
package com.renratro.passwordvault.provisioning;

import java.io.Serializable;

public class LoginAccountPayload extends ProvisioningPayload implements Serializable{
	private static final long serialVersionUID = 5616965351030759169L;

	public String duid;
	public String displayName;
	public AppDetails applicationDetails;
}
