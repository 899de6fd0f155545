/*
 * Gson TypeToken that captures ClientKeysRestClient.KeyWrapper, so getType() keeps its generic
 * information for JSON binding.
 */
package com.renratro.passwordvault.csid;

import com.google.gson.reflect.TypeToken;

class KeyWrapperToken extends TypeToken<ClientKeysRestClient.KeyWrapper> {
  final ClientKeysRestClient clientKeysRestClient;

  KeyWrapperToken(ClientKeysRestClient clientKeysRestClient) {
    this.clientKeysRestClient = clientKeysRestClient;
  }
}
