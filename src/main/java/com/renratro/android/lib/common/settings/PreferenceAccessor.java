package com.renratro.android.lib.common.settings;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.renratro.android.lib.common.configuration.TypeConverter;

import java.util.Map;
import java.util.Set;

/**
 * Reads and writes typed preference values. Only String, Integer, Long, Float, Boolean and Set
 * values are supported.
 */
public class PreferenceAccessor {

    private final SharedPreferences preferences;

    public PreferenceAccessor(SharedPreferences aPreferences) {
        preferences = aPreferences;
    }

    /**
     * Writes the given value for the key into the editor, removing the key when the value is <code>null</code>.
     *
     * @param aKey   the preference key for the setting
     * @param aValue the value to associate with the key
     */
    public SharedPreferences.Editor putValue(SharedPreferences.Editor preferencesEditor, String aKey, Object aValue) {
        if (aValue != null) {
            if (aValue instanceof String) {
                preferencesEditor.putString(aKey, (String) aValue);
            } else if (aValue instanceof Integer) {
                preferencesEditor.putInt(aKey, (Integer) aValue);
            } else if (aValue instanceof Long) {
                preferencesEditor.putLong(aKey, (Long) aValue);
            } else if (aValue instanceof Float) {
                preferencesEditor.putFloat(aKey, (Float) aValue);
            } else if (aValue instanceof Boolean) {
                preferencesEditor.putBoolean(aKey, (Boolean) aValue);
            } else if (aValue instanceof Set) {
                // The Set is passed on as Set<String> without checking its elements.
                preferencesEditor.putStringSet(aKey, (Set<String>) aValue);
            } else {
                // Double, Short and other value types are rejected here.
                throw new UnsupportedOperationException("Unknown type could not be handled.");
            }
        } else {
            // A null value deletes the key rather than storing null.
            preferencesEditor.remove(aKey);
        }
        return preferencesEditor;
    }

    /**
     * Saves the given value for the key to the preferences and commits it.
     *
     * @param aKey   the preference key for the setting
     * @param aValue the value to associate with the key
     */
    @SuppressLint("CommitPrefEdits")
    public void saveValue(String aKey, Object aValue) {
        SharedPreferences.Editor editor = preferences.edit();
        putValue(editor, aKey, aValue);
        // commit writes synchronously, and its success result is ignored.
        editor.commit();
    }

    /**
     * Gets the stored value for the key, read according to the type of the default value.
     *
     * @param <T> the type of the setting's value
     * @return the setting's value or <code>null</code> if none was found
     */

    public <T> T getValue(String aKey, Object defaultValue) {
        // The default's runtime type picks the typed getter. If the stored value has another type,
        // the platform getter throws ClassCastException.
        T value = null;

        // Without a default, the raw stored object comes back as whatever type it was saved as, or
        // null if the key is absent.
        if (defaultValue == null) {
            Map<String, ?> values = preferences.getAll();
            value = (T) values.get(aKey);
        } else {
            if (defaultValue instanceof String) {
                String stringDefaultValue = TypeConverter.convert(defaultValue, String.class);
                value = (T) preferences.getString(aKey, stringDefaultValue);
            } else if (defaultValue instanceof Integer) {
                Integer intDefaultValue = TypeConverter.convert(defaultValue, Integer.class);
                value = (T) (Integer) preferences.getInt(aKey, intDefaultValue);
            } else if (defaultValue instanceof Long) {
                Long convert = TypeConverter.convert(defaultValue, Long.class);
                value = (T) (Long) preferences.getLong(aKey, convert);
            } else if (defaultValue instanceof Float) {
                Float floatDefaultValue = TypeConverter.convert(defaultValue, Float.class);
                value = (T) (Float) preferences.getFloat(aKey, floatDefaultValue);
            } else if (defaultValue instanceof Boolean) {
                Boolean boolDefaultValue = TypeConverter.convert(defaultValue, Boolean.class);
                value = (T) (Boolean) preferences.getBoolean(aKey, boolDefaultValue);
            } else if (defaultValue instanceof Set) {
                Set<String> setDefaultValue = TypeConverter.convert(defaultValue, Set.class);
                value = (T) preferences.getStringSet(aKey, setDefaultValue);
            } else {
                throw new UnsupportedOperationException("Unknown preference type could not be handled: " + defaultValue.getClass().getComponentType());
            }
        }
        return value;
    }
}
