/*
 * Lazily created process-wide wrapper around one named preference store. getInstance builds it on
 * first use from the application context held in AppConfiguration. put writes through a
 * PreferenceAccessor over that store, and getAll reads the raw SharedPreferences map back.
 */
package com.renratro.android.lib.provisioning;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.persistence.VersionedSharedPreferences;
import com.renratro.android.lib.common.settings.PreferenceAccessor;

public class ProvisioningSettings {

    private static ProvisioningSettings instance;

    private final SharedPreferences preferences;
    private final PreferenceAccessor settings;

    private ProvisioningSettings(Context context) {
        preferences = new VersionedSharedPreferences(context, "unified_provisioning_settings");
        settings = new PreferenceAccessor(preferences);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. AppConfiguration must
     * already hold an "AppContext" entry when this first runs.
     */
    public static synchronized ProvisioningSettings getInstance() {
        if (instance == null) {
            Context context = (Context)AppConfiguration.getInstance().get("AppContext");
            instance = new ProvisioningSettings(context);
        }

        return instance;
    }

    public void put(String key, Object value) {
        settings.saveValue(key, value);
    }

    public Map<String, ?> getAll() {
        // Returns every entry in the store, including keys written by put.
        return preferences.getAll();
    }
}
