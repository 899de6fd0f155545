package com.renratro.passwordvault.ui.adapter.models;

import com.renratro.passwordvault.applogin.LoginInfo;

/**
 * The type field is always 100, but getType() returns the value passed to the constructor.
 */
public class LoginItem extends ModelItem<LoginInfo> {

    private int type2;

    public LoginItem(int type, LoginInfo data) {
        super(100, data);
        type2 = type;
    }

    @Override
    public int getType() {
        return type2;
    }
}
