/*
 * Parses the subscription reply and applies its side effects: the device password GUID from the
 * body is saved, then the first header named subscriptionType, matched ignoring case, is
 * normalized into response.subscription and compared with the stored plan through the service's
 * onSubscriptionChanged.
 */
package com.renratro.passwordvault.subscription;

import android.text.TextUtils;

import com.renratro.android.lib.common.http.Header;
import com.renratro.android.lib.common.http.rest.JsonResponseHandler;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.provisioning.MdnResponse;

import java.io.IOException;
import java.io.InputStream;

class SubscriptionResponseHandler extends JsonResponseHandler<MdnResponse> {
    final SubscriptionService service;

    SubscriptionResponseHandler(SubscriptionService service) {
        this.service = service;
    }

    @Override
    public MdnResponse readResponse(int statusCode, Header[] headers, InputStream inputStream) throws IOException {
        MdnResponse response = super.readResponse(statusCode, headers, inputStream);
        if (response == null) {
            // An empty body still yields a response object, so the headers are applied either way.
            response = new MdnResponse();
        }
        // Stored before the plan below, so an upgrade's rescheduling already sees the device password.
        if (!TextUtils.isEmpty(response.devicePasswordGuid)) {
            VaultSettings.devicePassword.set(response.devicePasswordGuid);
        }

        for (Header header : headers) {
            if ("subscriptionType".equalsIgnoreCase(header.getName())) {
                response.subscription = SubscriptionPlan.normalizePlan(header.getValue());

                String newSubscription = response.subscription;
                String oldSubscription = VaultSettings.subscriptionType.get();
                service.onSubscriptionChanged(oldSubscription, newSubscription);

                // Only the first matching header counts; without one, response.subscription keeps
                // its parsed value and no change is reported.
                break;
            }
        }

        return response;
    }
}
