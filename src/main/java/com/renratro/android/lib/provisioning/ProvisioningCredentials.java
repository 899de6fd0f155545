/*
 * Holds a phone number and an identification as public mutable strings.
 */
package com.renratro.android.lib.provisioning;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ProvisioningCredentials {

    public String phoneNumber;
    public String identification;
}
