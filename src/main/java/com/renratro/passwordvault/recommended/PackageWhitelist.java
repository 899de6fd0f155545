/*
 * Keeps a static set of allowed package names. The set is filled from FeatureFlags when the class
 * loads and can be extended at run time. Lookups trim and lowercase the name, so an added entry
 * matches only if it was stored in lowercase.
 */
package com.renratro.passwordvault.recommended;

import android.content.Context;

import com.renratro.passwordvault.FeatureFlags;

import java.util.Set;

public class PackageWhitelist {
    private static Set<String> packages = FeatureFlags.getAllowedPackages();


    public static void addOwnPackage(Context context) {
        if (context == null) {
            return;
        }
        packages.add(context.getPackageName());
    }

    public static void addPackages(Set<String> packages) {
        PackageWhitelist.packages.addAll(packages);
    }

    public static boolean isPackageAllowed(String packageName) {
        return packageName != null && packages.contains(packageName.trim().toLowerCase());
    }
}
