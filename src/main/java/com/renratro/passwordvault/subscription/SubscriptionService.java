/*
 * Fetches subscription data for a given mdn over an authenticated REST client and applies plan
 * changes. fetchMdnResponse sends a GET to the configured base URL plus "/" plus the mdn, also
 * passing the mdn as a header; the response handler reads the subscriptionType header and calls
 * back onSubscriptionChanged, which upgrades, downgrades or just stores the plan.
 */
package com.renratro.passwordvault.subscription;

import android.content.Context;
import android.text.TextUtils;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.android.lib.common.http.BasicHeader;
import com.renratro.android.lib.common.http.Header;
import com.renratro.android.lib.common.http.rest.JsonResponseHandler;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.http.AuthenticatedRestClient;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.passwordvault.provisioning.MdnResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Performs a web service call to check the subscription status.
 */
public class SubscriptionService extends AuthenticatedRestClient {
    private static SubscriptionService instance;
    private String subscriptionServiceUrl = AppConfiguration2.getInstance().get("SubscriptionServiceUrl", String.class, null);


    public SubscriptionService(Context ctx) {
        super(ctx, false);
    }


    /**
     * Synchronized so threads share one lazily built instance, whose context comes from the
     * AppContext entry of the app configuration.
     */
    public static synchronized SubscriptionService getInstance() {
        if (instance == null) {
            Context ctx = (Context) AppConfiguration.getInstance().get("AppContext");
            instance = new SubscriptionService(ctx);
        }

        return instance;
    }


    public MdnResponse fetchMdnResponse(String mdn) throws IOException {
        // An empty mdn returns null with no request.
        if (TextUtils.isEmpty(mdn)) {
            return null;
        }

        BasicHeader header = new BasicHeader("mdn", mdn);
        List<Header> headers = new ArrayList<>();
        headers.add(header);

        JsonResponseHandler<MdnResponse> handler = new SubscriptionResponseHandler(this);
        handler.type = new MdnResponseType(this).getType();

        return (MdnResponse) get(
                subscriptionServiceUrl + "/" + mdn,
                null,
                headers,
                handler
        );
    }

    /**
     * A change into premium upgrades the session, leaving premium downgrades it, and any other
     * change, such as free to invalid, is just stored. Plans that are equal ignoring case do
     * nothing.
     */
    final void onSubscriptionChanged(String oldSubscription, String newSubscription) {
        if (oldSubscription.equalsIgnoreCase(newSubscription)) {
            return;
        }

        if ("premium".equalsIgnoreCase(newSubscription)) {
            AccountSession.getInstance().upgradeToPremium();
        }

        else {
            if ("premium".equalsIgnoreCase(oldSubscription)) {
                AccountSession.getInstance().downgradeToFree();
            } else {
                VaultSettings.subscriptionType.set(newSubscription);
            }
        }
    }
}
