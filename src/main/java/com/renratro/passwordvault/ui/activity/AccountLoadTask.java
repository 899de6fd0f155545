/*
 * Loads the stored logins off the main thread using the current session key, then hands their
 * usernames to the owning activity as suggestions. The store is read in doInBackground, and the
 * activity is only touched in onPostExecute, which runs on the UI thread.
 */
package com.renratro.passwordvault.ui.activity;

import android.os.AsyncTask;

import com.renratro.passwordvault.applogin.CategorizedLogins;
import com.renratro.passwordvault.applogin.LoginInfoStore;
import com.renratro.passwordvault.util.SessionManager;

class AccountLoadTask extends AsyncTask<Void, Void, CategorizedLogins> {

    final BaseLoginAccountActivity activity;

    AccountLoadTask(BaseLoginAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    protected CategorizedLogins doInBackground(Void... unused) {
        return new LoginInfoStore().getCategorizedLogins(SessionManager.getSessionKey());
    }

    @Override
    protected void onPostExecute(CategorizedLogins logins) {
        super.onPostExecute(logins);
        // Only the usernames list is passed on, with false as the second setSuggestions argument.
        activity.setSuggestions(logins.usernames, false);
    }

}
