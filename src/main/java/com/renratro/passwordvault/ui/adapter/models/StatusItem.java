/*
 * Adapter entry for a status or header row whose data is a resource id and whose getType is the
 * given status code. An optional login list rides along with it.
 */
package com.renratro.passwordvault.ui.adapter.models;

import com.renratro.passwordvault.applogin.LoginInfo;

import java.util.List;

public class StatusItem extends ModelItem<Integer> {
    private int statusCode;
    private List<LoginInfo> logins;

    public StatusItem(int type, int resId) {
        // Passes a null login list, so getLogins returns null for items built this way.
        this(type, resId, null);
    }

    public StatusItem(int type, int resId, List<LoginInfo> logins) {
        super(300, resId);
        statusCode = type;
        this.logins = logins;
    }

    @Override
    public int getType() {
        return statusCode;
    }

    public List<LoginInfo> getLogins() {
        return logins;
    }

    public boolean isLoginsHeader() {
        return statusCode == 302;
    }

    public boolean isCardsHeader() {
        return statusCode == 304;
    }
}
