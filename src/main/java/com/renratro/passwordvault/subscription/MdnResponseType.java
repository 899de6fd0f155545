/*
 * TypeToken subclass that captures the MdnResponse type, which fetchMdnResponse hands to its JSON
 * handler.
 */
package com.renratro.passwordvault.subscription;

import com.renratro.passwordvault.provisioning.MdnResponse;
import com.google.gson.reflect.TypeToken;

class MdnResponseType extends TypeToken<MdnResponse> {
    final SubscriptionService service;

    MdnResponseType(SubscriptionService service) {
        this.service = service;
    }
}
