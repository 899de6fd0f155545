package com.renratro.passwordvault.autobreach;

import com.renratro.passwordvault.notification.PostLaunchNotifications;

/**
 * Manages the automatic breach check notification.
 */
public class AutoBreachNotifier {
    /**
     * Updates the state of the notification.
     * @param enabled {@code true} if the notification should be visible, i.e. breach found, {@code false} otherwise
     */
    public static void updateNotification(boolean enabled) {
        // Keeps AutoBreachState in step with the notification, since both get the same value on
        // every call.
        AutoBreachState.getInstance().setEnabled(enabled);

        PostLaunchNotifications.AUTO_BREACH_NOTIFICATION.displayNotification(enabled);
    }
}
