package com.renratro.android.lib.common.util;

import android.content.Context;

/**
 * The network check of the app's own NetworkUtils, under the names the callers use.
 */
public class NetworkUtils extends com.renratro.passwordvault.util.NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkConnected(context);
    }
}
