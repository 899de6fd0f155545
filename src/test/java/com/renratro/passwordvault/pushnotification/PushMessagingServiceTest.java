/*
 * Drives PushMessagingService by delivering a message whose data holds a single JSON string under
 * the key content, then checks what each message type does. The types tested are a forced logout
 * shown on the open screen, an email-verified flag stored with a notification, a login alert whose
 * notification opens the change-password screen, and a token kept in settings; input with no type
 * must have no effect. push runs the service and then drains the main looper, so work the service
 * posts there is done before the assertions run.
 */
package com.renratro.passwordvault.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.renratro.passwordvault.FlowsTestSupport;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.accountrecovery.ChangePasswordActivity;
import com.renratro.passwordvault.keyphrase.ResetKeyPhraseActivity;
import com.renratro.stub.backend.Accounts;
import com.renratro.stub.backend.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {

    @Before
    public void setUp() {
        // Clears shared state so flags such as forceLoggedOut and emailOtp start from their
        // defaults.
        FlowsTestSupport.resetState();
    }

    private static void push(String content) {
        // setupService takes the service through its lifecycle, so onMessageReceived runs with a
        // context attached.
        Robolectric.setupService(PushMessagingService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("content", content)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void forcedLogoutReachesTheOpenScreen() {
        VaultSettings.username.set("ann@example.com");
        // A running activity gives the forced-logout dialog a screen to appear on.
        Robolectric.buildActivity(ResetKeyPhraseActivity.class).setup();

        push("{\"type\":\"ACCOUNT_SETUP_LOGOUT\"}");

        assertTrue(VaultSettings.forceLoggedOut.get());
        // getLatestDialog returns the last dialog shown in this test; null would mean the logout
        // never reached the screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void emailVerifiedIsStoredAndNotified() {
        push("{\"type\":\"EMAIL_VERIFICATION\",\"body\":\"Your email is verified\"}");

        assertTrue(VaultSettings.accountEmailVerified.get());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are looked up by tag and id: the tag is the simple class name of
        // PushNotificationUtils and the id is 304, so both must match what the code posts.
        assertEquals("Your email is verified", shadowOf(shadowOf(manager)
                .getNotification(PushNotificationUtils.class.getSimpleName(), 304)).getContentText());
    }

    @Test
    public void loginAlertOpensChangePasswordWhichRequestsItsCode() {
        // Only this test needs the backend, because opening ChangePasswordActivity asks it for a
        // code.
        StubBackend.start();
        Accounts.create("lee@example.com", "OldSecret1", "5551230030");
        VaultSettings.username.set("lee@example.com");
        push("{\"type\":\"LOGIN_ALERT\",\"body\":\"New sign-in\"}");

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The intent saved in the notification's PendingIntent shows which screen a tap would
        // open, without performing the tap.
        Intent tap = shadowOf(shadowOf(manager).getNotification(PushNotificationUtils.class.getSimpleName(), 304)
                .contentIntent).getSavedIntent();
        assertEquals(ChangePasswordActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(ChangePasswordActivity.class, tap).setup();
        // await polls until the backend has recorded a code for the email; opening the screen is
        // what triggers that request.
        FlowsTestSupport.await(() -> Accounts.sentCode("lee@example.com") != null);
    }

    @Test
    public void nonceTokenIsKeptForTheCodeScreen() {
        push("{\"type\":\"NONCE_TOKEN_VERIFICATION\",\"token\":\"482913\"}");

        assertEquals("482913", VaultSettings.emailOtp.get());
    }

    @Test
    public void contentWithoutTypeIsIgnored() {
        // One payload is not JSON and the other has no type; both must be dropped without throwing
        // and without changing forceLoggedOut or emailOtp.
        push("not json");
        push("{\"token\":\"1\"}");

        assertFalse(VaultSettings.forceLoggedOut.get());
        assertEquals(null, VaultSettings.emailOtp.get());
    }
}
