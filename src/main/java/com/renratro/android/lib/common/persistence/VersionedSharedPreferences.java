/*
 * Wraps a private SharedPreferences file in which each key holds a JSON array of entries that pair
 * a version with a value. Reads parse the array with Gson and return the last entry. Writes go
 * through VersionedEditor, which reparses the stored array, drops the current version's entry and
 * appends a new one. The version code is read once in the constructor, so after an app update the
 * next write adds a new entry instead of replacing the old one. contains, the listeners, commit
 * and apply pass straight through to the wrapped file.
 */
package com.renratro.android.lib.common.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.renratro.android.lib.common.util.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences that keep, for each key, the last value written by each app version, as a JSON
 * list of entries; reads return the newest. String sets are not supported (get gives the default,
 * put does nothing). The TypeToken subclasses $2..$6 and VersionedEditor$7 give the list types.
 */
public class VersionedSharedPreferences implements SharedPreferences {
    private final SharedPreferences delegate;
    /**
     * The app's version code when this object was built. Every entry written through this instance
     * carries it.
     */
    private final int version;
    private final Gson gson = new Gson();

    public static class Entry<T> {
        public int version;
        public T value;
    }

    public VersionedSharedPreferences(Context context, String name) {
        delegate = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        version = AppUtils.getVersionCode(context);
    }

    private <T> T newest(String key, TypeToken<?> listType, T defaultValue) {
        List<Entry<T>> entries = read(key, listType.getType());
        // The last entry wins because put always appends. For example, [{1,"a"},{3,"b"}] reads
        // "b", and a later write "x" from version 1 gives [{3,"b"},{1,"x"}], which reads "x".
        return entries.isEmpty() ? defaultValue : entries.get(entries.size() - 1).value;
    }

    private <T> List<Entry<T>> read(String key, Type listType) {
        String json = delegate.getString(key, null);
        // A key never written, or JSON that parses to null, gives an empty list, so the caller
        // gets its default. Text that is not valid JSON makes Gson throw.
        List<Entry<T>> entries = json == null ? null : gson.<List<Entry<T>>>fromJson(json, listType);
        return entries == null ? new ArrayList<Entry<T>>() : entries;
    }

    @Override
    public Map<String, ?> getAll() {
        Map<String, Object> values = new HashMap<String, Object>();
        for (String key : delegate.getAll().keySet()) {
            // Each value is read as an untyped Object, so Gson returns JSON numbers as Double. For
            // example, an int 5 comes back as 5.0.
            values.put(key, newest(key, new TypeToken<ArrayList<Entry<Object>>>() {}, null));
        }
        return values;
    }

    @Override
    public String getString(String key, String defaultValue) {
        return newest(key, new VersionedSharedPreferences$2(this), defaultValue);
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValues) {
        return defaultValues;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return newest(key, new VersionedSharedPreferences$3(this), defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return newest(key, new VersionedSharedPreferences$4(this), defaultValue);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return newest(key, new VersionedSharedPreferences$5(this), defaultValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return newest(key, new VersionedSharedPreferences$6(this), defaultValue);
    }

    @Override
    public boolean contains(String key) {
        return delegate.contains(key);
    }

    @Override
    public Editor edit() {
        // Each call opens a new editor on the wrapped file, and its changes stay pending until
        // commit or apply.
        return new VersionedEditor();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        // Listeners are called with the raw keys. Reading the key through this class inside the
        // callback gives the newest entry.
        delegate.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        delegate.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Adds each value as the entry of the current app version, replacing that version's entry.
     */
    public class VersionedEditor implements Editor {
        /**
         * All writes from this editor go to one underlying editor, so they are committed together.
         */
        private final Editor editor = delegate.edit();

        @Override
        public Editor putString(String key, String value) {
            // A null string removes the whole key, which drops the entries of every version, not
            // only the current one.
            return value == null ? remove(key) : put(key, value);
        }

        @Override
        public Editor putStringSet(String key, Set<String> values) {
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            return put(key, value);
        }

        @Override
        public Editor putLong(String key, long value) {
            return put(key, value);
        }

        @Override
        public Editor putFloat(String key, float value) {
            return put(key, value);
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            return put(key, value);
        }

        private Editor put(String key, Object value) {
            // The list is read from the committed file, not from this editor's pending writes. Two
            // puts to one key before a commit therefore leave the stored list plus only the second
            // value.
            List<Entry<Object>> entries = read(key, new VersionedSharedPreferences$VersionedEditor$7(this).getType());
            // Walking backwards lets remove(i) run without skipping the entry that shifts into
            // position i.
            for (int i = entries.size() - 1; i >= 0; i--) {
                if (entries.get(i).version == version) {
                    entries.remove(i);
                }
            }
            Entry<Object> entry = new Entry<Object>();
            entry.version = version;
            entry.value = value;
            // Appending puts this version last, which is the entry that newest reads.
            entries.add(entry);
            editor.putString(key, gson.toJson(entries));
            return this;
        }

        @Override
        public Editor remove(String key) {
            editor.remove(key);
            return this;
        }

        @Override
        public Editor clear() {
            // On commit this clears every key in the wrapped file, including keys not written
            // through this class.
            editor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return editor.commit();
        }

        @Override
        public void apply() {
            editor.apply();
        }
    }
}
