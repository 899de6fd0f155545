/*
 * Client for the account service's sign-up, reset, email validation and phone-number code
 * endpoints. The constructor builds every endpoint URL once from configuration. Each method then
 * pairs a request body writer and a type token with its URL and hands the HTTP work to the
 * inherited post or get. Phone-number verification uses MdnResponseParser, so values the server
 * sends in response headers also reach the result.
 */
package com.renratro.passwordvault.provisioning;

import android.content.Context;

import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.android.lib.common.http.BasicHeader;
import com.renratro.android.lib.common.http.Header;
import com.renratro.android.lib.common.http.rest.JsonRequestBody;
import com.renratro.android.lib.common.http.rest.JsonResponseHandler;
import com.renratro.passwordvault.http.AuthenticatedRestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls the account service.
 */
public class AccountService extends AuthenticatedRestClient {

	private String accountServiceUrl;
	private String signUpUrl;
	private String loginUrl;
	private String resetUrl;
	private String verifyEmailUrl;
	private String mdnOtpUrl;

	
	public AccountService(Context c) {
		super(c, false);
		
		// The base URL is read first because each endpoint template below is formatted with it as
		// its only argument; e.g. a template "%s/reset" with base "B" gives "B/reset".
		accountServiceUrl = AppConfiguration2.getInstance().get("AccountServiceUrl", String.class, null);
		// Every template key must be configured: the null default would reach String.format as the
		// format string, which throws NullPointerException and fails construction.
		signUpUrl = String.format(AppConfiguration2.getInstance().get("AccountServiceSignUpUrl", String.class, null), accountServiceUrl);
		loginUrl = String.format(AppConfiguration2.getInstance().get("AccountServiceLoginUrl", String.class, null), accountServiceUrl);
		resetUrl = String.format(AppConfiguration2.getInstance().get("AccountServiceResetUrl", String.class, null), accountServiceUrl);
		verifyEmailUrl = String.format(AppConfiguration2.getInstance().get("AccountServiceVerifyEmailUrl", String.class, null), accountServiceUrl);
		mdnOtpUrl = String.format(AppConfiguration2.getInstance().get("AccountServiceMdnOtpUrl", String.class, null), accountServiceUrl);
	}
	

	public Account resetAccount(AccountPayload payload) throws IOException{
		
		JsonResponseHandler<Account> jsonResponse = new JsonResponseHandler<Account>();
		// The type token tells the response handler to parse the body as Account.
		jsonResponse.type = new AccountLoginType(this).getType();

		ProvisioningPayloadWriter jsonRequest = new ProvisioningPayloadWriter(AccountPayload.class);
		
		// The payload is written by a ProvisioningPayloadWriter for AccountPayload, and no extra
		// headers are added; signUp sends the same shape to its own URL.
		return post(resetUrl, null, null, payload, jsonRequest, jsonResponse);
	}
	
	public Account signUp(AccountPayload payload) throws IOException{
		
		JsonResponseHandler<Account> jsonResponse = new JsonResponseHandler<Account>();
		jsonResponse.type = new AccountSignUpType(this).getType();

		ProvisioningPayloadWriter jsonRequest = new ProvisioningPayloadWriter(AccountPayload.class);
		
		return post(signUpUrl, null, null, payload, jsonRequest, jsonResponse);
	}
	
	
	/**
	 * action picks the server operation; VaultProvisioning passes "validate", "send" and "get".
	 */
	public ValidateEmailResponse validateEmail(String userId, String action) throws IOException{
		
		ValidateEmailPayload payload = new ValidateEmailPayload();
		payload.user =userId;
		payload.action = action;
		
		JsonResponseHandler<ValidateEmailResponse> jsonResponse = new JsonResponseHandler<ValidateEmailResponse>();
		jsonResponse.type = new ValidateEmailResponseType(this).getType();

		JsonRequestBody<ValidateEmailPayload> jsonRequest = new JsonRequestBody<ValidateEmailPayload>();
		// Unlike the account calls, this body goes through a plain JsonRequestBody with its own
		// type token.
		jsonRequest.type = new ValidateEmailPayloadType(this).getType();
				
		return post(verifyEmailUrl, null, null, payload, jsonRequest, jsonResponse);
	}

	public MdnResponse requestMdnOtp(String mdn) throws IOException{
		BasicHeader mdnHeader = new BasicHeader("mdn", mdn);
		List<Header> headers = new ArrayList<Header>();
		headers.add(mdnHeader);

		// The number travels only in the mdn header, with no body and no response handler.
		return post(mdnOtpUrl, null, headers, null, null, null);
	}
	
	public MdnResponse verifyMdnOtp(String mdn, String otp, String duid) throws IOException{
		List<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("mdn", mdn));
		headers.add(new BasicHeader("token", otp));
		headers.add(new BasicHeader("duid", duid));

        // MdnResponseParser parses the body and then overlays header values, so fields sent as
        // headers are kept.
        JsonResponseHandler<MdnResponse> jsonResponse = new MdnResponseParser(this);
		jsonResponse.type = new MdnResponseType(this).getType();
		
		// A GET to the code URL plus "/verify"; mdn, code and duid all travel as headers.
		return (MdnResponse) get(mdnOtpUrl + "/verify", null, headers, jsonResponse);
	}

}
