package com.renratro.android.lib.provisioning;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain data holder; assetParams starts empty and cannot be reassigned.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ProvisioningExtras {

    public String phoneNumber;

    public final Map<String, Object> assetParams = new HashMap<>(0);
}
