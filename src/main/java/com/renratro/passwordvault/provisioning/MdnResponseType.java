/*
 * Gson type token whose getType() yields MdnResponse, set on the verification response parser.
 */
package com.renratro.passwordvault.provisioning;

import com.google.gson.reflect.TypeToken;

class MdnResponseType extends TypeToken<MdnResponse> {
		final AccountService accountService;
	
	MdnResponseType(AccountService accountService) {
			this.accountService = accountService;
		}
	};
