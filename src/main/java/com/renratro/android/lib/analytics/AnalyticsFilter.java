package com.renratro.android.lib.analytics;

/**
 * Adds to or changes an event before it is queued. Filters are the handlers registered under
 * "AnalyticsFilter".
 */
public interface AnalyticsFilter
{
    void apply(AnalyticsEvent event, Object value);
}
