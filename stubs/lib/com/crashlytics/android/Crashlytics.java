package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics crash-report SDK, which is not served: a crash-report service is not
 * rebuilt, so a reported exception only goes to the device log.
 */
public class Crashlytics
{
    public static void logException(Throwable throwable)
    {
        Log.w("Crashlytics", "Exception reported", throwable);
    }
}
