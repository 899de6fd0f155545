package com.renratro.android.lib.provisioning;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain data holder; applicationParams starts empty and cannot be reassigned.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ProvisioningRequestInfo {

    public String handshakeToken;

    public final Map<String, Object> applicationParams = new HashMap<>(0);
}
