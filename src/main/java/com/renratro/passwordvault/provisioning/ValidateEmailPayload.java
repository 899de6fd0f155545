/*
 * Request body for email validation: user id and requested action.
 */
package com.renratro.passwordvault.provisioning;

import java.io.Serializable;

public class ValidateEmailPayload implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String user;
	public String action;
}
