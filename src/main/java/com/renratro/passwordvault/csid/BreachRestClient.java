/*
 * Sends a batch of breach records to a configured breach service and returns the records the
 * service sends back, with a found flag set on each one. The service base URL is read once from
 * app configuration in the constructor. The request and response bodies are typed with the Type
 * that each wrapper token returns.
 */
package com.renratro.passwordvault.csid;

import android.content.Context;

import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.android.lib.common.http.rest.JsonRequestBody;
import com.renratro.android.lib.common.http.rest.JsonResponseHandler;
import com.renratro.passwordvault.http.AuthenticatedRestClient;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BreachRestClient extends AuthenticatedRestClient {

    private String breachServiceUrl;

    public BreachRestClient(Context context) {
        super(context, true);

        breachServiceUrl = AppConfiguration2.getInstance().getValue("BreachServiceUrl", String.class, null);
    }

    @SuppressWarnings("unchecked")
    public List<BreachRecord> checkBreaches(List<BreachRecord> breachRecordList) throws IOException {

        // An empty list gets a new empty list back, and the service is not contacted.
        if (breachRecordList.isEmpty()) {
            return new ArrayList<BreachRecord>();
        }

        JsonRequestBody<BreachWrapper> requestEntity = new JsonRequestBody<BreachWrapper>();
        requestEntity.type = new BreachWrapperToken(this).getType();

        JsonResponseHandler<BreachWrapper> responseHandler = new JsonResponseHandler<BreachWrapper>();
        responseHandler.type = new BreachWrapperTypeToken(this).getType();

        BreachWrapper breachWrapper = new BreachWrapper();
        breachWrapper.records = breachRecordList;

        breachWrapper = post(breachServiceUrl + "/breaches", null, null, breachWrapper, requestEntity, responseHandler);

        // populate the convenience property 'found'.
        for (BreachRecord breachRecord : breachWrapper.records) {
            // Any positive status counts as found, and zero or negative does not.
            breachRecord.found = (breachRecord.status > 0);
        }

        // The returned list is the one parsed from the response, not the list passed in.
        return breachWrapper.records;
    }

    static class BreachWrapper implements Serializable {
        private static final long serialVersionUID = -5708393890928379580L;
        public List<BreachRecord> records = new ArrayList<BreachRecord>();
    }
}
