/*
 * Sends batches of AnalyticsEvent to a forwarding endpoint as JSON. Each event is converted to a
 * flat forwarder event, with identities, category, carrier and time pulled out of its data map.
 * Requests go through execute, which adds default headers and, when an account exists, auth
 * headers, then retries once with a refreshed token on 401 or 403. When the UseMixPanelPeopleProp
 * resource is true, the constructor also creates a Mixpanel instance kept in a static field shared
 * by all instances. sendEvents pushes device properties to the Mixpanel people profile before each
 * upload, and identifyUser links the distinct id and push token to that profile.
 */
package com.renratro.passwordvault.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.renratro.android.lib.analytics.AnalyticsEvent;
import com.renratro.android.lib.analytics.AnalyticsRestClient;
import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.configuration.TypedConfiguration;
import com.renratro.android.lib.common.http.Header;
import com.renratro.android.lib.common.http.ResponseHandler;
import com.renratro.android.lib.common.http.rest.HttpStatusException;
import com.renratro.android.lib.common.http.rest.JsonRequestBody;
import com.renratro.android.lib.common.http.rest.RequestBodyWriter;
import com.renratro.android.lib.common.http.rest.SuccessResponseHandler;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.http.AuthHeaderManager;
import com.renratro.passwordvault.http.AuthToken;
import com.renratro.passwordvault.http.BaseAuthClient;
import com.renratro.passwordvault.http.NonRetryingRestClient;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.pwm.android.sprint.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import app.gson.GsonFactory;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventForwarderRestClient extends NonRetryingRestClient implements AnalyticsRestClient {

    private static final Logger log = LoggerFactory.getLogger(EventForwarderRestClient.class);

    private BaseAuthClient tokenManager;
    /**
     * Static and assigned only in the constructor when the people flag is on, so identifyUser
     * depends on an instance having been created first.
     */
    private static MixpanelAPI mixpanel;
    private final boolean mixPanelPeopleEnabled;

    private static class EventForwarderAnalyticsRequest implements Serializable {
        private static final long serialVersionUID = -7256388323157584178L;

        public List<EventForwarderAnalyticsEvent> events;
    }

    private static class EventForwarderAnalyticsEvent implements Serializable {
        private static final long serialVersionUID = -6043216888816710113L;

        protected EventForwarderAnalyticsEvent() {
        }

        public Map<String, String> identities;
        /**
         * Stays 0 when the source data has no eventTime entry.
         */
        public long eventTime;
        /**
         * Gson writes name as "eventName" and data as "advancedProperties"; the other fields keep
         * their Java names.
         */
        @SerializedName("eventName")
        public String name;
        public String scope;
        public String category;
        public String carrierId;
        public String sourceType;
        @SerializedName("advancedProperties")
        public Map<String, Object> data;
    }

    public static void identifyUser() {

        final Context appContext = (Context) AppConfiguration.getInstance().get("AppContext");
        // Reads the same resource the constructor checks, so mixpanel has been set whenever this
        // branch runs after construction.
        boolean usePeopleProperties = appContext.getResources().getBoolean(R.bool.UseMixPanelPeopleProp);

        if (usePeopleProperties) {
            String userId = AnalyticsProperties.getUserId();
            mixpanel.identify(userId);
            MixpanelAPI.People people = mixpanel.getPeople();
            people.identify(userId);
            // The Firebase token can be null or empty before registration completes; in that case
            // no push id is set.
            String registrationId = FirebaseInstanceId.getInstance().getToken();
            if(!TextUtils.isEmpty(registrationId)) {
                people.setPushRegistrationId(registrationId);
                log.debug("Successfully set MixPanel registration Id");
            }
            // Flushing sends the queued identify and push-id updates right away instead of waiting
            // for Mixpanel's own schedule.
            mixpanel.flush();
        }
    }

    private void sendPeopleProperties() {
        if (mixPanelPeopleEnabled) {
            // Requires both the resource flag and the runtime setting. The full device property
            // map becomes the people profile, so the MHash caching side effect of
            // addDeviceProperties can also happen here.
            if (VaultSettings.enableSendPeopleProp.get()) {
                // Check if mixpanelUSer Properties should be sent
                HashMap<String, Object> props = new HashMap<String, Object>();
                AnalyticsProperties.addDeviceProperties(context, props);
                mixpanel.getPeople().setMap(props);
            }
        }
    }

    public EventForwarderRestClient(Context context) {
        super(context);
        this.tokenManager = new AuthHeaderManager(context);

        mixPanelPeopleEnabled = context.getResources().getBoolean(R.bool.UseMixPanelPeopleProp);
        if (mixPanelPeopleEnabled) {
            mixpanel = MixpanelAPI.getInstance(context, context.getResources().getString(R.string.MixpanelToken));
        }
    }

    //region Abstract Implementation
    @Override
    protected <TReq, TRes> TRes execute(String url, String httpMethod, String contentType, List<Header> headers,
            TReq body, RequestBodyWriter<TReq> bodyWriter,
            ResponseHandler<TRes> responseHandler) throws IOException {
        // Prepare headers
        headers = (headers == null) ? new ArrayList<Header>() : headers;
        // A null header list is replaced with a new one; a non-null list passed in is changed in
        // place.
        tokenManager.addDefaultHeaders(headers);

        // add auth headers
        AuthToken token = null;
        // Without an account id, requests go out with no auth headers and the 401/403 retry below
        // is skipped.
        if (AccountSession.getInstance().hasAccountId()) {
            // The token obtained here is kept so the 401/403 path can pass it back to refreshToken
            // when it asks for a newer one.
            token = tokenManager.refreshToken(null);
            tokenManager.addAuthHeaders(headers, token);
        }

        try {
            // Make the request
            return super.execute(url, httpMethod, contentType, headers, body, bodyWriter, responseHandler);
        } catch (HttpStatusException ex) {

            // check for expired auth
            if (AccountSession.getInstance().hasAccountId() &&
                    (ex.getStatus() == 403 || ex.getStatus() == 401)) {
                // Only one retry: the second super.execute is outside the try, so a repeated 401
                // or 403 propagates. Any other status is rethrown unchanged.
                token = tokenManager.refreshToken(token);
                tokenManager.addAuthHeaders(headers, token);
                return super.execute(url, httpMethod, contentType, headers, body, bodyWriter, responseHandler);
            }
            throw ex;
        }
    }

    @SuppressWarnings("serial")
    private class EventForwarderTypeToken extends
            TypeToken<EventForwarderRestClient.EventForwarderAnalyticsRequest> {
    }

    @Override
    public void sendEvents(Context context, List<AnalyticsEvent> events) throws Exception {
        // People properties are pushed before the upload, and stay pushed even if the upload then
        // fails.
        sendPeopleProperties();
        EventForwarderAnalyticsRequest payload = new EventForwarderAnalyticsRequest();
        // The URL chosen next is a String.format template with the distinct id substituted. The
        // AnalyticsUrl template is used when the session has an account id, and
        // AnalyticsAnonymousUrl otherwise.
        payload.events = toForwarderEvents(events);

        // Determine Endpoint
        String url =
                AccountSession.getInstance().hasAccountId() ? String.format(TypedConfiguration.getInstance().get("AnalyticsUrl", String.class, null),
                        AnalyticsProperties.getUserId())
                        : String.format(TypedConfiguration.getInstance().get("AnalyticsAnonymousUrl", String.class, null),
                        AnalyticsProperties.getUserId());

        // Create serialization method.
        JsonRequestBody<EventForwarderAnalyticsRequest> body = new JsonRequestBody<EventForwarderAnalyticsRequest>();
        body.gson = GsonFactory.createGsonBuilder().create();
        // Gson needs the TypeToken subclass to capture the generic request type at runtime.
        body.type = new EventForwarderRestClient.EventForwarderTypeToken().getType();

        // Setup the response.
        SuccessResponseHandler responseHandler = new SuccessResponseHandler();
        try {
            // Make the request
            post(url, null, null, payload, body, responseHandler);

            log.debug("Analytics... Sent %d events.", events.size());
            for (AnalyticsEvent e : events) {
                log.debug("Analytics... Sent event scope[%s] name[%s].", e.scope, e.name);
            }
        } catch (Exception e) {
            log.error("Analytics... Failed to send %d events.", e, events.size());
            for (AnalyticsEvent ev : events) {
                log.error("Analytics... Failed to send event scope[%s] name[%s].", ev.scope, ev.name);
            }
            // The exception is rethrown after logging, so the failure reaches the caller of
            // sendEvents.
            throw e;
        }
    }

    private List<EventForwarderAnalyticsEvent> toForwarderEvents(List<AnalyticsEvent> events) {
        // Keeps the input order; an empty list produces an empty events array.
        List<EventForwarderAnalyticsEvent> forwarderEvents = new ArrayList<>(events.size());
        for (AnalyticsEvent event : events) {
            forwarderEvents.add(toForwarderEvent(event));
        }
        return forwarderEvents;
    }

    private void addIdentities(Map<String, String> identities) {
        // "identifier" holds the fixed string "deviceId", naming the kind of id, while
        // "endpointId" carries the actual distinct id.
        identities.put("identifier", "deviceId");
        identities.put("endpointId", AnalyticsProperties.getUserId());
    }

    private EventForwarderAnalyticsEvent toForwarderEvent(AnalyticsEvent event) {
        EventForwarderAnalyticsEvent forwarderEvent = new EventForwarderAnalyticsEvent();
        // Copying the map means the removals below leave the original event's data untouched; a
        // null data map starts as an empty one.
        Map<String, Object> data = (event.data == null) ? new HashMap<String, Object>() : new HashMap<>(event.data);
        // PwmDistinctId is always overwritten with the current distinct id, whatever the event
        // carried.
        data.put("PwmDistinctId", AnalyticsProperties.getUserId());
        Map<String, String> identities = new HashMap<>();
        addIdentities(identities);
        forwarderEvent.identities = identities;
        forwarderEvent.name = event.name;
        forwarderEvent.scope = event.scope;
        forwarderEvent.sourceType = "PWM";

        forwarderEvent.data = data;
        // dis-category is moved out of the properties into the category field; an absent or empty
        // value falls back to "DEVICE".
        String category = (String) data.remove("dis-category");
        if (TextUtils.isEmpty(category)) {
            category = "DEVICE";
        }

        forwarderEvent.category = category;
        forwarderEvent.carrierId =
                TypedConfiguration.getInstance().get("AnalyticsCarrierId", String.class, null);
        Object eventTime = data.remove("eventTime");
        if (eventTime != null) {
            // The value is parsed through its string form, so a Long 1700 and the string "1700"
            // both give 1700; a string form that is not a plain integer throws
            // NumberFormatException.
            forwarderEvent.eventTime = Long.valueOf(String.valueOf(eventTime));
        }

        return forwarderEvent;
    }
    //endregion
}
