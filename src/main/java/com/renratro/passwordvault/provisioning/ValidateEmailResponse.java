/*
 * Email validation status with attempt counters; status "S" with attempts 1 and maxAttempts 5
 * prints as "S - 1/5".
 */
package com.renratro.passwordvault.provisioning;

import java.io.Serializable;

public class ValidateEmailResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String status;
	public int attempts;
	public int maxAttempts;
	
	@Override
	public String toString() {
		return status + " - " + attempts + "/" + maxAttempts;
	}
}
