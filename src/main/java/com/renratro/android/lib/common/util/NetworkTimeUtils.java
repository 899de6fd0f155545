/*
 * Reports whether the device sets its clock from the network, reading the global AUTO_TIME setting
 * and treating a missing value as off.
 */
package com.renratro.android.lib.common.util;

import android.content.Context;
import android.provider.Settings;

public class NetworkTimeUtils {
    public static boolean isAutomaticNetworkTimeEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }
}
