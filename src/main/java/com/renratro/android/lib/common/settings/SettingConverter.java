/*
 * Converts a setting value to its stored form and back.
 */
package com.renratro.android.lib.common.settings;

import android.content.Context;

public interface SettingConverter<T> {

    Object serialize(Context context, T value);

    T deserialize(Context context, Object value);
}
