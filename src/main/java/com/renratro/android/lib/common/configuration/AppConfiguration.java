package com.renratro.android.lib.common.configuration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The object registry: process-wide objects by name, such as the application context under
 * "AppContext". ObjectRegistry is another name of it.
 */
public class AppConfiguration {
    private static final AppConfiguration instance = new AppConfiguration();
    private static final Map<String, Object> objects = new ConcurrentHashMap<String, Object>();

    public static AppConfiguration getInstance() {
        return instance;
    }

    public Object get(String name) {
        return objects.get(name);
    }

    public Object getValue(String name) {
        return get(name);
    }

    /**
     * A value of the typed configuration {@link AppConfiguration2}.
     */
    public <T> T getValue(String key, Class<T> type, T defaultValue) {
        return AppConfiguration2.getInstance().get(key, type, defaultValue);
    }

    public void put(String name, Object value) {
        objects.put(name, value);
    }
}
