package com.renratro.passwordvault.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.recommended.PackageWhitelist;
import com.renratro.passwordvault.ui.home.AppItem;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public final class AppUtils {
    public static boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email)) return false;

        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidUrl(String loginUrl) {
        if (TextUtils.isEmpty(loginUrl)) return false;

        return Patterns.WEB_URL.matcher(loginUrl).matches();
    }

    public static String ensureHttps(String urlString) {
        return !URLUtil.isNetworkUrl(urlString) ? "https://" + urlString : urlString;
    }

    public static void addSavedItem(String packageName) {
        Set<String> toSave = new HashSet<>();
        toSave.add(packageName);
        mergeIntoStored(toSave);
    }

    public static String resolveAppName(Context ctx, String username, String app, String url) {
        // A non-empty username wins, then the brand name from the URL, then the app label.
        if (!TextUtils.isEmpty(username)) return username;

        return resolveName(ctx, app, url);
    }

    public static String resolveName(Context ref, String appId, String url) {
        if (!TextUtils.isEmpty(url)) return getBrandName(url);
        if (!TextUtils.isEmpty(appId)) return getAppLabel(ref, appId);
        return null;
    }

    public static String getVersionName(Context mContext) {
        String versionName = null;
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionName;
    }

    public static void openPlayStore(Context ctx, String appId) {
        Uri marketUri = Uri.parse("market://details?id=" + appId);
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            String playUrl = "https://play.google.com/store/apps/details?id=" + appId;
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playUrl)));
        }
    }

    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            if (pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES) != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException ignored) {}
        return false;
    }

    public static String getDomainPart(String s) {
        // Example: "com.example.app" gives "example". Input without a dot is returned lowercased
        // and trimmed.
        String cleaned = s.toLowerCase().trim();
        String[] parts = cleaned.split("\\.");
        return parts.length > 1 ? parts[1] : cleaned;
    }

    public static String getBrandName(String url) {
        if (url == null) return null;

        String rawName = url.toLowerCase().trim();
        try {
            URL _url = new URL(ensureHttps(rawName));
            rawName = _url.getHost();

            String[] parts = rawName.split("\\.");
            int len = parts.length;
            for (int i = len - 2; i >= 0; i--) {
                if (len < 2) continue;
                String part = parts[i];
                if ("com".equals(part) || "org".equals(part) || "edu".equals(part) || "ph".equals(part) || "co".equals(part)) continue;
                return new StringBuilder(part).replace(0, 1, String.valueOf(part.charAt(0)).toUpperCase()).toString();
            }
            // Reached when every candidate label was skipped. Example: "co.com" gives "com".
            return parts.length > 1 ? parts[1] : rawName;
        } catch (MalformedURLException ignored) {}

        // A malformed URL yields the lowercased, trimmed input.
        return rawName;
    }

    public static String getAppLabel(Context ctx, String packageName) {
        if (packageName == null) return null;

        final PackageManager mgr = ctx.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = mgr.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // For a package that is not installed, the label falls back to its second dotted
            // segment.
            return getDomainPart(packageName);
        }

        return mgr.getApplicationLabel(appInfo).toString();
    }

    public static List<ApplicationInfo> getLaunchableApps(Context context, JSONArray dismissedArray) {
        final PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> applicationInfoList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        List<ApplicationInfo> appList = new ArrayList<>();
        for (ApplicationInfo app : applicationInfoList) {
            // Keeps apps that have a launcher entry, are not allowed by PackageWhitelist and were
            // not dismissed. A null dismissedArray removes nothing on the dismissal side.
            if (packageManager.getLaunchIntentForPackage(app.packageName) != null && !PackageWhitelist.isPackageAllowed(app.packageName) && !containsString(dismissedArray, app.packageName)) {
                appList.add(app);
            }
        }
        return appList;
    }

    public static JSONArray loadStoredArray() {
        String json = VaultSettings.dismissedAppList.get();
        if (json != null) {
            try {
                return new JSONArray(json);
            } catch (JSONException e) {}
        }
        // Returns null both when nothing is stored and when the stored text is not a JSON array.
        return null;
    }

    public static void mergeIntoStored(Set<String> toSave) {
        if (toSave.isEmpty()) return;

        // If the stored value cannot be parsed, it is replaced by a new array holding only toSave.
        JSONArray existing = loadStoredArray();
        if (existing == null) {
            existing = new JSONArray();
        }
        for (String save : toSave) {
            boolean alreadySaved = false;
            // Linear duplicate check. Elements that cannot be read as strings are skipped rather
            // than failing the merge.
            for (int i = 0, n = existing.length(); i < n; i++) {
                try {
                    if (save.equals(existing.getString(i))) {
                        alreadySaved = true;
                        break;
                    }
                } catch (JSONException e) {}
            }
            if (!alreadySaved) {
                existing.put(save);
            }
        }
        VaultSettings.dismissedAppList.set(existing.toString());
    }

    public static boolean containsString(JSONArray array, String value) {
        if (array == null) return false;

        for (int i = 0, n = array.length(); i < n; i++) {
            try {
                String element = array.getString(i);
                // Empty elements never match.
                if (!TextUtils.isEmpty(element) && element.equals(value)) return true;
            } catch (JSONException ignored) {}
        }
        return false;
    }

    public static int countLaunchableApps(Context context) {
        JSONArray dismissedArray = loadStoredArray();
        List<ApplicationInfo> apps = getLaunchableApps(context, dismissedArray);
        return apps != null ? apps.size() : 0;
    }

    public static Map<String, ApplicationInfo> loadAppsInto(Context context, List<AppItem> destList) {
        // Passes null, so dismissed apps are included here.
        List<ApplicationInfo> apps = AppUtils.getLaunchableApps(context, null);
        final PackageManager packageManager = context.getPackageManager();
        Map<String, ApplicationInfo> appMap = new HashMap<>();
        for (ApplicationInfo applicationInfo : apps) {
            CharSequence label = applicationInfo.loadLabel(packageManager);
            // Apps with an empty label are left out of both the map and destList.
            if (!(label == null || label.length() == 0)) {
                // The key joins the lowercased label with the package name, so two apps sharing a
                // label do not overwrite each other.
                appMap.put(label.toString().toLowerCase() + applicationInfo.packageName, applicationInfo);
                AppItem appItem = new AppItem();
                appItem.label = label.toString();
                appItem.packageName = applicationInfo.packageName;
                try {
                    Drawable appIcon = packageManager.getApplicationIcon(applicationInfo.packageName);
                    // AdaptiveIconDrawable exists only from API 26, hence the version check before
                    // the instanceof.
                    if (Build.VERSION.SDK_INT >= 26 && appIcon instanceof AdaptiveIconDrawable) {
                        appIcon = IconUtils.convertAdaptiveIcon(context, (AdaptiveIconDrawable) appIcon);
                    }
                    appItem.icon = appIcon;
                } catch (PackageManager.NameNotFoundException ignored) {}
                // An app whose icon cannot be loaded is still added, without an icon.
                destList.add(appItem);
            }
        }
        return appMap;
    }
}
