/*
 * Runs LoginLoadTask2's background load, then attaches each login's app icon and hands the result
 * to the owning LoginListAdapter2 on the UI thread. Adaptive icons on Android O and later are
 * converted with IconUtils.fromAdaptiveIcon, and logins whose package is not installed keep their
 * current icon. The adapter's list, loaded flag and selected ids are set and the view refreshed
 * before the superclass's onPostExecute runs.
 */
package com.renratro.passwordvault.ui.home;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginInfoStore;
import com.renratro.passwordvault.util.IconUtils;

import java.util.List;

/**
 * Load loginInfos and icon
 */
class IconFetchTask extends LoginLoadTask2 {
    final LoginListAdapter2 owner;

    IconFetchTask(final LoginListAdapter2 owner, Context context, SelectionListener listener,
            final boolean withDetails, final String text, final String missingText, final String maxText) {

        super(context, listener, withDetails, text, missingText, maxText);
        this.owner = owner;
    }

    @Override
    protected LoginInfoStore.Result<List<LoginInfo>> doInBackground(final Void... voids) {
        final LoginInfoStore.Result<List<LoginInfo>> result = super.doInBackground(voids);
        final List<LoginInfo> infos = result.getValue();

        final PackageManager packageManager = owner.context.getPackageManager();
        // The loaded list is changed in place, so the superclass must return a non-null list.
        for (final LoginInfo loginInfo : infos) {
            if (!TextUtils.isEmpty(loginInfo.packageName)) {
                try {
                    Drawable icon = packageManager.getApplicationIcon(packageManager
                            .getApplicationInfo(loginInfo.packageName, 0));

                    // The SDK check comes first because AdaptiveIconDrawable exists only from API
                    // 26.
                    loginInfo.icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                            icon instanceof AdaptiveIconDrawable
                            ? IconUtils.fromAdaptiveIcon(owner.context, (AdaptiveIconDrawable)icon) : icon;
                } catch (PackageManager.NameNotFoundException e) {
                    // Ignore
                }
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(LoginInfoStore.Result<List<LoginInfo>> result) {
        // The fields are assigned before notifyDataSetChanged so the rebind sees the new list.
        owner.loginInfos = result.getValue();
        owner.setLoaded(true);
        owner.selectedIds = result.getUsernames();
        owner.notifyDataSetChanged();
        super.onPostExecute(result);
    }


}
