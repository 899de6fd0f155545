package com.renratro.android.lib.provisioning;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain data holder; the four maps start empty, and their references cannot be reassigned but
 * their contents can change.
 */
public class ProvisioningConfig {

    public String clientId;
    public String clientSecret;
    public String code;
    public String state;
    public String scope;
    public String redirectUrl;

    public final Map<String, Object> headers = new HashMap<>(0);
    public final Map<String, Object> queryParams = new HashMap<>(0);
    public final Map<String, Object> formParams = new HashMap<>(0);
    public final Map<String, Object> extras = new HashMap<>(0);

}
