/*
 * Holds a single public mutable string value.
 */
package com.renratro.android.lib.provisioning;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ProvisioningToken {

    public String value;
}
