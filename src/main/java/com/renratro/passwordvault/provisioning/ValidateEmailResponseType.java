/*
 * Gson type token whose getType() yields ValidateEmailResponse, used to parse the email validation
 * reply.
 */
package com.renratro.passwordvault.provisioning;

import com.google.gson.reflect.TypeToken;

class ValidateEmailResponseType extends TypeToken<ValidateEmailResponse> {
		final AccountService accountService;
		ValidateEmailResponseType(AccountService accountService) {
			this.accountService=accountService;
		}
	};
