package com.renratro.android.lib.common.configuration;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The typed configuration: named values loaded from the app's settings file, read converted to the
 * asked type. A changed value is told to the listeners and to the "ConfigurationChangedHandler"
 * handlers. TypedConfiguration, ConfigurationManager and ConfigurationValues are other names of it
 * and share its values.
 */
public class AppConfiguration2 {
    private static final AppConfiguration2 instance = new AppConfiguration2();
    private static final Map<String, Object> values = new ConcurrentHashMap<String, Object>();
    private static final List<ConfigurationListener> listeners = new CopyOnWriteArrayList<ConfigurationListener>();

    public static AppConfiguration2 getInstance() {
        return instance;
    }

    public <T> T get(String key, Class<T> type, T defaultValue) {
        Object value = values.get(key);
        return value == null ? defaultValue : TypeConverter.convert(value, type);
    }

    public <T> T getValue(String key, Class<T> type, T defaultValue) {
        return get(key, type, defaultValue);
    }

    public void addListener(ConfigurationListener listener) {
        listeners.add(listener);
    }

    /**
     * Loads every entry of a properties stream; each one counts as a change.
     */
    public void load(InputStream in) throws IOException {
        Properties properties = new Properties();
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        for (String key : properties.stringPropertyNames()) {
            put(key, properties.getProperty(key));
        }
    }

    /**
     * Sets a value (null removes it) and tells listeners and handlers when it changed.
     */
    public void put(String key, Object value) {
        Object old = value == null ? values.remove(key) : values.put(key, value);
        if (old == null ? value == null : old.equals(value)) {
            return;
        }
        Context context = (Context) AppConfiguration.getInstance().get("AppContext");
        String oldValue = old == null ? null : old.toString();
        String newValue = value == null ? null : value.toString();
        for (ConfigurationListener listener : listeners) {
            listener.onConfigChanged(context, key, oldValue, newValue);
        }
        for (ConfigurationListener handler : ConfigurationHandlers.getInstance().<ConfigurationListener>getHandlers("ConfigurationChangedHandler")) {
            handler.onConfigChanged(context, key, oldValue, newValue);
        }
    }
}
