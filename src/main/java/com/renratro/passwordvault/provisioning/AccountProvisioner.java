/*
 * Drives the unified account flows: email sign-in, sign-up with a phone OTP, password change with
 * an emailed code, SSO sign-in, email code and phone OTP requests, and email verification checks.
 * Each flow fills a request object from the ProvisioningRequest or from VaultSettings, sends it
 * through the shared UnifiedAccountRestClient and wraps the reply in a LoginResult. The sign-in
 * flows call storeAccountSettings only after checking that the reply carried account data, copying
 * the account's tokens and ids from UnifiedAccountSetting into VaultSettings. Each caught
 * IOException goes through toStandardException, which turns the service's error code into a
 * StandardException with a specific StatusCode.
 */
package com.renratro.passwordvault.provisioning;

import android.content.Context;
import android.text.TextUtils;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.lib.provisioning.ProvisioningConfig;
import com.renratro.android.lib.provisioning.ProvisioningCredentials;
import com.renratro.android.lib.provisioning.ProvisioningExtras;
import com.renratro.android.lib.provisioning.ProvisioningRequestData;
import com.renratro.android.lib.provisioning.ProvisioningResult;
import com.renratro.android.lib.provisioning.ProvisioningToken;
import com.renratro.android.lib.provisioning.UnifiedAccountRestClient;
import com.renratro.android.lib.provisioning.UnifiedAccountSetting;
import com.renratro.android.lib.provisioning.VerificationCodeRequest;
import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.csid.HashUtils;
import com.renratro.passwordvault.http.RetryingHttpClient;
import com.renratro.passwordvault.pushnotification.PushTokenProvider;
import com.renratro.pwm.android.sprint.R;

import java.io.IOException;

public class AccountProvisioner extends ProvisioningManager {
    private Logger logger = LoggerFactory.getLogger(AccountProvisioner.class);
    /**
     * Created once in the constructor over a RetryingHttpClient and shared by every flow below.
     */
    private UnifiedAccountRestClient restClient;

    AccountProvisioner(Context context) {
        super(context);
        // Keeps the application context instead of the one passed in, so the provisioner does not
        // hold on to a shorter-lived context such as an Activity.
        this.context = context.getApplicationContext();
        this.restClient = new UnifiedAccountRestClient(context, new RetryingHttpClient(true));
    }

    /**
     * Copies the session left in UnifiedAccountSetting into VaultSettings, while username and mdn
     * come from the request itself. mdnHash is the SHA-1 hex of the mdn, or null when there is no
     * mdn, so the two stay consistent. forceLoggedOut is reset to false.
     */
    private static void storeAccountSettings(ProvisioningRequest request) {
        VaultSettings.anchorId.set((String) UnifiedAccountSetting.AccountId.getValue());
        VaultSettings.applicationId.set((String) UnifiedAccountSetting.ApplicationId.getValue());
        VaultSettings.deviceId.set((String) UnifiedAccountSetting.AssetId.getValue());
        VaultSettings.idToken.set((String) UnifiedAccountSetting.IdToken.getValue());
        VaultSettings.idTokenExpiration.set((Long) UnifiedAccountSetting.IdTokenExpiration.getValue());
        VaultSettings.mdn.set(request.mdn);
        VaultSettings.mdnHash.set(request.mdn == null ? null : HashUtils.sha1Hex(request.mdn));
        VaultSettings.refreshToken.set((String) UnifiedAccountSetting.RefreshToken.getValue());
        VaultSettings.refreshTokenExpiration.set((Long) UnifiedAccountSetting.RefreshTokenExpiration.getValue());
        VaultSettings.username.set(request.username);
        VaultSettings.accountId.set((String) UnifiedAccountSetting.CustomerId.getValue());
        VaultSettings.forceLoggedOut.set(false);
    }

    @Override
    public LoginResult startProvisioning(ProvisioningRequest request) throws StandardException {
        try {
            ProvisioningConfig config = new ProvisioningConfig();
            config.requestType = "EMAIL";
            config.identification = request.username;
            config.password = new String(request.password);
            // Never empty: getPushToken sends "0" when no push token exists.
            config.handshakeToken = getPushToken();
            // All three authenticate calls here send EULAAccepted as true; the SSO call in
            // requestKeyPhrase does not.
            config.applicationParams.put("EULAAccepted", true);
            UnifiedAccountRestClient.AuthenticateResponse response = this.restClient.authenticate(config);

            // This should not be happening. response.account should never be null.
            // If this happens then flag the error.
            if (response.account == null) {
                throw new StandardException(this.context, StatusCode.OTHER_ERROR, null, "Login response has no account data.");
            }

            new LoginStore().deleteAllLogins();

            // Clear the stored verification record.
            VaultSettings.verification.set(null);

            // Store all the incoming parameters to the specified VaultSettings.
            storeAccountSettings(request);

            // Check if email is already verified then set the account email verification status to true.
            VaultSettings.accountEmailVerified.set(isEmailVerified());

            // If fcm token is registered set fcmTokenRegistered settings to true
            if (isValidValue(config.handshakeToken)) {
                // The flag is only ever set here, never cleared, so with a missing token it keeps
                // whatever value it had before.
                VaultSettings.fcmTokenRegistered.set(true);
            }

            return syncAccounts(this.context, ProvisioningError.toRetryInfo(response.retryParams));
        } catch (IOException e) {
            // toStandardException never returns normally because every branch throws; this return
            // only satisfies the compiler.
            return toStandardException(e);
        }
    }

    /**
     * Request an validation code to be sent via email.
     */
    @Override
    public LoginResult requestEmailCode(ProvisioningRequest request) throws StandardException {
        // Asks the service through forgotUsername to email a code to the username; nothing is
        // stored locally. The retry limits from the reply go into the error for a missing account
        // as well as into the result.
        try {
            ProvisioningCredentials credentials = new ProvisioningCredentials();
            credentials.identification = request.username;

            UnifiedAccountRestClient.AuthenticateResponse response = this.restClient.forgotUsername(credentials);

            // This should not be happening. response.account should never be null.
            // If this happens then flag the error.
            if(response.account == null) {
                throw new StandardException(this.context, StatusCode.OTHER_ERROR,
                        ProvisioningError.toRetryInfo(response.retryParams), "Email OTP response has no account data.");
            }

            return new LoginResult(this.context, ProvisioningError.toRetryInfo(response.retryParams));
        } catch (IOException e) {
            return toStandardException(e);
        }
    }

    @Override
    public LoginResult fetchSyncStatus() throws StandardException {
        // Validates the forgot-username code flow for the username stored by an earlier sign-in;
        // no code is passed in by the caller.
        try {
            ProvisioningResult provisioningResult = new ProvisioningResult();
            provisioningResult.identification = VaultSettings.username.get();

            UnifiedAccountRestClient.AuthenticateResponse response = this.restClient.validateForgotUsernameOtp(provisioningResult);

            // Always passes true here, where checkStatus passes the server's verified flag.
            return new LoginResult(this.context, true, ProvisioningError.toRetryInfo(response.retryParams));
        } catch (IOException e) {
            return toStandardException(e);
        }
    }

    @Override
    public LoginResult resetPassword(ProvisioningRequest request) throws StandardException {
        // Asks the service to send an OTP to request.mdn and checks only the reply's success flag.
        // No retry limits are read, so both the result and the error carry null.
        try {
            ProvisioningExtras extras = new ProvisioningExtras();
            extras.phoneNumber = request.mdn;

            if (!this.restClient.requestOtp(extras).success) {
                throw new StandardException(this.context, StatusCode.OTHER_ERROR,
                        null, "MDN OTP response success property is false");
            }

            return new LoginResult(context, null);
        } catch (IOException e) {
            return toStandardException(e);
        }
    }

    /**
     * Complete Password reset request.
     */
    @Override
    public LoginResult updateAccount(ProvisioningRequest request) throws StandardException {
        // Same authenticate call as startProvisioning, with the email code sent as a customer param.
        // Unlike startProvisioning, stored logins, the verification record and the email-verified
        // flag are left as they are.
        try {
            ProvisioningConfig config = new ProvisioningConfig();
            config.requestType = "CHANGE_PASSWORD_OTP_VALIDATE";
            config.identification = request.username;
            config.password = new String(request.password);
            config.handshakeToken = getPushToken();
            // The emailed code travels in customerParams here, whereas sign-up puts its OTP in
            // assetParams.
            config.customerParams.put("EmailCode", request.otp);
            config.applicationParams.put("EULAAccepted", true);

            UnifiedAccountRestClient.AuthenticateResponse response = this.restClient.authenticate(config);

            // This should not be happening. response.account should never be null.
            // If this happens then flag the error.
            if (response.account == null) {
                throw new StandardException(this.context, StatusCode.OTHER_ERROR,
                        null, "Reset password response has no account data.");
            }

            // Store all the incoming parameters to the specified VaultSettings.
            storeAccountSettings(request);

            // If fcm token is registered set fcmTokenRegistered settings to true
            if (isValidValue(config.handshakeToken)) {
                VaultSettings.fcmTokenRegistered.set(true);
            }

            return syncAccounts(this.context, ProvisioningError.toRetryInfo(response.retryParams));
        } catch (IOException e) {
            return toStandardException(e);
        }
    }

    /**
     * Complete sign-up request.
     */
    @Override
    public LoginResult submitKeyPhrase(ProvisioningRequest request) throws StandardException {
        // Sign-up. The OTP goes in an asset parameter and the mdn in phoneNumber. Returns a plain
        // LoginResult instead of calling syncAccounts.
        try {
            ProvisioningConfig config = new ProvisioningConfig();
            config.requestType = "MDN_OTP_VALIDATE";
            config.identification = request.username;
            config.phoneNumber = request.mdn;
            config.password = new String(request.password);
            config.handshakeToken = getPushToken();
            config.assetParams.put("OTPCode", request.otp);
            config.applicationParams.put("EULAAccepted", true);

            UnifiedAccountRestClient.AuthenticateResponse response = this.restClient.authenticate(config);

            // This should not be happening. response.account should never be null.
            // If this happens then flag the error.
            if (response.account == null) {
                throw new StandardException(this.context, StatusCode.OTHER_ERROR,
                        null, "Sign-up response has no account data.");
            }

            // Store all the incoming parameters to the specified VaultSettings.
            storeAccountSettings(request);

            // Without a required registration step the startup work is done right away.
            if (!context.getResources().getBoolean(R.bool.AccountRegistrationRequired)) {
                // The value returned by createStartupResult is discarded; this flow returns a
                // plain LoginResult either way.
                createStartupResult(this.context);
            }

            // If fcm token is registered set fcmTokenRegistered settings to true
            if (isValidValue(config.handshakeToken)) {
                VaultSettings.fcmTokenRegistered.set(true);
            }

            return new LoginResult(this.context, null);
        } catch (IOException e) {
            return toStandardException(e);
        }
    }

    /**
     * Authenticate with the single sign-on data of the device.
     */
    @Override
    public LoginResult requestKeyPhrase(ProvisioningRequest request) throws StandardException {
        try {
            ProvisioningRequestData requestData = new ProvisioningRequestData();
            // The SSO call carries only the push token. The username and mdn that
            // storeAccountSettings writes below still come from the request.
            requestData.handshakeToken = getPushToken();

            UnifiedAccountRestClient.AuthenticateResponse response = this.restClient.authenticateSso(requestData);
            if (response.account == null) {
                throw new StandardException(this.context, StatusCode.OTHER_ERROR,
                        null, "SSO response has no account data.");
            }

            // Store all the incoming parameters to the specified VaultSettings.
            storeAccountSettings(request);

            // Check if email is already verified then set the account email verification status to true.
            VaultSettings.accountEmailVerified.set(isEmailVerified());

            // If fcm token is registered set fcmTokenRegistered settings to true
            if (isValidValue(requestData.handshakeToken)) {
                VaultSettings.fcmTokenRegistered.set(true);
            }

            return syncAccounts(this.context, ProvisioningError.toRetryInfo(response.retryParams));
        } catch (IOException e) {
            return toStandardException(e);
        }
    }

    /**
     * Not supported.
     */
    @Override
    public LoginResult restoreAccount(ProvisioningRequest request) throws StandardException {
        throw new UnsupportedOperationException();
    }

    /**
     * Requires at least two characters. The "0" that getPushToken sends for a missing token fails
     * this check, as do null and empty strings.
     */
    private boolean isValidValue(String s) {
        return !TextUtils.isEmpty(s) && s.length() > 1;
    }

    private String getPushToken() {
        // A null or empty token becomes "0", so every config carries a non-empty handshakeToken.
        String result = PushTokenProvider.getToken();
        if (TextUtils.isEmpty(result)) {
            result = "0";
        }
        return result;
    }

    /**
     * Takes the first error code from the service's error body and throws it as a StatusCode,
     * together with the lockout policy from that body. Several codes share one status. Any code
     * not listed falls to StandardException.from, including the 0 that ProvisioningError reports
     * for a non-HTTP failure, a 5xx or an unknown body. For example, an HTTP error below 500 whose
     * body's first code is 51033 yields EMAIL_OTP_INVALID.
     */
    private LoginResult toStandardException(IOException exception) throws StandardException {
        ProvisioningError pe = ProvisioningError.fromException(exception);
        switch (pe.code) {
            case 51004:
                throw new StandardException(this.context, StatusCode.MDN_OTP_INVALID, pe.retry, exception);
            case 51033:
                throw new StandardException(this.context, StatusCode.EMAIL_OTP_INVALID, pe.retry, exception);
            case 51059:
                throw new StandardException(this.context, StatusCode.MDN_OTP_LIMIT, pe.retry, exception);
            case 51076:
                throw new StandardException(this.context, StatusCode.EMAIL_OTP_LIMIT, pe.retry, exception);
            case 51015:
            case 51016:
            case 51019:
            case 51062:
                throw new StandardException(this.context, StatusCode.USERNAME_EXISTS, pe.retry, exception);
            case 51008:
            case 51010:
            case 51017:
            case 51032:
            case 51065:
            case 52152:
                throw new StandardException(this.context, StatusCode.LOGIN_INVALID, pe.retry, exception);
            case 51054:
            case 51069:
            case 51072:
            case 51073:
                throw new StandardException(this.context, StatusCode.INVALID_VERIFICATION_CODE_LOCKOUT, pe.retry, exception);
            case 51066:
            case 51067:
            case 51068:
                throw new StandardException(this.context, StatusCode.DEVICE_EXISTS, pe.retry, exception);
            default:
                throw StandardException.from(this.context, exception);
        }
    }

    @Override
    public LoginResult checkStatus() throws StandardException {
        // Asks whether the email of the stored username is verified, so it depends on an earlier
        // sign-in having written VaultSettings.username. The result carries no retry limits.
        try {
            ProvisioningToken token = new ProvisioningToken();
            token.value = VaultSettings.username.get();

            UnifiedAccountRestClient.CheckEmailStatusResponse response = this.restClient.checkEmailStatus(token);
            return new LoginResult(this.context, response.verified, null);
        } catch (IOException e) {
            return toStandardException(e);
        }
    }

    @Override
    public LoginResult verifyCode(String code) throws StandardException {
        // The reply is not read: reaching the return without an IOException counts as success.
        try {
            VerificationCodeRequest verificationRequest = new VerificationCodeRequest();
            verificationRequest.code = code;
            this.restClient.verifyEmail(verificationRequest);
            return new LoginResult(this.context, null);
        } catch (IOException e) {
            return toStandardException(e);
        }
    }
}
