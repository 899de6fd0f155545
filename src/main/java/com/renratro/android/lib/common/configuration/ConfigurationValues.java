package com.renratro.android.lib.common.configuration;

/**
 * Another name of the typed configuration {@link AppConfiguration2}: the same values.
 */
public class ConfigurationValues extends AppConfiguration2 {
    private static final ConfigurationValues instance = new ConfigurationValues();

    public static ConfigurationValues getInstance() {
        return instance;
    }
}
