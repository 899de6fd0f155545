/*
 * Looks up system services through the application context rather than the one passed in;
 * getService is the same lookup under another name.
 */
package com.renratro.android.lib.common.util;

import android.content.Context;

public class SystemServiceUtils {
    public static Object getSystemService(Context context, String name) {
        return context.getApplicationContext().getSystemService(name);
    }

    public static Object getService(Context context, String name) {
        return getSystemService(context, name);
    }
}
