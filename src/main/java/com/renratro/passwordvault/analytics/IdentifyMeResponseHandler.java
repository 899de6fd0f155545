/*
 * Deserializes the IdentifyMe JSON payload through the base JSON handler, then copies its identity
 * and campaign fields into VaultSettings before handing the payload back. When the service sends
 * no distinct id, the app instance id is stored in its place. That id is computed from the
 * application context held in AppConfiguration.
 */
package com.renratro.passwordvault.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.http.Header;
import com.renratro.android.lib.common.http.rest.JsonResponseHandler;
import com.renratro.passwordvault.VaultSettings;

import java.io.IOException;
import java.io.InputStream;

/**
 * Populates DistinctId, UtmSource, UtmContent, UtmCampaign, UtmVariant
 * settings if they were returned in IdentifyMe service response.
 */
class IdentifyMeResponseHandler extends JsonResponseHandler<IdentifyMeRestClient.IdentifyMeResponsePayload>
{
    private final IdentifyMeRestClient restClient;

    IdentifyMeResponseHandler(IdentifyMeRestClient restClient)
    {
        this.restClient = restClient;
    }

    @Override
    public IdentifyMeRestClient.IdentifyMeResponsePayload readResponse(int httpCode,
            Header[] headers, InputStream payloadSream) throws IOException
    {
        // The base class builds the payload from the stream; its fields are then read directly
        // with no null check on the payload itself.
        IdentifyMeRestClient.IdentifyMeResponsePayload response = super.readResponse(httpCode, headers, payloadSream);

        // if we didn't get a value for distinctId then
        // we default to the app instance id.
        String distinctId = response.DistinctId;
        if(TextUtils.isEmpty(distinctId))
        {
			Context context = (Context) AppConfiguration.getInstance().get("AppContext");
            distinctId = AnalyticsProperties.getAppInstanceId(context);
        }

        VaultSettings.distinctId.set(distinctId);
        // The utm fields are passed to their settings exactly as returned, with no emptiness check
        // like the one applied to the distinct id.
        VaultSettings.utmSource.set(response.UtmSource);
        VaultSettings.utmContent.set(response.UtmContent);
        VaultSettings.utmCampaign.set(response.UtmCampaign);
        VaultSettings.utmVariant.set(response.UtmVariant);

        return response;
    }
}
