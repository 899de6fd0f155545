package com.renratro.android.lib.provisioning;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain data holder; params starts empty and cannot be reassigned.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ProvisioningRequestInfo {

    public String name;

    public final Map<String, Object> params = new HashMap<>(0);
}
