/*
 * Builds AnalyticsEvent objects from a name, an optional value and extra data, then hands them to
 * a background executor. Each event passes through every configured AnalyticsFilter, which may
 * enrich it using the value. Null and empty-string entries are then stripped, and an
 * EventDispatchTask queues the event with AnalyticsManager. The scope fixed at construction is
 * used both for routing lookups and as the event's scope.
 */
package com.renratro.passwordvault.analytics;

import android.text.TextUtils;

import com.renratro.android.lib.analytics.AnalyticsEvent;
import com.renratro.android.lib.analytics.AnalyticsExecutor;
import com.renratro.android.lib.analytics.AnalyticsFilter;
import com.renratro.android.lib.analytics.BaseTracker;
import com.renratro.android.lib.common.configuration.ConfigurationHandlers;
import com.renratro.android.lib.common.configuration.TypedConfiguration;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Wrapper to make tracking easier.
 */
@SuppressWarnings("unused")
public class AnalyticsTracker extends BaseTracker {
    /**
     * Logger for the analytics tracker.
     */
    private final Logger log = LoggerFactory.getLogger(AnalyticsTracker.class);

    protected AnalyticsTracker() {
    }

    public void track(String eventName, Map<String, Object> extraData) {
        trackWithValue(eventName, null, extraData);
    }

    public void trackWithValue(String eventName, Object value, Map<String, Object> extraData) {
        // A null or empty name is a caller error and throws even when analytics is disabled;
        // events that are disabled or routed "off" are dropped silently.
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("Name is missing.");
        } else if (TypedConfiguration.getInstance().get("EnableAnalytics", Boolean.class, false) &&
                AnalyticsRouting.isTrackingEnabled(scope, eventName)) {
                // Build the event and send.
                AnalyticsEvent event = new AnalyticsEvent();
                event.scope = scope;
                event.name = eventName;

                if (extraData != null && !extraData.isEmpty()) {
                    event.data.putAll(extraData);
                }

                // Process event through filters chain to enhance the payload.
                for (Iterator iterator = ConfigurationHandlers.getInstance().getHandlers("AnalyticsFilter").iterator(); iterator.hasNext();) {
                    AnalyticsFilter filter = (AnalyticsFilter) iterator.next();
                    filter.apply(event, value);
                }

                // Clean up the data for payload.
                removeEmptyValues(event.data);

                // An empty map is replaced with null, so downstream code must accept null data;
                // EventForwarderRestClient.toForwarderEvent substitutes an empty map.
                if (event.data.isEmpty()) {
                    event.data = null;
                }

                log.debug("Dispatching event scope[%s] name[%s] type[%s]", event.scope, event.name,
                        AnalyticsRouting.getTrackingMode(event));
                dispatch(event);
            }
    }

    protected AnalyticsTracker(String scope) {
        // An empty scope is normalised to null, so routing keys use the name-only form.
        this.scope = TextUtils.isEmpty(scope) ? null : scope;
    }

    private void removeEmptyValues(Map<String, ?> data) {
        // Keys are copied into an array first, because removing entries while iterating the live
        // key set would throw ConcurrentModificationException.
        Set<String> keys = data.keySet();
        String[] keyArray = new String[keys.size()];
        keys.toArray(keyArray);

        for (String key : keyArray) {
            Object value = data.get(key);
            if (value == null || "".equals(value)) {
                data.remove(key);
            }
        }
    }

    private void dispatch(AnalyticsEvent event) {
        // The task runs off the caller's thread and holds the same event object built above.
        AnalyticsExecutor.getInstance().execute(new EventDispatchTask(this, event));
    }

    private String scope;
}
