/*
 * One instance is kept per token in a static map, and each logged line carries the token and the
 * id last given to identify.
 */
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Mixpanel SDK's MixpanelAPI (mixpanel-android). The served 7.x SDK lacks the
 * two-argument getInstance and People.setPushRegistrationId that the app calls, and reports to
 * Mixpanel's servers; this one only writes what it is given to the log.
 */
public class MixpanelAPI
{
    private static final Map<String, MixpanelAPI> instances = new HashMap<>();

    private final String token;
    private final People people;
    private String distinctId;

    private MixpanelAPI(String token)
    {
        this.token = token;
        this.people = new PeopleImpl();
    }

    public static synchronized MixpanelAPI getInstance(Context context, String token)
    {
        MixpanelAPI instance = instances.get(token);
        if (instance == null)
        {
            instance = new MixpanelAPI(token);
            instances.put(token, instance);
        }
        return instance;
    }

    public void identify(String distinctId)
    {
        this.distinctId = distinctId;
    }

    public People getPeople()
    {
        return people;
    }

    public void trackMap(String eventName, Map<String, Object> properties)
    {
        Log.i("MixpanelAPI", token + " " + distinctId + ": " + eventName + " " + properties);
    }

    /**
     * Does nothing here; the library's flush sends queued events to Mixpanel's servers.
     */
    public void flush()
    {
    }

    public interface People
    {
        void identify(String distinctId);

        void setPushRegistrationId(String registrationId);

        void setMap(Map<String, Object> properties);

        void addOnMixpanelUpdatesReceivedListener(OnMixpanelUpdatesReceivedListener listener);

        void joinExperimentIfAvailable();
    }

    private class PeopleImpl implements People
    {
        private String peopleId;

        @Override
        public void identify(String distinctId)
        {
            this.peopleId = distinctId;
        }

        @Override
        public void setPushRegistrationId(String registrationId)
        {
            Log.i("MixpanelAPI", peopleId + ": push registration " + registrationId);
        }

        @Override
        public void setMap(Map<String, Object> properties)
        {
            Log.i("MixpanelAPI", peopleId + ": people " + properties);
        }

        @Override
        public void addOnMixpanelUpdatesReceivedListener(OnMixpanelUpdatesReceivedListener listener)
        {
        }

        @Override
        public void joinExperimentIfAvailable()
        {
        }
    }
}
