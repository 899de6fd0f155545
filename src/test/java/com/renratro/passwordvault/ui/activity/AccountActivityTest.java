/*
 * Exercises AccountActivity as a user would. The tests cover the header text, the buttons for
 * changing the keyphrase, logging out, the weekly breach check and cloud backup, and the
 * verification dialog that an email-verified push updates. VaultScreens.openVault runs first in
 * every test. Results are read through Robolectric shadows: the next started activity shows where
 * a button leads, JobScheduler's pending jobs show the weekly check, and the fragment manager
 * holds the dialog by tag.
 */
package com.renratro.passwordvault.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;
import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.accountrecovery.ChangePasswordActivity;
import com.renratro.passwordvault.accountrecovery.VerificationDialogFragment;
import com.renratro.passwordvault.keyphrase.ChangeKeyPhraseActivity;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.passwordvault.pushnotification.PushMessagingService;
import com.renratro.passwordvault.subscription.SubscriptionService;
import com.renratro.pwm.android.sprint.R;
import com.renratro.stub.backend.PasswordManagerEndpoints;
import com.renratro.stub.backend.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    @Test
    public void accountPageShowsTheUserAndLeadsToKeyphraseChangeAndLogout() throws Exception {
        VaultScreens.openVault();
        VaultSettings.username.set("me@example.com");
        // One login is added so the header shows a count of 1.
        VaultScreens.addLogin("Mail", "me", "pw-1", null, null);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();

        String shown = ((TextView) account.findViewById(R.id.email_username)).getText().toString();
        // The header must begin with the username and contain the count followed by the
        // login_record string; the full text goes into the failure message.
        assertTrue(shown, shown.startsWith("me@example.com") && shown.contains("1 " + account.getString(R.string.login_record)));

        account.findViewById(R.id.button_reset_key_phrase).performClick();
        assertEquals(ChangeKeyPhraseActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());

        // Logout opens SetupAccountActivity, clears the account id and finishes this screen.
        account.findViewById(R.id.button_logout).performClick();
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(SetupAccountActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AccountSession.getInstance().hasAccountId());
        assertTrue(account.isFinishing());
    }

    @Test
    public void premiumPageSwitchesTheWeeklyBreachCheckAndOffersCloudBackup() throws Exception {
        VaultScreens.openVault();
        // The session is cleared and subscriptionType set before the fetch, so the plan comes from
        // the MDN answer.
        AccountSession.getInstance().clearSession();
        VaultSettings.subscriptionType.set("premium");
        VaultSettings.deviceId.set("device");
        VaultSettings.mdn.set("5550100");
        StubBackend.start();
        // Paid is on only for this one fetch, which marks the session premium; the flag is off
        // again before the screen opens.
        PasswordManagerEndpoints.setPaid(true);
        SubscriptionService.getInstance().fetchMdnResponse(VaultSettings.mdn.get());
        PasswordManagerEndpoints.setPaid(false);
        // The check starts off, so turning the switch on is the first change.
        VaultSettings.autoBreachScanEnabled.set(false);
        // Pending jobs are read from the scheduler of the context kept in AppConfiguration under
        // AppContext.
        JobScheduler jobs = ((Context) AppConfiguration.getInstance().get("AppContext")).getSystemService(JobScheduler.class);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        Switch weekly = account.findViewById(R.id.autobreach_toggle_button);
        assertEquals(View.VISIBLE, account.findViewById(R.id.autobreach_toggle).getVisibility());

        // Only the weekly check's jobs: a full analytics batch may be pending beside them.
        java.util.function.LongSupplier weeklyJobs = () -> jobs.getAllPendingJobs().stream()
                .filter(job -> job.getService().getClassName().contains(".autobreach.")).count();
        // Switching on saves true and leaves exactly one weekly job pending; switching off saves
        // false and leaves none.
        weekly.setChecked(true);
        assertTrue(VaultSettings.autoBreachScanEnabled.get());
        assertEquals(1, weeklyJobs.getAsLong());
        weekly.setChecked(false);
        assertFalse(VaultSettings.autoBreachScanEnabled.get());
        assertEquals(0, weeklyJobs.getAsLong());
        // With notifications blocked, turning it on asks for them and the switch stays off.
        shadowOf(account.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // The screen reverts the switch, so isChecked reads false afterwards.
        weekly.setChecked(true);
        assertFalse(weekly.isChecked());
        assertFalse(VaultSettings.autoBreachScanEnabled.get());

        // Cloud backup leads to UpsellActivity.
        account.findViewById(R.id.button_cloud_backup).performClick();
        assertEquals(UpsellActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emailVerifiedPushReplacesTheVerifyFirstDialogAndContinueOpensChangePassword() throws Exception {
        VaultScreens.openVault();
        VaultSettings.subscriptionType.set("premium");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // Shows the dialog in mode 0; idling lets the fragment commit before the push arrives.
        account.showVerificationDialog(0);
        shadowOf(Looper.getMainLooper()).idle();

        // The push reaches the service while the account screen is open, and the open dialog must
        // react to it.
        Robolectric.setupService(PushMessagingService.class).onMessageReceived(
                new RemoteMessage(Collections.singletonMap("content", "{\"type\":\"EMAIL_VERIFICATION\"}")));
        shadowOf(Looper.getMainLooper()).idle();

        // The tag verification-dialog must match the one the activity uses; after the push, the
        // dialog is in mode 1.
        VerificationDialogFragment shown = (VerificationDialogFragment) account.getSupportFragmentManager().findFragmentByTag("verification-dialog");
        assertEquals(1, shown.getMode());
        ((AlertDialog) shown.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }
}
