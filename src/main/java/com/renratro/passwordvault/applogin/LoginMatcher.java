/*
 * Provides two predicates used when filtering logins. matchesSignatures needs both package names
 * to be non-empty and a non-empty stored signature array. It compares the installed signatures of
 * the first package, element by element and in order, with the stored ones. If the first package
 * is not installed, it falls back to asking PackageManager whether the two packages' signatures
 * match. matchesSearch ignores case and accepts containment in either direction on the display
 * name, or an exact app name.
 */
package com.renratro.passwordvault.applogin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

public final class LoginMatcher {
    public static boolean matchesSignatures(String packageOne, Context ctx, String packageTwo, Signature[] packageTwoSignature) {
        boolean result = false;

        if (!TextUtils.isEmpty(packageOne) && !TextUtils.isEmpty(packageTwo)
                && packageTwoSignature != null && packageTwoSignature.length != 0) {
            PackageManager pm = ctx.getPackageManager();
            result = false;
            try {
                Signature[] sigs = pm.getPackageInfo(packageOne, PackageManager.GET_SIGNATURES).signatures;
                // A different count or any unequal element returns false at once and skips the
                // checkSignatures fallback.
                if (sigs == null || sigs.length != packageTwoSignature.length) {
                    return false;
                }
                for (int i = 0; i < sigs.length; i++) {
                    if (!sigs[i].equals(packageTwoSignature[i])) {
                        return false;
                    }
                }
                result = true;
            } catch (PackageManager.NameNotFoundException e) {
                // we couldn't find the package, fall through to the package signature check.
            }
            // Reached only after a full element match or when the first package is not installed;
            // this check can only turn the result to true.
            if (pm.checkSignatures(packageOne, packageTwo) == PackageManager.SIGNATURE_MATCH) {
                result = true;
            }
        }

        return result;
    }

    static boolean matchesSearch(String searchText, LoginInfo loginInfo) {
        boolean result = false;

        // Example: search "gmail work" matches display name "Gmail" because the search contains
        // the name. The length check stops an empty display name from matching every search.
        boolean displayNameMatches = loginInfo.displayName != null && (loginInfo.displayName.toLowerCase().contains(searchText.toLowerCase()) || (loginInfo.displayName.length() != 0 && searchText.toLowerCase().contains(loginInfo.displayName.toLowerCase())));
        // The app name must equal the search text apart from case; partial app name matches do not
        // count.
        boolean appNameEquals = loginInfo.appName != null && loginInfo.appName.toLowerCase().equals(searchText.toLowerCase());
        result = displayNameMatches || appNameEquals;

        return result;
    }
}
