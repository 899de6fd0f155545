package com.renratro.android.lib.analytics;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One analytics event as it is queued and sent: the scope and name it is routed by, and its
 * properties.
 */
public class AnalyticsEvent implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String scope;
    public String name;
    public Map<String, Object> data = new HashMap<>();
}
