/*
 * Mutable holder for a provisioning request: six public string fields plus four parameter maps.
 * The maps are final and start empty, so callers fill them in place rather than replacing them.
 */
package com.renratro.android.lib.provisioning;

import java.util.HashMap;
import java.util.Map;

public class ProvisioningConfig {

    public String requestType;
    public String phoneNumber;
    public String handshakeToken;
    public String displayName;
    public String password;
    public String identification;

    public final Map<String, Object> customerParams = new HashMap<>(0);
    public final Map<String, Object> accountParams = new HashMap<>(0);
    public final Map<String, Object> assetParams = new HashMap<>(0);
    public final Map<String, Object> applicationParams = new HashMap<>(0);

}
