package com.renratro.android.lib.provisioning.sso;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.renratro.android.lib.common.configuration.AppClassRegistry;
import com.renratro.android.lib.common.configuration.AppConfiguration2;

/**
 * Bound by other apps (by this class's name in this package) to share the unified account session.
 * Only a caller that presents the configured "UnifiedSsoApiKey" gets an answer.
 */
public class SingleSignOnService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new ISingleSignOn.Stub() {
            @Override
            public SingleSignOn requestSingleSignOn(String apiKey) {
                String knownKey = AppConfiguration2.getInstance().get("UnifiedSsoApiKey", String.class, null);
                if (knownKey == null || !knownKey.equals(apiKey)) {
                    return null;
                }
                String caller = getPackageManager().getNameForUid(Binder.getCallingUid());
                SingleSignOnManager provider = (SingleSignOnManager) AppClassRegistry.getInstance().get("UnifiedSingleSignOnProvider");
                return provider.getSingleSignOn(caller);
            }
        };
    }
}
