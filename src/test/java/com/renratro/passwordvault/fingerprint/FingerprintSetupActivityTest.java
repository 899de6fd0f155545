/*
 * Robolectric tests of the fingerprint flow: setting it up from FingerprintSetupActivity,
 * unlocking through MasterPasswordActivity, falling back to the keyphrase when the stored
 * fingerprint data does not hold the vault key, and revoking it from AccountActivity. Each test
 * starts from FlowsTestSupport.resetState, and tests that need a sensor call
 * enrolledDeviceAndVault to set the shadow fingerprint manager, the package feature and a vault
 * keyphrase. A fingerprint success is injected with
 * ShadowFingerprintManager.authenticationSucceeds, then the main looper is advanced 1300 ms so
 * work posted within that time runs before the assertions. VaultSettings, SessionManager and
 * FingerprintState are static, so the order of the set-up calls in each test matters.
 */
package com.renratro.passwordvault.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.renratro.passwordvault.FlowsTestSupport;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.sync.EncryptedLogin;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginInfoCodec;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.provisioning.KeyPhraseManager;
import com.renratro.passwordvault.ui.activity.AccountActivity;
import com.renratro.passwordvault.ui.activity.MasterPasswordActivity;
import com.renratro.passwordvault.util.SessionManager;
import com.renratro.pwm.android.sprint.R;
import com.renratro.stub.device.AndroidKeyStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;
import java.util.UUID;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class FingerprintSetupActivityTest {

    @Before
    public void setUp() {
        // Clears state earlier tests left in the shared stores, then sets a 32-byte session key;
        // tests that need the real vault key replace it through enrolledDeviceAndVault.
        FlowsTestSupport.resetState();
        SessionManager.updateSession(new byte[32]);
    }

    /**
     * The shadow of the application's fingerprint service, through which tests set hardware and
     * enrollment and inject authentication results.
     */
    private static ShadowFingerprintManager fingerprints() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE));
    }

    /**
     * Returns the dialog shown last; it is the one the click opened only if the click opened a
     * dialog at all.
     */
    private static Dialog clickSetUp(FingerprintSetupActivity activity) {
        activity.findViewById(R.id.setup_fingerprint).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void deviceWithoutSensorIsTold() {
        // With no hardware detected, the set-up click must show a dialog whose message view holds
        // the not-supported string.
        fingerprints().setIsHardwareDetected(false);
        FingerprintSetupActivity activity = Robolectric.buildActivity(FingerprintSetupActivity.class).setup().get();

        Dialog dialog = clickSetUp(activity);

        assertEquals(activity.getString(R.string.fingerprint_device_not_supported),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Reports the fingerprint feature, detected hardware and one enrolled fingerprint, then sets a
     * vault keyphrase; the clone keeps the returned key separate from the array handed to
     * SessionManager, so later comparisons use the original bytes.
     */
    private static byte[] enrolledDeviceAndVault() throws Exception {
        AndroidKeyStoreStandIn.install();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        fingerprints().setIsHardwareDetected(true);
        fingerprints().setDefaultFingerprints(1);
        byte[] key = KeyPhraseManager.setupKeyPhrase("correct horse battery staple".toCharArray());
        SessionManager.updateSession(key.clone());
        return key;
    }

    /** What a finished fingerprint set-up leaves behind: the key, and the given bytes encrypted under it. */
    private static void storeFingerprintKey(byte[] stored) throws Exception {
        FingerprintKeyHelper.generateKey();
        FingerprintKeyHelper.encryptAndStore(FingerprintKeyHelper.createCipher(Cipher.ENCRYPT_MODE), stored);
    }

    @Test
    public void fingerprintIsSetUpAndThenUnlocksTheVault() throws Exception {
        byte[] key = enrolledDeviceAndVault();
        FingerprintSetupActivity activity = Robolectric.buildActivity(FingerprintSetupActivity.class).setup().get();

        // Set-up path: click, idle so the click's work starts, report a fingerprint success,
        // advance 1300 ms, then confirm the last dialog with its positive button.
        activity.findViewById(R.id.setup_fingerprint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fingerprints().authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Set-up counts as done once an encrypted keyphrase is stored and the activity is
        // finishing.
        assertNotNull(VaultSettings.encryptedKeyphrase.get());
        assertTrue(activity.isFinishing());

        // Second half: end the session, open the unlock screen and succeed with the fingerprint;
        // the session key afterwards must be byte-for-byte the key the keyphrase produced.
        SessionManager.endSession();
        MasterPasswordActivity unlock = Robolectric.buildActivity(MasterPasswordActivity.class).setup().get();
        fingerprints().authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));

        assertTrue(unlock.isFinishing());
        assertTrue(java.util.Arrays.equals(key, SessionManager.getSessionKey()));
    }

    @Test
    public void fingerprintKeyThatNoLongerMatchesFallsBackToTheKeyphrase() throws Exception {
        enrolledDeviceAndVault();
        // Stores the FlowsTestSupport.refusedKey bytes, not the vault key, under the fingerprint
        // key.
        storeFingerprintKey(FlowsTestSupport.refusedKey());
        SessionManager.endSession();
        // Refreshed after the stored data changed and the session ended, and before
        // MasterPasswordActivity is built.
        FingerprintState.refreshState(RuntimeEnvironment.getApplication());
        MasterPasswordActivity unlock = Robolectric.buildActivity(MasterPasswordActivity.class).setup().get();

        fingerprints().authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));

        // A successful fingerprint whose stored bytes are refused must open no session and show
        // the keyphrase layout.
        assertFalse(SessionManager.hasSession());
        assertEquals(android.view.View.VISIBLE, unlock.findViewById(R.id.keyphrase_layout).getVisibility());
    }

    @Test
    public void afterAMismatchAndALeaveTheKeyphraseUnlockMovesTheOldKeysLogins() throws Exception {
        byte[] key = enrolledDeviceAndVault();
        byte[] oldKey = FlowsTestSupport.refusedKey();
        storeFingerprintKey(oldKey);
        // The login below is added while oldKey is the session key, the same bytes the fingerprint
        // data holds.
        SessionManager.updateSession(oldKey);
        LoginInfo login = new LoginInfo();
        login.id = UUID.randomUUID().toString();
        login.displayName = "Mail";
        login.username = "me@example.com";
        new LoginStore().addLogin(login);
        SessionManager.endSession();
        FingerprintState.refreshState(RuntimeEnvironment.getApplication());
        // The controller is kept so the activity can be paused and resumed after the refused
        // fingerprint attempt.
        ActivityController<MasterPasswordActivity> unlock = Robolectric.buildActivity(MasterPasswordActivity.class).setup();
        fingerprints().authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));

        unlock.pause().resume();
        // Switches to keyphrase entry and unlocks with the vault's phrase; await polls until the
        // activity is finishing.
        unlock.get().findViewById(R.id.keyphrase_instead_button).performClick();
        android.view.View keyphraseLayout = unlock.get().findViewById(R.id.keyphrase_layout);
        ((EditText) keyphraseLayout.findViewById(R.id.activity_view_login_account_password)).setText("correct horse battery staple");
        keyphraseLayout.findViewById(R.id.unlock_button).performClick();
        FlowsTestSupport.await(() -> unlock.get().isFinishing());

        // Looks for the login's id among all stored records and requires it to decode with the
        // keyphrase key, so it must have been moved from oldKey; no match fails the test.
        for (EncryptedLogin stored : new LoginStore().getAllLogins()) {
            if (login.id.equals(stored.lId)) {
                assertEquals("me@example.com", LoginInfoCodec.decodeLoginInfo(stored, key).username);
                return;
            }
        }
        throw new AssertionError("login not stored");
    }

    @Test
    public void accountPageSwitchRevokesTheFingerprintAfterConfirming() throws Exception {
        byte[] key = enrolledDeviceAndVault();
        // Stores the real vault key under the fingerprint, so the account page opens with the
        // toggle checked.
        storeFingerprintKey(key);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        Switch toggle = account.findViewById(R.id.fingerprint_toggle_button);
        assertTrue(toggle.isChecked());

        // Unchecking asks for confirmation; only after the positive button and an idle main looper
        // must the encrypted keyphrase be cleared and FingerprintState hold no cipher.
        toggle.setChecked(false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(VaultSettings.encryptedKeyphrase.get());
        assertFalse(FingerprintState.hasCipher());
    }
}
