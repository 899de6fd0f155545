/*
 * Loads the current user's logins off the main thread and reports how many were found.
 * onPreExecute tells the listener a refresh is starting, doInBackground reads from LoginInfoStore
 * with the session key, and onPostExecute reports the list size. Both cancel paths route into
 * onPostExecute, so the listener hears back even when the task is cancelled.
 */
package com.renratro.passwordvault.ui.home;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginInfoStore;
import com.renratro.passwordvault.util.Comparators;
import com.renratro.passwordvault.util.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginLoadTask2 extends AsyncTask<Void, Void, LoginInfoStore.Result<List<LoginInfo>>> {
    private final SelectionListener callback;
    private final boolean useUsername;
    private final Context context;
    private final String username;
    private final String serviceName;
    private final String locale;


    public LoginLoadTask2(Context context, SelectionListener callback, boolean useUsername, String username, String serviceName,
        String locale) {
        this.callback = callback;
        this.useUsername = useUsername;
        this.context = context;
        this.username = username;
        this.serviceName = serviceName;
        this.locale = locale;
    }

    @Override
    protected void onCancelled(LoginInfoStore.Result<List<LoginInfo>> result) {
        // Cancellation after the work has finished still reports the size of the computed result.
        onPostExecute(result);
    }

    @Override
    protected void onPostExecute(LoginInfoStore.Result<List<LoginInfo>> result) {
        if (callback != null) {
            List<LoginInfo> list = result == null ? null : result.getValue();
            // A null result or null list counts as zero logins.
            callback.onPositionChanged((list == null ? 0 : list.size()));
        }
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onRefresh();
        }
    }

    @Override
    protected LoginInfoStore.Result<List<LoginInfo>> doInBackground(Void... params) {
        byte[] key = SessionManager.getSessionKey();
        // Without a session key, or when a username is required but empty, the task returns empty
        // lists instead of reading the store.
        if (key != null && (!useUsername || !TextUtils.isEmpty(username))) {
            LoginInfoStore store = new LoginInfoStore();
            LoginInfoStore.Result<List<LoginInfo>> result = null;
            if (!useUsername) {
                // Without a username it takes the logins of type 1 and pairs them with an empty
                // username list.
                result = new LoginInfoStore.Result<>(store.getLoginsByType(key, 1), new ArrayList<>(0));
            } else {
                result = store.getLoginsWithUsernames(key, username, serviceName);
            }
            // Both lists are sorted in place: logins by the name comparator and usernames in
            // natural string order.
            Collections.sort(result.getValue(), Comparators.LOGIN_NAME_COMPARATOR);
            Collections.sort(result.getUsernames());
            return result;
        } else {
            return new LoginInfoStore.Result<>(new ArrayList<>(0), new ArrayList<>());
        }
    }

    @Override
    protected void onCancelled() {
        // The no-argument cancel path has no result, so it reports zero.
        onPostExecute(null);
    }

}
