package com.renratro.android.lib.provisioning;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain data holder; values starts empty and cannot be reassigned.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ProvisioningExtras {

    public String key;

    public final Map<String, Object> values = new HashMap<>(0);
}
