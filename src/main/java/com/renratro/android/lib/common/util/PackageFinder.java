/*
 * Lists the package names of other installed apps that declare a service with the single sign-on
 * class name. An empty list means no such app is installed.
 */
package com.renratro.android.lib.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the other installed apps that offer the single sign-on service.
 */
public class PackageFinder {
    static final String SSO_SERVICE = "com.renratro.android.lib.provisioning.sso.SingleSignOnService";

    public static List<String> findSsoPackages(Context context) {
        List<String> packages = new ArrayList<String>();
        PackageManager packageManager = context.getPackageManager();
        // Without GET_SERVICES, info.services would stay null for every package. This app's own
        // package is skipped so that only other apps are returned.
        for (PackageInfo info : packageManager.getInstalledPackages(PackageManager.GET_SERVICES)) {
            if (info.services == null || info.packageName.equals(context.getPackageName())) {
                continue;
            }
            for (ServiceInfo service : info.services) {
                // The match is on the exact class name. break stops at the first match, so each
                // package appears at most once.
                if (SSO_SERVICE.equals(service.name)) {
                    packages.add(info.packageName);
                    break;
                }
            }
        }
        return packages;
    }
}
