package com.renratro.android.lib.common.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Code handler for setting or obtaining setting value.
 */
public class PreferenceSetting {

    private final Context context;
    private final PreferenceAccessor accessor;
    private final Enum key;
    private final Object defaultValue;
    private final SettingConverter converter;

    /**
     * Creates an enum handler for the given enum key.
     *
     * @param context          the {@link Context} holding the application
     * @param aPreferences     the {@link SharedPreferences} instance to use
     * @param aKey             the {@link Enum} key used for the setting
     * @param aDefaultValue    the default value associated with the key
     * @param aSettingConverter an {@link SettingConverter} instance that will handle data transformation if needed (may be <code>null</code> if unnecessary)
     */
    public PreferenceSetting(Context context, SharedPreferences aPreferences, Enum aKey, Object aDefaultValue, SettingConverter aSettingConverter) {
        // Keeps the application context so that a shorter-lived Context passed in is not held.
        this.context = context.getApplicationContext();
        accessor = new PreferenceAccessor(aPreferences);
        key = aKey;
        defaultValue = aDefaultValue;
        converter = aSettingConverter;
    }

    /**
     * Sets the value of this setting.
     *
     * @param aValue the value to assign to this setting
     */
    public void setValue(Object aValue) {
        // A null value skips the converter and removes the key.
        if (aValue != null && converter != null) {
            aValue = converter.serialize(context, aValue);
        }
        accessor.saveValue(key.name(), aValue);
    }

    /**
     * Gets the value of this setting.
     *
     * @param <T> the type of the setting's value
     * @return the setting's value or <code>null</code> if none was found
     */

    public <T> T getValue() {
        Object value;
        // When nothing is stored, the default comes back and still passes through deserialize
        // below.
        value = accessor.getValue(key.name(), defaultValue);

        // The converter receives null when the key is absent and the default is null.
        if (converter != null) {
            value = converter.deserialize(context, value);
        }

        return (T) value;
    }


}
