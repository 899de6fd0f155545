package com.renratro.android.lib.provisioning;

import android.content.Context;

import app.startup.AppStartup;

import com.renratro.android.lib.common.configuration.AppClassRegistry;
import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.android.lib.provisioning.config.ProvisioningConfigurationListener;
import com.renratro.android.lib.provisioning.sso.SingleSignOnProvider;

/**
 * This handles the initialization of the unified framework.
 */
public class UnifiedProvisioning {
    /**
     * Read and written only inside the synchronized init.
     */
    private static boolean initialized;

    /**
     * Initialize this library. Only the first call has an effect.
     *
     * @param context The context
     */
    public static synchronized void init(Context context) {
        if (initialized) return;
        // The flag is set before the setup steps, so if one throws, later calls still return early
        // and never retry setup.
        initialized = true;

        AppStartup.initialize(context);

        // configuration processing
        AppConfiguration2.getInstance().addListener(new ProvisioningConfigurationListener());

        //noinspection unchecked
        AppClassRegistry.getInstance().register("UnifiedSingleSignOnProvider", SingleSignOnProvider.class);
        AppClassRegistry.getInstance().register("UnifiedSessionProvider", UnifiedSessionProvider.class);
    }

    /**
     * Set the SSO session carrier ID.
     * @param carrierId The SSO carrier ID
     */
    public static void setCarrierId(String carrierId) {
        // Stored under the same key name that authenticate() reads from AppConfiguration2.
        ProvisioningSettings.getInstance().put("UnifiedCarrierId", carrierId);
    }

    /**
     * Set the SSO API key.
     * @param apiKey The API key
     */
    public static void setApiKey(String apiKey) {
        ProvisioningSettings.getInstance().put("UnifiedApiKey", apiKey);
    }
}
