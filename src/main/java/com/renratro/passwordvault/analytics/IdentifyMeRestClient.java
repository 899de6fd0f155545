/*
 * A lazily created singleton client that posts a short device description (OS type, OS version,
 * model) to the configured IdentifyMe URL and parses the JSON reply into
 * IdentifyMeResponsePayload. On an IOException it builds a local app instance id, stores it as the
 * distinct id and rethrows. Callers still see the failure, but analytics has an id to use.
 */
package com.renratro.passwordvault.analytics;

import android.content.Context;
import android.os.Build;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.configuration.TypedConfiguration;
import com.renratro.android.lib.common.http.rest.JsonRequestBody;
import com.renratro.android.lib.common.http.rest.JsonResponseHandler;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.http.AuthenticatedRestClient;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Serializable;

public class IdentifyMeRestClient extends AuthenticatedRestClient {
    private String serviceUrl;
    private static IdentifyMeRestClient instance;

    /**
     * Synchronized so that concurrent first calls create only one instance; the service URL is
     * read once at construction, so later configuration changes are not picked up.
     */
    public static synchronized IdentifyMeRestClient getInstance() {
        if (instance == null) {
            Context appContext = (Context) AppConfiguration.getInstance().get("AppContext");
            instance = new IdentifyMeRestClient(appContext);
        }
        return instance;
    }

    private IdentifyMeRestClient(Context context) {
        super(context, false);
        this.serviceUrl = TypedConfiguration.getInstance().get("IdentifyMeServiceUrl", String.class, null);
    }

    private class IdentifyMePayload implements Serializable {
        private static final long serialVersionUID = 5616965351030759169L;
        /**
         * Gson serializes these private fields under their Java names, e.g. "DeviceOsType"; the
         * Build values are captured when each payload is constructed.
         */
        private final String DeviceOsType = "Android";
        private final String OsVersion = Build.VERSION.RELEASE;
        private final String DeviceModel = Build.MODEL;
        public IdentifyMePayload() {
        }
    }

    public class IdentifyMeResponsePayload implements Serializable {
        private static final long serialVersionUID = 5616965351030759169L;

        String status;
        @SerializedName("distinct_id")
        String DistinctId;
        @SerializedName("utm_content")
        String UtmContent;
        @SerializedName("utm_campaign")
        String UtmCampaign;
        @SerializedName("utm_source")
        String UtmSource;
        @SerializedName("utm_variant")
        String UtmVariant;

        /**
         * Only the exact lowercase "found" counts; a null or any other status is treated as not
         * found.
         */
        public boolean isFound()
        {
            return "found".equals(status);
        }
    }

    @SuppressWarnings("serial")
    private class IdentifyMeResponseType extends TypeToken<IdentifyMeResponsePayload> {
    }

    @SuppressWarnings("unchecked")
    public IdentifyMeResponsePayload fetchIdentity() throws IOException {
        try{
            JsonResponseHandler responseHandler = new IdentifyMeResponseHandler(this);
            // The TypeToken subclass gives the handler the concrete response type to parse into,
            // so the post result can be cast below.
            responseHandler.type = new IdentifyMeResponseType().getType();
            JsonRequestBody<IdentifyMePayload> body = new JsonRequestBody<IdentifyMePayload>(IdentifyMePayload.class);

            /* Request the Identify service */
            return (IdentifyMeResponsePayload) post(this.serviceUrl, null,
                    null, new IdentifyMePayload(), body,
                    responseHandler);
        }catch(IOException e){
            Context context = (Context) AppConfiguration.getInstance().get("AppContext");
            // generate deviceId and set the distinct Id
            String deviceId = AnalyticsProperties.getAppInstanceId(context);

            // The fallback id has the form package-with-dashes, then "-", then the MDN (see
            // getAppInstanceId). It overwrites any distinct id already stored.
            VaultSettings.distinctId.set(deviceId);
            throw e;
        }
    }
}
