/*
 * Adapter list entry holding a single LoginInfo with a caller-chosen view type.
 */
package com.renratro.passwordvault.ui.adapter.models;

import com.renratro.passwordvault.applogin.LoginInfo;

public class LoginItem extends ModelItem<LoginInfo> {

    private int viewType;

    public LoginItem(int type, LoginInfo data) {
        super(100, data);
        viewType = type;
    }

    /**
     * Returns the type passed to the constructor, not the 100 the constructor stores in the type
     * field.
     */
    @Override
    public int getType() {
        return viewType;
    }
}
