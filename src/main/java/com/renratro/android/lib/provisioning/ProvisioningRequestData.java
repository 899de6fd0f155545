/*
 * Plain holder: two final maps that start empty and are filled in place, plus three public string
 * fields.
 */
package com.renratro.android.lib.provisioning;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ProvisioningRequestData {

    public final Map<String, Object> applicationParams = new HashMap<>(0);
    public final Map<String, Object> data = new HashMap<>(0);

    public String handshakeToken;
    public String password;
    public String identification;
}
