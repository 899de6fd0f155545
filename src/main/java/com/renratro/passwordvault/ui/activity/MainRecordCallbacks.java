/*
 * Inbox-scan callbacks for MainActivity: selected logins are handed to openEmailScan, and the
 * header action discards scanned records.
 */
package com.renratro.passwordvault.ui.activity;

import com.renratro.passwordvault.applogin.LoginFilter;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginInfoStore;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.ui.records.events.InboxScanViewHolder;
import com.renratro.passwordvault.util.SessionManager;

import java.util.List;

class MainRecordCallbacks implements InboxScanViewHolder.OnInboxActionListener {
    final MainActivity activity;

    MainRecordCallbacks(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginsSelected(List<LoginInfo> selectedLogins) {
        activity.openEmailScan(selectedLogins);

    }

    @Override
    public void onHeaderAction(int pos) {
        LoginStore loginStore = new LoginStore();
        LoginInfoStore loginInfoStore = new LoginInfoStore();
        // Every TYPE_SCANNED record for the current session is marked deleted, not only selected
        // ones; only then is the header row at pos removed from the adapter.
        List<LoginInfo> filteredLogins = loginInfoStore.getFilteredLogins(SessionManager.getSessionKey(),
                new LoginFilter.Builder()
                        .withRecordType(LoginInfo.TYPE_SCANNED));
        for (LoginInfo filteredLogin : filteredLogins) {
            loginStore.markLoginDeleted(filteredLogin);
        }
        activity.adapter.removeItem(pos);

    }

}
