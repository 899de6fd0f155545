/*
 * Gson type token for the IdentifyMe response payload, keeping its generic type available at
 * runtime for deserialization.
 */
package com.renratro.passwordvault.analytics;

import com.google.gson.reflect.TypeToken;

class IdentifyMeResponseType extends TypeToken<IdentifyMeRestClient.IdentifyMeResponsePayload>
{
    private final IdentifyMeRestClient restClient;
    
    IdentifyMeResponseType(IdentifyMeRestClient restClient)
    {
        this.restClient = restClient;
    }
}
