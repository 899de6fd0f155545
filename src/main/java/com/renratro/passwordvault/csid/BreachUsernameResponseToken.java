/*
 * Gson TypeToken that captures BreachUsernameRestClient.BreachResponseWrapper as a runtime type,
 * so getType() keeps its generic information despite erasure.
 */
package com.renratro.passwordvault.csid;

import com.google.gson.reflect.TypeToken;

class BreachUsernameResponseToken extends TypeToken<BreachUsernameRestClient.BreachResponseWrapper> {
  final BreachUsernameRestClient breachUsernameRestClient;

  BreachUsernameResponseToken(BreachUsernameRestClient breachUsernameRestClient) {
    this.breachUsernameRestClient = breachUsernameRestClient;
  }
}
