/*
 * Tests breach checks of stored logins and of email addresses against the backend that
 * StubBackend.start() serves. The full check opens CSIDCredentialCheckActivity, which starts
 * CsidBreachVerifierService. The test runs that service itself, then waits for the screen's
 * results, the stolen count and the result intent. Single-login checks go through
 * ProcessingDialog, whose outcome appears both as a dialog fragment under a known tag and as calls
 * to a listener. setUp leaves a paid, signed-in vault with no logins, and the CsidCheckManager
 * test leaves the singleton idle.
 */
package com.renratro.passwordvault.csid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.passwordvault.StatusCode;
import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginInfoStore;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.subscription.SubscriptionService;
import com.renratro.passwordvault.util.SessionManager;
import com.renratro.stub.backend.Accounts;
import com.renratro.stub.backend.BreachEndpoints;
import com.renratro.stub.backend.PasswordManagerEndpoints;
import com.renratro.stub.backend.StubBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BreachCheckTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        // Paid by default; the gate test turns it off itself, and tearDown turns it off for later
        // tests.
        PasswordManagerEndpoints.setPaid(true);
        // The app keeps the context of the first start in its process: its services are the ones the code uses.
        app = (Application) AppConfiguration.getInstance().get("AppContext");
        VaultSettings.verification.setValue("verification");
        VaultSettings.VERSION_ID.set("1");
        VaultSettings.subscriptionType.set("premium");
        VaultSettings.mdn.set("5550100");
        VaultSettings.deviceId.set("device");
        VaultSettings.devicePassword.set(null);
        SubscriptionService.getInstance().fetchMdnResponse(VaultSettings.mdn.get());
        // Opens the vault session used to store logins and to read the breached ones in
        // breachedIds.
        SessionManager.updateSession(new byte[32]);
        // signed in: the breach service answers only an account's id token
        Accounts.Token token = Accounts.issueIdToken(Accounts.create(UUID.randomUUID() + "@example.com", "secret", null));
        VaultSettings.idToken.set(token.value);
        VaultSettings.idTokenExpiration.set(token.expires);
        // Called only after the id token above is set.
        BreachCheckClient.getInstance(app).refreshClientKeys();
        // Logins persist across tests in the shared app context, so each test starts from an empty
        // store and its counts hold.
        new LoginStore().deleteAllLogins();
    }

    @After
    public void tearDown() {
        PasswordManagerEndpoints.setPaid(false);
    }

    private LoginInfo addLogin(String username, String password) {
        LoginInfo login = new LoginInfo();
        login.id = UUID.randomUUID().toString();
        login.displayName = "Example " + username;
        login.username = username;
        login.fuzzwrd = password;
        new LoginStore().addLogin(login);
        return login;
    }

    /**
     * Ids of the logins the store files as breached, in the store's order, for equality checks
     * against expected ids.
     */
    private List<String> breachedIds() {
        List<String> ids = new ArrayList<>();
        for (LoginInfo login : new LoginInfoStore().getCategorizedLogins(SessionManager.getSessionKey()).breachedLogins) {
            ids.add(login.id);
        }
        return ids;
    }

    /** Runs the verifier service that the screen started, as the system would. */
    private void runStartedVerifier() {
        // Takes started services in order and skips any that came before the verifier; if none is
        // the verifier, getNextStartedService returns null and the loop throws.
        Intent started = shadowOf(app).getNextStartedService();
        while (!CsidBreachVerifierService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // Builds the service with the started intent and calls onHandleIntent directly, so the
        // service's work runs on the test thread.
        Robolectric.buildService(CsidBreachVerifierService.class, started).create().get().onHandleIntent(started);
    }

    /** Lets the main looper's clock and the background tasks run until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each of up to 300 rounds advances the paused main looper by 100 ms and sleeps 20 ms for
        // other threads: 30 s of looper time and about 6 s of real time before the assertion
        // fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void fullCheckMarksAndListsTheBreachedLoginsOnly() throws Exception {
        LoginInfo stolen = addLogin("ann@example.com", "password");
        addLogin("bob@example.com", "unlisted-Pass-9731");
        Intent intent = new Intent(app, CSIDCredentialCheckActivity.class)
                .putExtra("com.renratro.android.password.vault.activity.action.Csid_Mode", true);
        ActivityController<CSIDCredentialCheckActivity> screen = Robolectric.buildActivity(CSIDCredentialCheckActivity.class, intent).setup();

        runStartedVerifier();
        RecyclerView.Adapter<?> list = screen.get().resultsList.getAdapter();
        // The adapter stays empty until results arrive; waiting on it gives the main looper time
        // to deliver them.
        waitFor(() -> list.getItemCount() > 0);

        // One of the two logins has a listed password, so the count is 1 and only that login's id
        // is breached.
        assertEquals(1, VaultSettings.noOfStolenPasswords.get());
        List<String> breached = breachedIds();
        assertEquals(1, breached.size());
        assertEquals(stolen.id, breached.get(0));
        // the warning header and the one breached login
        assertEquals(2, list.getItemCount());
        // Because a breached login was found, the screen returns RESULT_OK with isBreached set.
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        assertTrue(shadowOf(screen.get()).getResultIntent().getBooleanExtra("isBreached", false));
        // Paused, the screen stops listening to the check manager, which outlives this test.
        screen.pause();
    }

    @Test
    public void withoutBreachDetectionTheCheckStopsAtTheGate() throws Exception {
        // Unpaid, the check stops at the gate: no login is marked and a dialog appears instead of
        // results.
        PasswordManagerEndpoints.setPaid(false);
        addLogin("ann@example.com", "password");
        Intent intent = new Intent(app, CSIDCredentialCheckActivity.class)
                .putExtra("com.renratro.android.password.vault.activity.action.Csid_Mode", true);
        ActivityController<CSIDCredentialCheckActivity> screen = Robolectric.buildActivity(CSIDCredentialCheckActivity.class, intent).setup();

        runStartedVerifier();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        assertTrue(breachedIds().isEmpty());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog closes the screen with RESULT_CANCELED once the main looper has
        // run the click's work.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
        screen.pause();
    }

    @Test
    public void anErrorWhileNoScreenListensEndsTheCheckSoANewOneStarts() {
        // The manager is a singleton shared with other tests, and no screen listens to it here.
        CsidCheckManager manager = CsidCheckManager.getInstance();
        manager.startCheck();
        // startCheck shows up as a started-service intent.
        assertNotNull(shadowOf(app).getNextStartedService());

        // An error result with no listener still ends the check, which lets the next startCheck
        // start the service again.
        manager.notifyResult(2, StatusCode.OTHER_ERROR);

        assertFalse(manager.isChecking());
        manager.startCheck();
        assertNotNull(shadowOf(app).getNextStartedService());
        // Ends the second check as well, leaving the shared manager idle for later tests.
        manager.notifyResult(2, StatusCode.OTHER_ERROR);
    }

    /**
     * Logs each listener call as text in call order, so a test can compare the whole sequence.
     */
    private static class Recorder implements DialogListener {
        final List<String> calls = new ArrayList<>();
        public void onPrimaryAction(int reason) { calls.add("primary " + reason); }
        public void onToggle(boolean success) { calls.add("toggle " + success); }
        public void onEditRequested(int reason) { calls.add("edit " + reason); }
        public void onDismissed(int reason) { calls.add("dismissed " + reason); }
    }

    /** Shows the processing dialog for one login, as the add and edit screens do, and waits for its result. */
    private FragmentManager checkOne(LoginInfo login, Recorder recorder, String resultTag) throws Exception {
        // A fresh host activity on each call, so fragments from an earlier check are not in its
        // fragment manager.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProcessingDialog dialog = new ProcessingDialog();
        dialog.setLoginInfo(login);
        dialog.setListener(recorder);
        // Showing the dialog starts the check for this one login.
        dialog.show(host.getSupportFragmentManager(), "CsidProcessingDialog");
        FragmentManager fragments = host.getSupportFragmentManager();
        // Returns once a fragment with resultTag exists; for CsidProcessingDialog that is the
        // dialog itself, so the call returns as soon as the dialog is added.
        waitFor(() -> fragments.findFragmentByTag(resultTag) != null);
        return fragments;
    }

    @Test
    public void singleLoginCheckShowsStolenThenSafe() throws Exception {
        Recorder recorder = new Recorder();
        LoginInfo stolen = addLogin("ann@example.com", "password");
        checkOne(stolen, recorder, "CsidStolenDialog");
        // The stolen result marks the login as breached in the store.
        assertEquals(List.of(stolen.id), breachedIds());

        LoginInfo safe = addLogin("bob@example.com", "unlisted-Pass-9731");
        checkOne(safe, recorder, "CsidSafeDialog");
        // Only onToggle fires: true for the stolen login and false for the safe one.
        assertEquals(List.of("toggle true", "toggle false"), recorder.calls);
    }

    @Test
    public void checkingABreachedLoginAgainCountsItOnce() throws Exception {
        LoginInfo stolen = addLogin("ann@example.com", "password");
        // Two stolen results for the same login leave the stolen count at 1.
        checkOne(stolen, new Recorder(), "CsidStolenDialog");
        checkOne(stolen, new Recorder(), "CsidStolenDialog");
        assertEquals(1, VaultSettings.noOfStolenPasswords.get());
    }

    @Test
    public void aFailedSingleCheckOffersARetryThatChecksAgain() throws Exception {
        // A fresh 2048-bit RSA key pair gives a well-formed public key that the service does not
        // hold.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // The working key, kept so it can be restored before the retry.
        String goodKey = VaultSettings.pubKey.get();
        // records encrypted for a key the service does not hold cannot be read there
        VaultSettings.pubKey.set(Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
        LoginInfo login = addLogin("ann@example.com", "password");
        // A preset count of 3 shows that the failed check changes nothing.
        VaultSettings.noOfStolenPasswords.set(3);

        // Clears dialogs from earlier tests, so getLatestDialog can only return this check's
        // dialogs.
        ShadowDialog.reset();
        // Waits on the processing dialog's own tag, so the call returns once the dialog is shown,
        // before the check ends.
        FragmentManager fragments = checkOne(login, new Recorder(), "CsidProcessingDialog");
        // The failure appears as an AlertDialog; no stolen dialog follows and the count stays
        // unchanged.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNull(fragments.findFragmentByTag("CsidStolenDialog"));
        assertEquals(3, VaultSettings.noOfStolenPasswords.get());

        // With the working key back, the positive button below retries the check, which now ends
        // in the stolen dialog.
        VaultSettings.pubKey.set(goodKey);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> fragments.findFragmentByTag("CsidStolenDialog") != null);
    }

    @Test
    public void emailBreachStatusComesFromTheBreachListAndTheEmailIsSaved() throws Exception {
        // Listed in mixed case; the hash of the lower-case address below still matches it.
        BreachEndpoints.addBreachedEmail("Leaked@Example.com");

        // checkUsername answers 1 for a listed address and 0 for an unlisted one.
        assertEquals(1, BreachCheckClient.getInstance(app).checkUsername(emailHash("leaked@example.com")));
        assertEquals(0, BreachCheckClient.getInstance(app).checkUsername(emailHash("fresh@example.com")));

        // The plain address is sent, and the backend records it in its saved list.
        new SaveUserRestClient().saveUserInfo("fresh@example.com");
        assertTrue(BreachEndpoints.savedEmails().contains("fresh@example.com"));
    }

    /** The form in which the email check sends an address. */
    private static String emailHash(String email) {
        // Chains sha1Hex of the address, then hmacSha256Hex keyed with VaultSettings.hmac, then
        // pbkdf2Hex with that result passed as both arguments.
        String hash = HashUtils.hmacSha256Hex(HashUtils.sha1Hex(email), VaultSettings.hmac.get());
        return HashUtils.pbkdf2Hex(hash, hash);
    }
}
