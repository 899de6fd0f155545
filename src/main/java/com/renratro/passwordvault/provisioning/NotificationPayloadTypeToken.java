/*
 * Gson type token for VaultProvisioning.NotificationPayload as a generic type, holding a reference
 * to the VaultProvisioning that created it.
 */
package com.renratro.passwordvault.provisioning;

import com.google.gson.reflect.TypeToken;

class NotificationPayloadTypeToken extends TypeToken<VaultProvisioning.NotificationPayload> {
    final VaultProvisioning owner;

    NotificationPayloadTypeToken(final VaultProvisioning provisioning) {
        super();
        this.owner = provisioning;
    }
}
