/*
 * Gson TypeToken that captures BreachRestClient.BreachWrapper, so getType() survives erasure for
 * JSON binding.
 */
package com.renratro.passwordvault.csid;

import com.google.gson.reflect.TypeToken;

class BreachWrapperTypeToken extends TypeToken<BreachRestClient.BreachWrapper> {
  final BreachRestClient breachRestClient;

  BreachWrapperTypeToken(BreachRestClient breachRestClient) {
    this.breachRestClient = breachRestClient;
  }
}
