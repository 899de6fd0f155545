package com.renratro.android.lib.common.configuration;

import android.content.Context;

/**
 * Told when a configuration value changes.
 */
public interface ConfigurationListener {
    void onConfigChanged(Context context, String key, String oldValue, String newValue);
}
