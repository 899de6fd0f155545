/*
 * Gson type token whose getType() yields Account, used to parse the account-reset response.
 */
package com.renratro.passwordvault.provisioning;

import com.google.gson.reflect.TypeToken;

class AccountLoginType extends TypeToken<Account> {
		final AccountService accountService;
		AccountLoginType(AccountService accountService) {
			this.accountService=accountService;
		}
	};
