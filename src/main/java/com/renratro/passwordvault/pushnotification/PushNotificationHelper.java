package com.renratro.passwordvault.pushnotification;

/**
 * The name some screens use for {@link PushRegistrar}: the same registration.
 */
public class PushNotificationHelper extends PushRegistrar {
}
