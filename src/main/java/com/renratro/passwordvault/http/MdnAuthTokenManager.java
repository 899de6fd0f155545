/*
 * Token manager for devices without an account yet. While the stored account id is empty, the
 * token is requested from the MdnAuthServiceUrl address with the stored mdn as username. Once an
 * account id exists, it uses the inherited URL and username setting.
 */
package com.renratro.passwordvault.http;

import android.content.Context;
import android.text.TextUtils;

import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.util.MdnUtil;

public class MdnAuthTokenManager extends AuthTokenManager
{
    private String mdnAuthUrl;

    public MdnAuthTokenManager(Context context)
    {
        super(context);
        mdnAuthUrl = AppConfiguration2.getInstance().getValue("MdnAuthServiceUrl", String.class, null);
    }

    @Override
    String getAuthUrl() {
        if (TextUtils.isEmpty(VaultSettings.accountId.get())) {
            return mdnAuthUrl;
        }
        else {
            return authServiceUrl;
        }
    }

    @Override
    String getUsername() {
        return MdnUtil.format((!TextUtils.isEmpty(VaultSettings.accountId.get())
                ? VaultSettings.username : VaultSettings.mdn).get());
    }
}
