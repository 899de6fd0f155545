/*
 * Adapter list entry holding a list of LoginInfo, with type 2 both stored and returned.
 */
package com.renratro.passwordvault.ui.adapter.models;

import com.renratro.passwordvault.applogin.LoginInfo;

import java.util.List;

public class SecondaryLoginsItem extends ModelItem<List<LoginInfo>> {

    public SecondaryLoginsItem(List<LoginInfo> data) {
        super(2, data);
    }

    @Override
    public int getType() {
        return 2;
    }
}
