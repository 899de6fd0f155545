/*
 * Loads launchable apps off the main thread and hands them to a RecommendedAppAdapter.
 * doInBackground reads the stored JSON array and asks AppUtils for launchable apps given that
 * array. It turns each app into a name, icon and package entry, then sorts the entries by name.
 * The array is kept in a field so onPostExecute, on the main thread, can store it as the adapter's
 * ignored packages. onPreExecute and onPostExecute bracket the work with progress listener calls.
 */
package com.renratro.passwordvault.recommended;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;

import com.renratro.passwordvault.ui.activity.RecommendedAppActivity;
import com.renratro.passwordvault.util.AppUtils;
import com.renratro.passwordvault.util.Comparators;
import com.renratro.passwordvault.util.IconUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

class LoadAppsTask extends AsyncTask<Void, Void, List<RecommendedAppActivity.ApplicationInfo>> {
    final RecommendedAppAdapter adapter;
    /**
     * Written on the background thread and read in onPostExecute. AsyncTask orders these two
     * steps, so the read sees the write.
     */
    private JSONArray jsonData;

    LoadAppsTask(RecommendedAppAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected List<RecommendedAppActivity.ApplicationInfo> doInBackground(Void... ignored) {
        jsonData = AppUtils.loadStoredArray();
        List<ApplicationInfo> infos = AppUtils.getLaunchableApps(adapter.context, jsonData);
        List<RecommendedAppActivity.ApplicationInfo> appInfos = new ArrayList<>();
        RecommendedAppActivity.ApplicationInfo appInfo;
        for (ApplicationInfo info : infos) {
            appInfo = new RecommendedAppActivity.ApplicationInfo();
            appInfo.appName = info.loadLabel(adapter.context.getPackageManager()).toString();
            Drawable icon = info.loadIcon(adapter.context.getPackageManager());
            // AdaptiveIconDrawable exists only from API 26, so the instanceof check must sit
            // behind this version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (icon instanceof AdaptiveIconDrawable) {
                    icon = IconUtils.convertAdaptiveIcon(adapter.context, (AdaptiveIconDrawable) icon);
                }
            }
            appInfo.appIcon = icon;
            appInfo.packageName = info.packageName;
            appInfos.add(appInfo);
        }
        // Sorted here, off the main thread, so the adapter receives a list already in display
        // order.
        Collections.sort(appInfos, Comparators.APP_NAME_COMPARATOR);

        return appInfos;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (adapter.progressListener != null) {
            adapter.progressListener.onRefresh();
        }
    }

    @Override
    protected void onPostExecute(List<RecommendedAppActivity.ApplicationInfo> recommendedApps) {
        super.onPostExecute(recommendedApps);
        adapter.apps = recommendedApps;
        adapter.ignoredPackages = jsonData;
        // A null stored array becomes an empty one, so removeApp can put packages into it.
        if (adapter.ignoredPackages == null) {
            adapter.ignoredPackages = new JSONArray();
        }
        adapter.notifyDataSetChanged();
        if (adapter.progressListener != null) {
            // Reports the loaded count. For example, 12 apps gives onPositionChanged(12).
            adapter.progressListener.onPositionChanged(adapter.apps.size());
        }
    }
}
