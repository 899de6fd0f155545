/*
 * Response handler for code verification that parses the JSON body, then overwrites fields with
 * values the server sends as headers.
 */
package com.renratro.passwordvault.provisioning;

import com.renratro.android.lib.common.http.Header;
import com.renratro.android.lib.common.http.rest.JsonResponseHandler;
import com.renratro.passwordvault.subscription.SubscriptionPlan;

import java.io.IOException;
import java.io.InputStream;

class MdnResponseParser extends JsonResponseHandler<MdnResponse> {
	final AccountService accountService;
	MdnResponseParser(AccountService accountService) {
		this.accountService=accountService;
	}
	@Override
	public MdnResponse readResponse(int responseCode, Header[] headers, InputStream is) throws IOException {
		// Body parsing is left to the base handler; a null result becomes a blank response so
		// headers alone can fill it.
		MdnResponse result = super.readResponse(responseCode, headers, is);

		if (result == null) {
			result = new MdnResponse();
		}

		// Header names match case-insensitively and a later matching header wins; unknown headers
		// are ignored, and a field with no header keeps its body value.
		for (Header header : headers) {
			if ("subscriptionCode".equalsIgnoreCase(header.getName())) {
				result.subscriptionCode = header.getValue();
			} else if ("externalReferenceId".equalsIgnoreCase(header.getName())) {
				result.externalReferenceId = header.getValue();
			} else if ("verified".equalsIgnoreCase(header.getName())) {
				// Only "t" in any case means verified: "T" gives true and "true" gives false,
				// replacing any body value.
				result.verified = "t".equalsIgnoreCase(header.getValue());
			} else if ("subscriptionType".equalsIgnoreCase(header.getName())) {
				// The subscriptionType header fills the subscription field after normalization.
				result.subscription = SubscriptionPlan.normalizePlan(header.getValue());
			} else if ("deviceid".equalsIgnoreCase(header.getName())) {
				result.deviceId = header.getValue();
			} else if ("devicePasswordGuid".equalsIgnoreCase(header.getName())) {
				result.devicePasswordGuid = header.getValue();
			}
		}
		return result;
	}
};
