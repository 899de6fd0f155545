package com.renratro.passwordvault.analytics;

import com.renratro.android.lib.analytics.AnalyticsEvent;
import com.renratro.android.lib.analytics.AnalyticsManager;

class EventDispatchTask implements Runnable {

    final AnalyticsTracker tracker;
    final AnalyticsEvent event;

    EventDispatchTask(AnalyticsTracker tracker, AnalyticsEvent event) {
        this.tracker = tracker;
        this.event = event;
    }

    @Override
    public void run() {
        // The event is always queued first. Realtime routing only adds a request for an immediate
        // send.
        AnalyticsManager.getInstance().addEvent(event);
        // If this event is routed as 'real-time' we should have the service provide the event for immediate processing.
        if (AnalyticsRouting.isRealtime(event)) {
            AnalyticsService.enqueueAction("com.renratro.android.lib.analytics.intent.analytics.action.Send");
        }
    }
}
