/*
 * Declares a package-private class with no fields or methods.
 */
package com.renratro.passwordvault.provisioning;

class ProvisioningConstants {
}
