/*
 * Adds headers on top of those of the token manager. Each authenticated request also carries the
 * token under AuthToken, beside the Authorization header the parent sets, and the default set
 * gains DevId, carrier and package headers. refreshToken calls addDefaultHeaders on this object,
 * so the token request itself also carries these extra headers.
 */
package com.renratro.passwordvault.http;

import android.content.Context;

import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.android.lib.common.http.Header;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.util.List;

public class AuthHeaderManager extends AuthTokenManager
{
    private Context context;
    private Logger logger2 = LoggerFactory.getLogger(AuthHeaderManager.class);

    public AuthHeaderManager(Context context)
    {
        super(context);
        this.context = context;
    }

    @Override
    public void addAuthHeaders(List<Header> headers, AuthToken authToken)
    {
        super.addAuthHeaders(headers, authToken);
        setHeader(headers, "AuthToken", authToken.authToken);
    }

    @Override
    public void addDefaultHeaders(List<Header> headers)
    {
        super.addDefaultHeaders(headers);
        // DevId repeats the configured ApiKey value, which the base class already sends under the
        // ApiKey name.
        setHeader(headers, "DevId", AppConfiguration2.getInstance().getValue("ApiKey", String.class, null));
        setHeader(headers, "x-psscep-carrierId", AppConfiguration2.getInstance().getValue("AnalyticsCarrierId", String.class, null));
        setHeader(headers, "x-psscep-packageId", context.getPackageName());
    }
}
