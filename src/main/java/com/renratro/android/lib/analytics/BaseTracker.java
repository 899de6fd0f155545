package com.renratro.android.lib.analytics;

/**
 * Base of the app's analytics trackers.
 */
public abstract class BaseTracker
{
}
