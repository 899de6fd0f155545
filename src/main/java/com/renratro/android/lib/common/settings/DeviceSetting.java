package com.renratro.android.lib.common.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.persistence.VersionedSharedPreferences;

/**
 * The device settings utilized by this framework.
 */
public enum DeviceSetting {
    /**
     * A null default makes reads return the stored object as saved, or null.
     */
    DeviceImei(null),
    PhoneNumber(null);


    private static SharedPreferences sSharedPreferences;
    private final PreferenceSetting mEnumHandler;

    /**
     * Without a converter, values are stored and read as plain preference types.
     */
    DeviceSetting(Object aDefaultValue) {
        this(aDefaultValue, null);
    }

    /**
     * Runs when the enum class initialises, so "AppContext" must be registered before any constant
     * is first used.
     */
    DeviceSetting(Object aDefaultValue, SettingConverter aConverter) {
        Context context = (Context) AppConfiguration.getInstance().get("AppContext");
        mEnumHandler = new PreferenceSetting(context, getSharedPreferences(), this, aDefaultValue, aConverter);
    }

    /**
     * Lazy and unsynchronised. It is called from the enum constructors, which run during class
     * initialisation.
     */
    private static SharedPreferences getSharedPreferences() {
        if (sSharedPreferences == null) {
            Context context = (Context) AppConfiguration.getInstance().get("AppContext");
            sSharedPreferences = new VersionedSharedPreferences(context, "common_device_settings");
        }
        return sSharedPreferences;
    }

    /**
     * Gets the value of this setting.
     *
     * @param <T> the type of the setting's value
     * @return the setting's value or <code>null</code> if none was found
     */

    public <T> T getValue() {
        return (T) mEnumHandler.getValue();
    }

    /**
     * Sets the value of this setting.
     *
     * @param aValue the value to assign to this setting
     */
    public void setValue(Object aValue) {
        mEnumHandler.setValue(aValue);
    }


}
