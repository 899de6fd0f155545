package com.renratro.android.lib.provisioning.sso;

import android.text.TextUtils;

import com.renratro.android.lib.provisioning.UnifiedAccountSetting;

/**
 * Answers single sign-on requests with the session stored in {@link UnifiedAccountSetting}.
 * Subclasses may add extras or refuse some callers.
 */
public class SingleSignOnManager {

    /**
     * @param packageName the package of the app that asks
     * @return the stored session, or null when no account has signed in on this device
     */
    public SingleSignOn getSingleSignOn(String packageName) {
        String refreshToken = UnifiedAccountSetting.RefreshToken.getValue();
        if (TextUtils.isEmpty(refreshToken)) {
            return null;
        }

        SingleSignOn sso = new SingleSignOn();
        sso.idToken = UnifiedAccountSetting.IdToken.getValue();
        sso.idTokenExpiration = UnifiedAccountSetting.IdTokenExpiration.<Long>getValue();
        sso.refreshToken = refreshToken;
        sso.refreshTokenExpiration = UnifiedAccountSetting.RefreshTokenExpiration.<Long>getValue();
        sso.applicationId = UnifiedAccountSetting.ApplicationId.getValue();
        sso.customerId = UnifiedAccountSetting.CustomerId.getValue();
        sso.assetId = UnifiedAccountSetting.AssetId.getValue();
        sso.reportingId = UnifiedAccountSetting.ReportingId.getValue();
        sso.accountId = UnifiedAccountSetting.AccountId.getValue();
        sso.contract = UnifiedAccountSetting.Contract.getValue();
        return sso;
    }
}
