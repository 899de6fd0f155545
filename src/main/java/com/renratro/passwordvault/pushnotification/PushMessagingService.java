package com.renratro.passwordvault.pushnotification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renratro.passwordvault.VaultSettings;

/**
 * Receives push messages: stores what each type carries, posts the notification and tells the
 * listening screens. The message's "content" holds the JSON payload.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String content = message.getData().get("content");
        PushPayload payload = PushPayload.parse(content, null);
        if (PushNotificationUtils.shouldIgnore(payload)) {
            return;
        }
        if ("ACCOUNT_SETUP_LOGOUT".equals(payload.type)) {
            VaultSettings.forceLoggedOut.setValue(true);
        } else if ("EMAIL_VERIFICATION".equals(payload.type)) {
            VaultSettings.accountEmailVerified.setValue(true);
        } else if ("NONCE_TOKEN_VERIFICATION".equals(payload.type)) {
            VaultSettings.emailOtp.setValue(payload.token);
        }
        PushNotificationUtils.showNotification(this, content, payload);
        PushNotificationManager.getInstance().notifyListeners(payload.type);
    }

    @Override
    public void onNewToken(String token) {
        VaultSettings.fcmTokenRegistered.setValue(false);
        PushRegistrar.register(this);
    }
}
