/*
 * Gson type token whose getType() yields ValidateEmailPayload, used to serialize the email
 * validation request.
 */
package com.renratro.passwordvault.provisioning;

import com.google.gson.reflect.TypeToken;

class ValidateEmailPayloadType extends TypeToken<ValidateEmailPayload> {
		final AccountService accountService;
		ValidateEmailPayloadType(AccountService accountService) {
			this.accountService=accountService;
		}
	};
