package com.mixpanel.android.mpmetrics;

/**
 * Stand-in for the Mixpanel SDK's OnMixpanelUpdatesReceivedListener (mixpanel-android): the
 * stand-in MixpanelAPI receives no updates, so it never calls it.
 */
public interface OnMixpanelUpdatesReceivedListener
{
    void onMixpanelUpdatesReceived();
}
