/*
 * Gson type token whose getType() yields Account, used to parse the sign-up response.
 */
package com.renratro.passwordvault.provisioning;

import com.google.gson.reflect.TypeToken;

class AccountSignUpType extends TypeToken<Account> {
		final AccountService accountService;
		AccountSignUpType(AccountService accountService) {
			this.accountService=accountService;
		}
	};
