/*
 * Declares a package-private class with no fields or methods.
 */
package com.renratro.passwordvault.notification;

class NotificationUtils {
}
