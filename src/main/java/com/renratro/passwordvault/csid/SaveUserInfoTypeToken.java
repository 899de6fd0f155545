/*
 * Gson type token that captures the generic SaveUserInfoWrapper type and holds a
 * SaveUserRestClient reference.
 */
package com.renratro.passwordvault.csid;

import com.google.gson.reflect.TypeToken;

class SaveUserInfoTypeToken extends TypeToken<SaveUserRestClient.SaveUserInfoWrapper> {
    final SaveUserRestClient restClient;

    SaveUserInfoTypeToken(SaveUserRestClient restClient) {
        this.restClient = restClient;
    }
}
