/*
 * Gson TypeToken that captures BreachUsernameRestClient.BreachWrapper as a runtime type, so
 * getType() keeps its generic information despite erasure.
 */
package com.renratro.passwordvault.csid;

import com.google.gson.reflect.TypeToken;

class BreachUsernameWrapperToken extends TypeToken<BreachUsernameRestClient.BreachWrapper> {
  final BreachUsernameRestClient breachUsernameRestClient;

  BreachUsernameWrapperToken(BreachUsernameRestClient breachUsernameRestClient) {
    this.breachUsernameRestClient = breachUsernameRestClient;
  }
}
