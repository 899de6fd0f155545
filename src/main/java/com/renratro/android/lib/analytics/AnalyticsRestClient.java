package com.renratro.android.lib.analytics;

import android.content.Context;

import java.util.List;

/**
 * Sends a list of queued events to an analytics service. The object that ObjectFactory makes
 * under "AnalyticsRestClient" is the one AnalyticsManager sends through.
 */
public interface AnalyticsRestClient
{
    void sendEvents(Context context, List<AnalyticsEvent> events) throws Exception;
}
