/*
 * Checks the SharedPreferences implementations and the settings layer built on them.
 * SecureSharedPreferences must return every value type through a fresh instance while its backing
 * preferences file holds neither the key name nor the value as written. VersionedSharedPreferences
 * must return the latest write after overwrites and honour remove. Two tests guard against entries
 * whose names and values could be confused once stored. The last test covers PreferenceAccessor
 * reading by the type of its default, PreferenceSetting with a custom SettingConverter, and a
 * DeviceSetting that is saved and cleared.
 */
package com.renratro.android.lib.common.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.renratro.android.lib.common.settings.DeviceSetting;
import com.renratro.android.lib.common.settings.PreferenceAccessor;
import com.renratro.android.lib.common.settings.PreferenceSetting;
import com.renratro.android.lib.common.settings.SettingConverter;
import com.renratro.passwordvault.util.EncryptedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    enum Key { Sample }

    /**
     * commit writes synchronously, so the values are on disk before a new instance over the same
     * name reads them.
     */
    private static void putEachType(SharedPreferences preferences) {
        // 1L << 40 is outside the int range, so the long must come back without truncation.
        preferences.edit().putString("s", "text").putInt("i", 7).putLong("l", 1L << 40).putFloat("f", 1.5f).putBoolean("b", true).commit();
    }

    private static void assertEachType(SharedPreferences preferences) {
        assertEquals("text", preferences.getString("s", null));
        assertEquals(7, preferences.getInt("i", 0));
        assertEquals(1L << 40, preferences.getLong("l", 0));
        assertEquals(1.5f, preferences.getFloat("f", 0), 0);
        assertTrue(preferences.getBoolean("b", false));
        // A key that was never written must return the caller's default.
        assertEquals("fallback", preferences.getString("missing", "fallback"));
    }

    @Test
    public void secureAndVersionedPreferencesKeepValuesOfEachType() {
        SecureSharedPreferences secure = new SecureSharedPreferences(context, "secure");
        putEachType(secure);
        // A new instance over the same name reads the values back, which shows that they were
        // persisted and not just held by the first instance.
        assertEachType(new SecureSharedPreferences(context, "secure"));
        // Reads the raw file without the wrapper: no stored key may equal "s" and no stored value
        // may equal "text", so both names and values are transformed before storage.
        for (Map.Entry<String, ?> stored : context.getSharedPreferences("secure", Context.MODE_PRIVATE).getAll().entrySet()) {
            assertFalse(stored.getKey().equals("s") || stored.getValue().equals("text"));
        }
        // getAll on the wrapper must give back the plain value.
        assertEquals("text", secure.getAll().get("s"));

        VersionedSharedPreferences versioned = new VersionedSharedPreferences(context, "versioned");
        putEachType(versioned);
        // Two more writes to "s" end on the original "text", so the checks below read the last
        // write after an overwrite.
        versioned.edit().putString("s", "newer").commit();
        versioned.edit().putString("s", "text").commit();
        assertEachType(new VersionedSharedPreferences(context, "versioned"));
        assertEquals("text", versioned.getAll().get("s"));
        assertEquals(Boolean.TRUE, versioned.getAll().get("b"));
        // After remove, contains must report the key as absent.
        versioned.edit().remove("s").commit();
        assertFalse(versioned.contains("s"));
    }

    @Test
    public void aDecryptedKeyNameDoesNotTurnUpAsAnotherValuesCiphertext() {
        // The key "user" together with the value "Name" spells the existing key "userName". After
        // getAll has read the store, each key must still return its own value.
        new SecureSharedPreferences(context, "secure2").edit().putString("userName", "a").commit();
        // A second instance over the same file, so the entry from the first instance is read back
        // from storage.
        SecureSharedPreferences preferences = new SecureSharedPreferences(context, "secure2");
        preferences.getAll();
        preferences.edit().putString("user", "Name").commit();
        assertEquals("Name", preferences.getString("user", null));
        assertEquals("a", preferences.getString("userName", null));
    }

    @Test
    public void namesAndValuesThatJoinToTheSameTextKeepTheirOwnValues() {
        SharedPreferences[] stores = { new SecureSharedPreferences(context, "secure3"), new EncryptedPreferences(context, "encrypted3") };
        for (SharedPreferences preferences : stores) {
            // "pin" with "1234" and "pin1" with "234" both join to "pin1234"; each store must
            // still return "234" for pin1.
            preferences.edit().putString("pin", "1234").commit();
            preferences.edit().putString("pin1", "234").commit();
        }
        assertEquals("234", new SecureSharedPreferences(context, "secure3").getString("pin1", null));
        assertEquals("234", new EncryptedPreferences(context, "encrypted3").getString("pin1", null));
    }

    @Test
    public void settingsReadByTheTypeOfTheirDefaultAndConvert() {
        PreferenceAccessor accessor = new PreferenceAccessor(new VersionedSharedPreferences(context, "accessor"));
        // The saved 3 comes back as an Integer when the default is 0. An unknown name returns its
        // default. After null is saved, the default 9 is returned.
        accessor.saveValue("count", 3);
        assertEquals(Integer.valueOf(3), accessor.<Integer>getValue("count", 0));
        assertEquals("none", accessor.<String>getValue("name", "none"));
        accessor.saveValue("count", null);
        assertEquals(Integer.valueOf(9), accessor.<Integer>getValue("count", 9));

        // Stores an int[] as "a,b" text and parses it back; it reads only the first two elements
        // and expects exactly two parts.
        SettingConverter<int[]> converter = new SettingConverter<int[]>() {
            @Override
            public Object serialize(Context context, int[] value) {
                return value[0] + "," + value[1];
            }

            @Override
            public int[] deserialize(Context context, Object value) {
                String[] parts = ((String) value).split(",");
                return new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) };
            }
        };
        // The default "0,0" is given in stored form, and getValue returns it already deserialized,
        // so element 1 is 0 before any set.
        PreferenceSetting setting = new PreferenceSetting(context, new VersionedSharedPreferences(context, "setting"), Key.Sample, "0,0", converter);
        assertEquals(0, setting.<int[]>getValue()[1]);
        setting.setValue(new int[] { 4, 5 });
        assertEquals(5, setting.<int[]>getValue()[1]);

        // Setting null and reading back must give null, not an empty string.
        DeviceSetting.PhoneNumber.setValue("5551234");
        assertEquals("5551234", DeviceSetting.PhoneNumber.getValue());
        DeviceSetting.PhoneNumber.setValue(null);
        assertNull(DeviceSetting.PhoneNumber.getValue());
    }
}
