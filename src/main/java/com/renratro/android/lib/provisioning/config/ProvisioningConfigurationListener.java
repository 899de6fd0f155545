package com.renratro.android.lib.provisioning.config;

import android.content.Context;

import com.renratro.android.lib.common.configuration.ConfigurationListener;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.lib.provisioning.UnifiedSessionProvider;

/**
 * Added by UnifiedProvisioning.init. When a unified-account setting (a "Unified..." key such as the
 * API key, carrier or a service URL) changes its value, the stored id token no longer fits, so the
 * session is cleared and the next request refreshes it under the new configuration.
 */
public class ProvisioningConfigurationListener implements ConfigurationListener {
    private static final Logger logger = LoggerFactory.getLogger(ProvisioningConfigurationListener.class);

    @Override
    public void onConfigChanged(Context context, String key, String oldValue, String newValue) {
        if (key == null || !key.startsWith("Unified") || oldValue == null || oldValue.equals(newValue)) {
            return;
        }
        try {
            new UnifiedSessionProvider(context).clearSession();
        } catch (Exception e) {
            logger.error("Unable to clear the unified session", e);
        }
    }
}
