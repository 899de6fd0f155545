/*
 * Sign-up and reset request body: shared provisioning fields plus the devices to register.
 */
package com.renratro.passwordvault.provisioning;

import java.io.Serializable;
import java.util.List;

public class AccountPayload extends ProvisioningPayload implements Serializable {
	private static final long serialVersionUID = 5616965351030759169L;

	public List<Device> devices;
}
