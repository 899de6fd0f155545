package io.fabric.sdk.android;

/**
 * Stand-in for the Fabric SDK host, which is not served: nothing initializes it here, so the app's
 * crash-report calls behind isInitialized() are skipped.
 */
public class Fabric
{
    public static boolean isInitialized()
    {
        return false;
    }
}
