/*
 * Fields shared by account request bodies (phone number, code, user and password), with nested
 * device and app-detail records for device registration.
 */
package com.renratro.passwordvault.provisioning;

import java.io.Serializable;

public class ProvisioningPayload {

	public static class Device implements Serializable {
		private static final long serialVersionUID = 2883404652169021208L;
		
		public String duid;
		public String displayName;
		public AppDetails applicationDetails;
	}

	public static class AppDetails implements Serializable {
		private static final long serialVersionUID = 6580109507045297641L;
		
		public String pushId;
		public String appType;
		public String appVersion;
	}

	public String mdn;
	public String code;
	public String user;
	/**
	 * A char array, unlike a String, can be overwritten after use.
	 */
	public char[] password;
}
