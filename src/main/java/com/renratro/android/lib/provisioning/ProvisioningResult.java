package com.renratro.android.lib.provisioning;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain data holder; customerParams starts empty and cannot be reassigned.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ProvisioningResult {

    public String phoneNumber;
    public final Map<String, Object> customerParams = new HashMap<>(0);
    public String identification;
}
