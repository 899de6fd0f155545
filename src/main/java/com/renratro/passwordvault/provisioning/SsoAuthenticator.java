/*
 * Finds single sign-on data offered by other installed apps and loads it into
 * UnifiedAccountSetting. For each package that PackageFinder reports, fetchSingleSignOnFrom binds
 * to that package's SingleSignOnService and blocks on a Latch until SsoServiceConnection leaves a
 * result or an exception. findSingleSignOn then picks one answer. getSingleSignOn adds the mdn and
 * email stored in VaultSettings to the base class's answer.
 */
package com.renratro.passwordvault.provisioning;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.util.Latch;
import com.renratro.android.lib.common.util.PackageFinder;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.lib.provisioning.UnifiedAccountSetting;
import com.renratro.android.lib.provisioning.sso.SingleSignOn;
import com.renratro.android.lib.provisioning.sso.SingleSignOnManager;
import com.renratro.android.lib.provisioning.sso.SingleSignOnService;
import com.renratro.passwordvault.VaultSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SsoAuthenticator extends SingleSignOnManager {

    private final Logger logger = LoggerFactory.getLogger(SsoAuthenticator.class);

    @Override
    public SingleSignOn getSingleSignOn(String packageName) {
        SingleSignOn sso = super.getSingleSignOn(packageName);

        if (sso != null) {

            // Without an "AppContext" in AppConfiguration, the answer is returned with the extras
            // the base class gave it.
            Context context = (Context) AppConfiguration.getInstance().get("AppContext");

            if (context != null) {

                Map<String, Object> extras = new HashMap<>();
                extras.put("mdn", VaultSettings.mdn.get());
                extras.put("email", VaultSettings.username.get());

                // Replaces any extras map the base class set instead of merging into it.
                sso.extras = extras;
            }
        }

        return sso;
    }

    public SingleSignOn findSingleSignOn(Context context) {
        List<String> packageNames = PackageFinder.findSsoPackages(context);

        if (packageNames.isEmpty()) {
            return null;
        }

        SingleSignOn result = null;

        // Packages are tried in the order PackageFinder returns them, and a failure in one is
        // logged before the loop moves on. An entry with neither email nor mdn is never chosen,
        // and a later mdn-only entry replaces an earlier one. With entries A (mdn only), B
        // (neither) and C (mdn only), the result is C.
        for (String packageName : packageNames) {
            try {
                SingleSignOn sso = fetchSingleSignOnFrom(context, packageName);

                if (sso == null) {
                    continue;
                }

                // An entry with an email wins; one with only an mdn is kept as a fallback.
                if (!TextUtils.isEmpty((String) sso.extras.get("email"))) {
                    result = sso;
                    break;
                }

                if (!TextUtils.isEmpty((String) sso.extras.get("mdn"))) {
                    result = sso;
                    continue;
                }

            } catch (Exception e) {
                logger.warn("Unable to fetch authentication data from %s", e, packageName);
            }
        }

        // The chosen entry's tokens and ids become the UnifiedAccountSetting values that
        // AccountProvisioner.storeAccountSettings copies into VaultSettings.
        if (result != null) {
            UnifiedAccountSetting.IdToken.setValue(result.idToken);
            UnifiedAccountSetting.IdTokenExpiration.setValue(result.idTokenExpiration);
            UnifiedAccountSetting.RefreshToken.setValue(result.refreshToken);
            UnifiedAccountSetting.RefreshTokenExpiration.setValue(result.refreshTokenExpiration);
            UnifiedAccountSetting.ApplicationId.setValue(result.applicationId);
            UnifiedAccountSetting.CustomerId.setValue(result.customerId);
            UnifiedAccountSetting.AssetId.setValue(result.assetId);
            UnifiedAccountSetting.ReportingId.setValue(result.reportingId);
            UnifiedAccountSetting.AccountId.setValue(result.accountId);
            UnifiedAccountSetting.Contract.setValue(result.contract);
        }

        return result;
    }

    private SingleSignOn fetchSingleSignOnFrom(Context context, String packageName) throws Exception {
        // The call blocks on the latch until the service answers, so it refuses to run on the main
        // thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new NetworkOnMainThreadException();
        }
        Latch lock = new Latch();

        // One-element arrays let the connection callback, which Android runs on the main thread,
        // hand its result and its exception back to this thread.
        Exception[] errors = new Exception[1];
        SingleSignOn[] services = new SingleSignOn[1];

        SsoServiceConnection connection = new SsoServiceConnection(this, lock, services, errors, context);
        Intent intent = new Intent();
        intent.setClassName(packageName, SingleSignOnService.class.getName());
        // If binding fails, nothing is awaited and null is returned.
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            lock.await();

            try {
                // The connection already unbinds itself after answering, so this second unbind may
                // throw; that exception is ignored.
                context.unbindService(connection);
            } catch (Exception e) {
                // do nothing
            }

            if (errors[0] != null) {
                throw errors[0];
            }
        }

        return services[0];
    }
}
