package com.renratro.android.lib.provisioning.sso;

/**
 * The provider that {@link SingleSignOnService} asks, registered as "UnifiedSingleSignOnProvider"
 * by UnifiedProvisioning.init: the stored session as it is. An app may register its own
 * {@link SingleSignOnManager} under that name to add extras.
 */
public class SingleSignOnProvider extends SingleSignOnManager {
}
