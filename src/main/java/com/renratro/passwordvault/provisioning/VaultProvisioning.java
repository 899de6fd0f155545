/*
 * Carries out each provisioning step against the account service and stores what succeeds through
 * AccountSession. Each step calls AccountService (or, for device tokens, the password manager
 * service), records the result in VaultSettings and returns a LoginResult, often with lockout data
 * taken from the reply. Failures arrive as IOException. ProvisioningError2 decodes them into an
 * HTTP status and a server code, and each step maps these to StandardException status codes in its
 * own way, so one status can mean different things in different steps. The phone-number path is
 * split: resetPassword only requests a code and restoreAccount verifies it.
 */
package com.renratro.passwordvault.provisioning;

import android.content.Context;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.android.lib.common.http.rest.JsonRequestBody;
import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.csid.BreachCheckClient;
import com.renratro.passwordvault.http.AuthenticatedRestClient;
import com.renratro.passwordvault.util.MdnUtil;
import com.renratro.passwordvault.util.VerificationState;
import com.renratro.pwm.android.sprint.R;

import java.io.IOException;
import java.io.Serializable;

public class VaultProvisioning extends ProvisioningManager {
	private AccountService accountService;
	/**
	 * Used only for the device token call; built with true where AccountService passes false to
	 * the same base class.
	 */
	private AuthenticatedRestClient httpClient;
	/**
	 * Base URL of the password manager service, used only by verifyCode.
	 */
	private String serviceUrl;

	public VaultProvisioning(Context context) {
		super(context);
		accountService = new AccountService(this.context);
		httpClient = new AuthenticatedRestClient(this.context, true);
		serviceUrl = AppConfiguration2.getInstance().get("PasswordManagerServiceUrl", String.class, null);
	}

	/**
	 * This method calls the account service sign up api unless the request
	 * already holds an account
	 */
	@Override
	public LoginResult startProvisioning(ProvisioningRequest req) throws StandardException {
		try {
			// perform sign up with new password.
			final Account account;
			// An account already in req.account, such as the return-user account that
			// submitKeyPhrase attaches to its USERNAME_EXISTS error, is used as is, with no
			// network call.
			if (req.account != null) {
				account = req.account;
			} else {
				AccountPayload payload = ProvisioningPayloadFactory.createAccountPayload(context, req.username, req.password, req.otp, req.mdn);
				account = accountService.signUp(payload);
			}

			// delete all logins
			new LoginStore().deleteAllLogins();
			
			//clear verification state
			VaultSettings.verification.set(null);

			// Runs after all stored logins are deleted and verification state is cleared, so
			// nothing from a previous account survives; email is recorded as already verified.
			AccountSession.getInstance().saveAccount(account, req.username, req.mdn, "ALREADY_VERIFIED");
			
			// Lockout counters are read from the account, and the account is attached to the sync
			// result for the caller.
			LoginResult loginResult = syncAccounts(context, ProvisioningError2.lockoutFrom(account));
			loginResult.setAccount(account);
			return loginResult;
		} catch (IOException e) {
			ProvisioningError2 error = ProvisioningError2.fromException(e);
			// A 403 is split by server code; only INVALID_SUBSCRIPTION also changes local state,
			// dropping the stored plan to free before the error is raised.
			if (error.statusCode == 403) {
				if ("INVALID_SUBSCRIPTION".equals(error.code)) {
					AccountSession.getInstance().downgradeToFree();
					throw new StandardException(context, StatusCode.UNSUPPORTED_SUBSCRIPTION, error.lockout, e);
				} else if ("EMAIL_ASSOCIATED_WITH_DIFFERENT_MDN".equals(error.code)) {
					throw new StandardException(context, StatusCode.EMAIL_ASSOCIATED_WITH_DIFFERENT_MDN, error.lockout, e);
				} else {
					throw new StandardException(context, StatusCode.OTHER_ERROR, error.lockout, e);
				}
			} else if (error.statusCode == 400) {
				// Any 400 is reported as a failed phone-number check with no lockout data; e.g. a
				// 400 with USER_PASSWORD_MISMATCH lands here, not on LOGIN_INVALID, because this
				// test comes first.
				throw new StandardException(context, StatusCode.MDN_OTP_INVALID, null, "Mdn Verification failed.");
			} else if (error.statusCode == 401 || "USER_PASSWORD_MISMATCH".equals(error.code)) {
				// Reached for a 401, or for USER_PASSWORD_MISMATCH under any status other than 400
				// and 403.
				throw new StandardException(context, StatusCode.LOGIN_INVALID, error.lockout, e);
			} else if (error.statusCode == 423 || error.statusCode == 506 || "USER_LOGIN_TIMEOUT".equals(error.code)) {
				// When the backoff resource is false, every lockout-type failure maps to one
				// status; otherwise the lockout data chooses between locked out, one attempt left
				// and a plain limit, tested in that order.
				if (!context.getResources().getBoolean(R.bool.isLoginExponentialBackOffSupported))
					throw new StandardException(context, StatusCode.INVALID_VERIFICATION_CODE_LOCKOUT, error.lockout, e);
				else if (error.lockout.isLockedOut())
					throw new StandardException(context, StatusCode.LOGIN_LOCKOUT, error.lockout, e);
				else if (error.lockout.isOnFinalAttempt())
					throw new StandardException(context, StatusCode.LOGIN_NEAR_LOCKOUT, error.lockout, e);
				else
					throw new StandardException(context, StatusCode.LOGIN_LIMIT, error.lockout, e);
			} else {
				throw StandardException.from(context, e);
			}
		}
	}

	/**
	 * Asks the server to validate the email of the given username; the reply's attempt counters
	 * become the result's lockout data.
	 */
	@Override
	public LoginResult requestEmailCode(ProvisioningRequest req) throws StandardException {
		try {
			ValidateEmailResponse response = accountService.validateEmail(req.username, "validate");
			return new LoginResult(context, ProvisioningError2.lockoutFrom(response));
		} catch (IOException e) {
			ProvisioningError2 error = ProvisioningError2.fromException(e);
			// 423 and 506 both mean too many attempts; other failures use the generic mapping.
			if (error.statusCode == 423 || error.statusCode == 506) {
				throw new StandardException(context, StatusCode.INVALID_VERIFICATION_CODE_LOCKOUT, error.lockout, e);
			} else {
				throw StandardException.from(context, e);
			}
		}

	}

	/**
	 * Sends action "send" for the stored username and reports whether the returned status counts
	 * as verified, together with the reply's lockout data.
	 */
	@Override
	public LoginResult fetchSyncStatus() throws StandardException {
		try {
			String username = VaultSettings.username.get();
			ValidateEmailResponse emailResponse = accountService.validateEmail(username, "send");
			boolean verified = VerificationState.isVerifiedStatus(emailResponse.status);
			return new LoginResult(context, verified, ProvisioningError2.lockoutFrom(emailResponse));
		} catch (IOException e) {
			ProvisioningError2 error = ProvisioningError2.fromException(e);
			if (error.statusCode == 423 || error.statusCode == 506) {
				throw new StandardException(context, StatusCode.INVALID_VERIFICATION_CODE_LOCKOUT, error.lockout, e);
			} else {
				throw StandardException.from(context, e);
			}
		}
	}

	/**
	 * This method call the account service requestMdnOtp api
	 * 
	 * @throws StandardException
	 */
	@Override
	public LoginResult resetPassword(ProvisioningRequest req) throws StandardException {
		// request mdn verification token
		try{
			accountService.requestMdnOtp(req.mdn);
			// The otp is stored as null, clearing any earlier code; plan and device data stay
			// unchanged until restoreAccount verifies the new code.
			AccountSession.getInstance().saveMdnResponse(req.mdn, null, null);
			return new LoginResult(context, null);
		} catch (IOException e) {
			ProvisioningError2 error = ProvisioningError2.fromException(e);
			// Only 423 counts as a lockout here; 506 goes to the generic mapping.
			if (error.statusCode == 423) {
				throw new StandardException(context, StatusCode.INVALID_VERIFICATION_CODE_LOCKOUT, error.lockout, e);
			} else {
				throw StandardException.from(context, e);
			}
		}
	}

	/**
	 * This method call the account service resetAccount api
	 * 
	 * @throws StandardException
	 */
	@Override
	public LoginResult updateAccount(ProvisioningRequest req) throws StandardException {
		// perform account reset with new password.
		try {
			AccountPayload payload = ProvisioningPayloadFactory.createAccountPayload(context, req.username, req.password, req.otp, req.mdn);
			// Unlike sign-up, the reset account is saved with email state "VERIFIED" and then
			// synced, and it is not attached to the result.
			Account account = accountService.resetAccount(payload);
			AccountSession.getInstance().saveAccount(account, req.username, req.mdn, "VERIFIED");
			return syncAccounts(context, ProvisioningError2.lockoutFrom(account));
		} catch (IOException e) {
			ProvisioningError2 error = ProvisioningError2.fromException(e);
			if (error.statusCode == 403) {
				if ("INVALID_SUBSCRIPTION".equals(error.code)) {
					AccountSession.getInstance().downgradeToFree();
					throw new StandardException(context, StatusCode.UNSUPPORTED_SUBSCRIPTION, error.lockout, e);
				} else if ("EMAIL_ASSOCIATED_WITH_DIFFERENT_MDN".equals(error.code)) {
					throw new StandardException(context, StatusCode.EMAIL_ASSOCIATED_WITH_DIFFERENT_MDN, error.lockout, e);
				} else {
					throw new StandardException(context, StatusCode.OTHER_ERROR, error.lockout, e);
				}
			} else if ("CODE_NOT_FOUND".equals(error.code)) {
				// CODE_NOT_FOUND is tested before the 423 branch, so it wins under any status
				// except 403.
				throw new StandardException(context, StatusCode.EMAIL_OTP_INVALID, error.lockout, e);
			} else if (error.statusCode == 423) {
				throw new StandardException(context, StatusCode.INVALID_VERIFICATION_CODE_LOCKOUT, error.lockout, e);
			} else {
				throw StandardException.from(context, e);
			}
		}

	}

	/**
	 * This method call the account service signup api
	 * 
	 * @throws StandardException
	 */
	@Override
	public LoginResult submitKeyPhrase(ProvisioningRequest req) throws StandardException {
		try {
			// perform sign up with new password.
			AccountPayload payload = ProvisioningPayloadFactory.createAccountPayload(context, req.username, req.password, req.otp, req.mdn);
			Account account = accountService.signUp(payload);
			// A return user is not saved as a new sign-up: the account rides on the error's
			// result, and nothing is written to settings.
			if (account.isReturnUser()) {
				StandardException error = new StandardException(context, StatusCode.USERNAME_EXISTS, ProvisioningError2.lockoutFrom(account),
						"Sign-up response contains return user account");
				error.getResult().setAccount(account);
				throw error;
			}

			AccountSession.getInstance().saveAccount(account, req.username, req.mdn, "ALREADY_VERIFIED");
			// A startup result is created only when the AccountRegistrationRequired resource is
			// false.
			if(!context.getResources().getBoolean(R.bool.AccountRegistrationRequired))
				createStartupResult(context);

			// Returns lockout data only; unlike startProvisioning, no sync runs.
			return new LoginResult(context, ProvisioningError2.lockoutFrom(account));
		} catch (IOException e) {
			ProvisioningError2 error = ProvisioningError2.fromException(e);
			if (error.statusCode == 403) {
				if ("INVALID_SUBSCRIPTION".equals(error.code)) {
					AccountSession.getInstance().downgradeToFree();
					throw new StandardException(context, StatusCode.UNSUPPORTED_SUBSCRIPTION, error.lockout, e);
				}
				else if ("EMAIL_ASSOCIATED_WITH_DIFFERENT_MDN".equals(error.code)) {
					throw new StandardException(context, StatusCode.EMAIL_ASSOCIATED_WITH_DIFFERENT_MDN, error.lockout, e);
				}
				else {
					throw new StandardException(context, StatusCode.OTHER_ERROR, error.lockout, e);
				}
			} else if (error.statusCode == 401) {
				// In this step a 401 means the username is taken, while startProvisioning maps 401
				// to an invalid login.
				throw new StandardException(context, StatusCode.USERNAME_EXISTS, error.lockout, e);
			} else if (error.statusCode == 423 || error.statusCode == 506) {
				throw new StandardException(context, StatusCode.INVALID_VERIFICATION_CODE_LOCKOUT, error.lockout, e);
			} else if (error.statusCode == 400 && "CODE_NOT_FOUND".equals(error.code)) {
				// A 400 needs CODE_NOT_FOUND to count as a bad email code; any other 400 uses the
				// generic mapping.
				throw new StandardException(context, StatusCode.EMAIL_OTP_INVALID, error.lockout, e);
			} else {
				throw StandardException.from(context, e);
			}
		}
	}

	@Override
	public LoginResult requestKeyPhrase(ProvisioningRequest req) {
		// Always throws; this flow has no key-phrase request step.
		throw new UnsupportedOperationException();
	}

	@Override
	public LoginResult restoreAccount(ProvisioningRequest req) throws StandardException {
		// verify mdn token
		try {
			// The duid sent with the code is derived from the phone number by MdnUtil.toDuid.
			MdnResponse mdnResponse = accountService.verifyMdnOtp(req.mdn, req.otp, MdnUtil.toDuid(req.mdn));
			// A reply whose verified flag is false, which is also the default when neither body
			// nor header sets it, is reported as a wrong code.
			if (mdnResponse.verified) {
				// The phone number, code, plan and device credentials are stored before the breach
				// client reloads its keys.
				AccountSession.getInstance().saveMdnResponse(req.mdn, req.otp, mdnResponse);

				// The breach client is fetched with the application context kept in
				// AppConfiguration under "AppContext", not with this provisioning context.
				BreachCheckClient.getInstance((Context) AppConfiguration.getInstance().get("AppContext")).refreshClientKeys();

				return new LoginResult(context, null);
			} else {
				throw new StandardException(context, StatusCode.MDN_OTP_INVALID, null, "Mdn Verification failed.");
			}
		} catch (IOException e) {
			ProvisioningError2 error = ProvisioningError2.fromException(e);
			if (error.statusCode == 423) {
				throw new StandardException(context, StatusCode.INVALID_VERIFICATION_CODE_LOCKOUT, error.lockout, e);
			} else {
				throw StandardException.from(context, e);
			}
		}
	}

	/**
	 * Reads the email status for the stored username with action "get"; the result carries no
	 * lockout data, and every failure uses the generic mapping.
	 */
	@Override
	public LoginResult checkStatus() throws StandardException {
		try {
			String username = VaultSettings.username.get();
			ValidateEmailResponse response = accountService.validateEmail(username, "get");
			String status = response.status;
			boolean verified = VerificationState.isVerifiedStatus(status);
			return new LoginResult(context, verified, null);
		} catch (IOException e) {
			throw StandardException.from(context, e);
		}
	}

	@Override
	public LoginResult verifyCode(String code) throws StandardException {
		try {
			NotificationPayload payload = new NotificationPayload();
			// The device id comes from settings, so an earlier step must have saved an account or
			// an mdn response.
			payload.deviceId = VaultSettings.deviceId.get();
			payload.deviceType = "android";
			payload.handshakeToken = code;

			JsonRequestBody<NotificationPayload> jsonData = new JsonRequestBody<NotificationPayload>();
			jsonData.type = new NotificationPayloadTypeToken(this).getType();

			// The server reply is not read; reaching the next line means success.
			httpClient.post(serviceUrl + "/device/token", null, null, payload, jsonData, null);

			return new LoginResult(context, null);
		} catch (IOException e) {
			throw StandardException.from(context, e);
		}

	}

	/**
	 * Body for the device token call, serialized through NotificationPayloadTypeToken.
	 */
	static class NotificationPayload implements Serializable {
		private static final long serialVersionUID = 1L;

		String deviceId;
		String deviceType;
		String handshakeToken;
	}
}
