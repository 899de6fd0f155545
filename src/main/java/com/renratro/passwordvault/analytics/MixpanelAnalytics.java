/*
 * Sends analytics events to Mixpanel through one static MixpanelAPI that the constructor creates
 * from a token string resource. The static flush and identify methods share that instance, so
 * identify only works after an object has been constructed. sendEvents does nothing when the
 * analytics feature flag is off. Otherwise it refreshes device properties on the people profile,
 * tracks each event under a combined name and flushes.
 */
package com.renratro.passwordvault.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.renratro.android.lib.analytics.AnalyticsRestClient;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.FeatureFlags;
import com.renratro.pwm.android.sprint.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;
import java.util.List;

public class MixpanelAnalytics implements AnalyticsRestClient {
    private static Logger logger = LoggerFactory.getLogger(MixpanelAnalytics.class);

    /**
     * Static and replaced on every construction, so all instances and the static methods use the
     * most recently created client.
     */
    private static MixpanelAPI mixpanel;
    private Context context;

    public MixpanelAnalytics(Context context) {
        // Keeps the application context, which registerSuperProperties later uses to gather device
        // properties.
        this.context = context.getApplicationContext();

        String token = context.getResources().getString(R.string.MixpanelToken);
        mixpanel = MixpanelAPI.getInstance(context, token);
    }

    @Override
    public void sendEvents(Context context, List<com.renratro.android.lib.analytics.AnalyticsEvent> events) throws Exception {
        if (!FeatureFlags.isAnalyticsEnabled()) {
            return;
        }

        registerSuperProperties();

        // map individual events.
        for (com.renratro.android.lib.analytics.AnalyticsEvent evt : events) {
            // Event names join scope and name with an underscore, e.g. scope "login" and name
            // "add" become "login_add".
            String eventName = evt.scope + "_" + evt.name;
            mixpanel.trackMap(eventName, evt.data);
            logger.debug("Analytics... Sent event scope[%s] name[%s].", evt.scope, evt.name);
        }

        mixpanel.flush();
    }

    public static void flush() {
        // Makes flush a no-op when no MixpanelAnalytics has been constructed yet.
        if (null == mixpanel) {
            return;
        }
        mixpanel.flush();
    }

    public static void identify() {
        logger.debug("Identify people called...");
        // Unlike flush, this method reads mixpanel without a null check, so a constructed instance
        // is a precondition.
        String appInstanceId = AnalyticsProperties.getUserId();
        mixpanel.identify(appInstanceId);
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(appInstanceId);
        String registrationInstanceId = FirebaseInstanceId.getInstance().getToken();
        // only set the registration id when a non-empty token is available.
        if (!TextUtils.isEmpty(registrationInstanceId)) {
            people.setPushRegistrationId(registrationInstanceId);
            logger.debug("Successfully set MixPanel registration Id");
        }

        mixpanel.flush();
    }

    /**
     * Runs on every sendEvents call: device properties go into a fresh map and are written to the
     * people profile with setMap.
     */
    private void registerSuperProperties() {
        HashMap<String, Object> deviceProperties = new HashMap<>();
        AnalyticsProperties.addDeviceProperties(context, deviceProperties);
        MixpanelAPI.People people = mixpanel.getPeople();
        people.setMap(deviceProperties);
    }
}
