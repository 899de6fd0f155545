/*
 * Loads categorized logins off the UI thread, adds app icons and the expanded flag of the selected
 * login, and leaves building list items to the subclass's buildItems. onPreExecute calls the
 * callback's onStart, and onPostExecute sends onResult the launchable-app count, the items, the
 * usernames and the categorized result. Cancellation also reaches onResult through onCancelled. A
 * full load also stores record counts in VaultSettings, while a cached load filters by the search
 * text.
 */
package com.renratro.passwordvault.ui.home;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.applogin.CategorizedLogins;
import com.renratro.passwordvault.applogin.LoginFilter;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginInfoStore;
import com.renratro.passwordvault.ui.adapter.models.ModelItem;
import com.renratro.passwordvault.util.AppUtils;
import com.renratro.passwordvault.util.Comparators;
import com.renratro.passwordvault.util.IconUtils;
import com.renratro.passwordvault.util.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class LoginLoadTask extends AsyncTask<Void, Void, List<ModelItem>> {
    final Context context;
    private final LoadCallback listener;
    private final boolean fromCache;
    /**
     * Stays null when doInBackground returns early, so getIds yields an empty list and the
     * callback gets null as its fourth value.
     */
    private CategorizedLogins result;
    private final String searchText;
    final boolean showRecommended;
    final boolean showBreached;
    private final LoginInfo selectedLogin;
    /**
     * Set on every doInBackground path and read in onPostExecute.
     */
    int count;

    protected LoginLoadTask(Context context, LoadCallback loadCallback, boolean cached, String searchText,
            boolean showRecommended, boolean showBreached, LoginInfo selectedLogin) {
        this.listener = loadCallback;
        this.fromCache = cached;
        this.context = context;
        this.searchText = searchText;
        this.showRecommended = showRecommended;
        this.showBreached = showBreached;
        this.selectedLogin = selectedLogin;
    }

    @Override
    protected void onCancelled(List<ModelItem> result) {
        // The callback still gets onResult after onStart when the task is cancelled, with whatever
        // items the background work returned.
        onPostExecute(result);
    }

    @Override
    protected void onPostExecute(List<ModelItem> list) {
        if (listener != null) {
            listener.onResult(count, list, getIds(), result);
        }
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected List<ModelItem> doInBackground(Void... voids) {
        final byte[] sessionKey = SessionManager.getSessionKey();
        // Without a session key nothing can be decrypted, and a cached load with no search text
        // has nothing to filter, so buildItems gets null and only the app count is computed.
        if (sessionKey == null || (fromCache && TextUtils.isEmpty(searchText))) {
            count = AppUtils.countLaunchableApps(context);
            return buildItems(null);
        }

        final LoginInfoStore infoStore = new LoginInfoStore();

        // Only a full load refreshes the VaultSettings counters; counts taken from a filtered
        // result would cover only the matches.
        if (!fromCache) {
            result = infoStore.getCategorizedLogins(sessionKey);
            VaultSettings.noOfStolenPasswords.set(result.getBreachedCount());
            VaultSettings.noOfIncompleteRecords.set(result.getPartialCount());
            VaultSettings.noOfCompleteRecords.set(result.getCompleteCount());
            VaultSettings.noOfHashedRecords.set(infoStore.getStoredCount());
        } else {
            result = infoStore.getFilteredCategorizedLogins(sessionKey, new LoginFilter.Builder()
                    .withSearchText(searchText));
        }

        // Each category is sorted here; DefaultLoginLoadTask sorts its merged list again.
        Collections.sort(result.completeLogins, Comparators.LOGIN_NAME_COMPARATOR);
        Collections.sort(result.partialLogins, Comparators.LOGIN_NAME_COMPARATOR);
        Collections.sort(result.scannedLogins, Comparators.LOGIN_NAME_COMPARATOR);

        final PackageManager pm = context.getPackageManager();
        // Collects distinct package names from complete and partial logins only; scanned logins
        // are sorted but get no icons.
        HashSet<String> packageNames = new HashSet<>();

        for (LoginInfo loginInfo : result.completeLogins) {
            loadAppIcon(pm, packageNames, loginInfo);
        }

        for (LoginInfo loginInfo : result.partialLogins) {
            loadAppIcon(pm, packageNames, loginInfo);
        }

        // The gathered names go to AppUtils.mergeIntoStored before the app count is taken.
        AppUtils.mergeIntoStored(packageNames);

        count = AppUtils.countLaunchableApps(context);

        return buildItems(result);
    }

    @Override
    protected void onCancelled() {
        onPostExecute(null);
    }

    private void loadAppIcon(final PackageManager pm, final Set<String> packageNames, final LoginInfo loginInfo) {
        if (!TextUtils.isEmpty(loginInfo.packageName)) {
            if (packageNames != null) {
                // The name is recorded before the icon lookup, so a package that is not installed
                // is still collected.
                packageNames.add(loginInfo.packageName);
            }

            try {
                Drawable icon = pm.getApplicationIcon(pm.getApplicationInfo(loginInfo.packageName, 0));
                loginInfo.icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                        icon instanceof AdaptiveIconDrawable ?
                        IconUtils.fromAdaptiveIcon(context, (AdaptiveIconDrawable) icon) : icon;
            } catch (PackageManager.NameNotFoundException e) {
                // Ignore
            }
        }

        // Marks the selected login expanded by id; loginInfo.id must be non-null when a selection
        // exists.
        if (selectedLogin != null && loginInfo.id.equals(selectedLogin.id)) {
            loginInfo.isExpanded = true;
        }
    }

    protected abstract List<ModelItem> buildItems(CategorizedLogins result);

    List<String> getIds() {
        // Returns an empty list on the early-return path, where result is null.
        return result != null ? result.usernames : new ArrayList<>();
    }

    /**
     * onResult receives its values in a fixed order that LoadResultHandler reads by index.
     */
    public interface LoadCallback {
        void onStart();

        void onResult(Object... data);
    }
}
