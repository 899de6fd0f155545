package com.renratro.android.lib.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Phone number and IMEI, or null where the permission or the release does not allow them.
 */
public class DeviceUtils {
    public static String getPhoneNumber(Context context) {
        try {
            return telephony(context).getLine1Number();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getImei(Context context) {
        try {
            return telephony(context).getDeviceId();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) SystemServiceUtils.getService(context, Context.TELEPHONY_SERVICE);
    }
}
