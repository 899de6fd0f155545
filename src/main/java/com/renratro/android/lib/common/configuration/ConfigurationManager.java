package com.renratro.android.lib.common.configuration;

/**
 * Another name of the typed configuration {@link AppConfiguration2}: the same values.
 */
public class ConfigurationManager extends AppConfiguration2 {
    private static final ConfigurationManager instance = new ConfigurationManager();

    public static ConfigurationManager getInstance() {
        return instance;
    }
}
