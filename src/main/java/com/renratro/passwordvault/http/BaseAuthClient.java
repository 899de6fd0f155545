/*
 * Defines the contract of an auth client: refreshing a token, adding auth headers and clearing the
 * token. It also builds the header set every request starts from, using app configuration, the
 * device locale and stored settings. Subclasses call addDefaultHeaders through super and then add
 * their own headers through setHeader.
 */
package com.renratro.passwordvault.http;

import android.text.TextUtils;

import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.android.lib.common.http.BasicHeader;
import com.renratro.android.lib.common.http.Header;
import com.renratro.passwordvault.VaultSettings;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public abstract class BaseAuthClient
{
    public abstract AuthToken refreshToken(AuthToken expiredToken) throws IOException;
    public abstract void addAuthHeaders(List<Header> headers, AuthToken authToken);
    public abstract void clearToken();

    public void addDefaultHeaders(List<Header> headers)
    {
        String apiKey = AppConfiguration2.getInstance().getValue("ApiKey", String.class, null);
        String carrierId = AppConfiguration2.getInstance().getValue("CarrierId", String.class, null);
        setHeader(headers, "ApiKey", apiKey);
        setHeader(headers, "CarrierId", carrierId);
        // Sends the language's English name, such as "German" for a de locale, rather than a code.
        setHeader(headers, "Locale", Locale.getDefault().getDisplayLanguage(Locale.ENGLISH));
        setHeader(headers, "vn", String.valueOf(101280000));

        String distinctId = VaultSettings.distinctId.get();
        if (!TextUtils.isEmpty(distinctId)) {
            setHeader(headers, "did", distinctId);
        }
    }

    protected void setHeader(List<Header> headers, String name, String value)
    {
        // Replaces the first header whose name matches exactly, case included, and otherwise
        // appends. With [ApiKey=a], setting ApiKey to b gives [ApiKey=b], while apikey would be
        // added as a second entry.
        for (int i = 0, len = headers.size(); i < len; ++i) {
            if (name.equals(headers.get(i).getName())) {
                headers.set(i, new BasicHeader(name, value));
                return;
            }
        }
        headers.add(new BasicHeader(name, value));
    }
}
