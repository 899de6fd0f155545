package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger (facebook-core). The served SDK must be
 * initialised with a Facebook app id and reports to Facebook's servers; this one only writes the
 * event to the log.
 */
public class AppEventsLogger
{
    private final String packageName;

    private AppEventsLogger(Context context)
    {
        this.packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context)
    {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName, Bundle parameters)
    {
        Log.i("AppEventsLogger", packageName + ": " + eventName + " " + parameters);
    }
}
