/*
 * Adapter list entry holding a list of LoginInfo, with type 4 both stored and returned.
 */
package com.renratro.passwordvault.ui.adapter.models;

import com.renratro.passwordvault.applogin.LoginInfo;

import java.util.List;

public class LoginsItem extends ModelItem<List<LoginInfo>> {

    public LoginsItem(List<LoginInfo> data) {
        super(4, data);
    }

    @Override
    public int getType() {
        return 4;
    }
}
