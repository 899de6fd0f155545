/*
 * Two stateless helpers: a connectivity check based on the active network, and a host extraction
 * for URLs done with plain string cuts.
 */
package com.renratro.passwordvault.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {



    public static boolean isNetworkConnected(Context context) {

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing ConnectivityManager or no active network is treated as offline.
        if (connectivityManager == null) {
            return false;
        }

        final NetworkInfo activeNetwork =
                connectivityManager.getActiveNetworkInfo();

        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    public static String extractHost(String url) {
        if (url == null) {
            return null;
        }

        int p = url.indexOf("//");
        if (p >= 0) {
            url = url.substring(p + 2);
        }
        p = url.indexOf("/");
        if (p >= 0) {
            url = url.substring(0, p);
        }
        p = url.indexOf("?");
        if (p >= 0) {
            url = url.substring(0, p);
        }

        return url;
    }

}
