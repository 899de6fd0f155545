package com.renratro.passwordvault.rootdetection;

import java.io.File;

/**
 * Whether the device is rooted: looked up once per process (an su binary in the usual places)
 * and kept.
 */
public final class RootDetectionCache
{
    private static final String[] SU_PATHS = {
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
        "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
        "/su/bin/su", "/system/app/Superuser.apk"
    };

    private static Boolean rooted;

    private RootDetectionCache()
    {
    }

    public static synchronized boolean isRooted()
    {
        if (rooted == null)
        {
            rooted = detect();
        }
        return rooted;
    }

    private static boolean detect()
    {
        for (String path : SU_PATHS)
        {
            if (new File(path).exists())
            {
                return true;
            }
        }
        return false;
    }
}
