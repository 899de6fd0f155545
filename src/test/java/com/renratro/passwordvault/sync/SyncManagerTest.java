/*
 * Runs SyncManager against StubBackend with a signed-in, paid account and an open session whose
 * key is derived from a passphrase. The listener pushes each status into a bounded queue, and
 * tests poll that queue with a timeout to wait for a sync that runs on another thread; a sync
 * reports 0 and then 1. Logins added to a LoginStore are uploaded by a sync. A login uploaded
 * straight through PasswordManagerApi is merged into the store on the next sync.
 */
package com.renratro.passwordvault.sync;

import static com.renratro.passwordvault.applogin.LoginStoreTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.applogin.LoginInfoCodec;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.loginversion.LoginVersionService;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.passwordvault.util.CryptoUtil;
import com.renratro.passwordvault.util.SessionManager;
import com.renratro.stub.backend.Accounts;
import com.renratro.stub.backend.PasswordManagerEndpoints;
import com.renratro.stub.backend.StubBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {
    private final LoginStore store = new LoginStore();
    /**
     * A capacity of 10 is well above the two statuses each sync reports here; add throws if the
     * queue is full.
     */
    private final BlockingQueue<Integer> statuses = new ArrayBlockingQueue<>(10);
    private final SyncManager.SyncListener listener = new SyncManager.SyncListener() {
        @Override
        public void onSyncStatus(int status, StatusCode statusCode) {
            statuses.add(status);
        }
    };
    private byte[] key;

    /** Signs a new account of the stand-in backend in, as the account flows leave it. */
    public static void signIn() {
        // A random email makes each call a fresh account with no MDN attached, and the token
        // expiry of 3,600,000 ms puts it one hour ahead.
        StubBackend.start();
        Accounts.Account account = Accounts.create(UUID.randomUUID() + "@example.com", "Passw0rd!", null);
        VaultSettings.accountId.set(account.accountId);
        VaultSettings.idToken.set(Accounts.issueIdToken(account).value);
        VaultSettings.idTokenExpiration.set(System.currentTimeMillis() + 3600_000L);
    }

    @Before
    public void setUp() {
        VaultSettings.resetAll();
        store.deleteAllLogins();
        signIn();
        // The paid plan is what allows cloud backup to run during sync.
        PasswordManagerEndpoints.setPaid(true);
        // appVersion matches the login version posted later; uploaded logins carry v2-salt as vId,
        // and fetches ask for it.
        VaultSettings.appVersion.set("v2-salt");
        // The same derived key opens the session and encrypts the login built by hand below, so
        // the device can decrypt what it merges.
        key = CryptoUtil.deriveKey("river stone lamp".toCharArray());
        SessionManager.updateSession(key);
        // Registered after the rest of setup so no status from setup reaches the queue; tearDown
        // removes it again.
        SyncManager.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        SyncManager.getInstance().removeListener(listener);
        PasswordManagerEndpoints.setPaid(false);
    }

    @Test
    public void cloudBackupUploadsUnsyncedLoginsAndMergesTheServersOnes() throws Exception {
        store.addLogin(login("a", "Mail", "ann", "pw1"));
        store.addLogin(login("b", "Shop", "bob", "pw2"));
        LoginVersionService.getInstance().postLoginVersion("v2-salt");

        SyncManager.getInstance().requestSync();
        // poll returns null after 10 seconds without a status, and unboxing that null throws, so a
        // sync that never reports fails the test.
        assertEquals(0, (int) statuses.poll(10, TimeUnit.SECONDS));
        assertEquals(1, (int) statuses.poll(10, TimeUnit.SECONDS));
        assertTrue(store.getUnsyncedLogins().isEmpty());
        assertTrue(VaultSettings.lastCloudBackup.get() > 0);
        // Both local logins now exist on the server under v2-salt.
        assertEquals(2, PasswordManagerApi.getInstance().fetchLogins("v2-salt").size());

        EncryptedLogin fromOtherDevice = new EncryptedLogin();
        fromOtherDevice.lId = "c";
        fromOtherDevice.vId = "v2-salt";
        // Encrypted with the session key, so after merging, the device can decode it with that
        // key.
        fromOtherDevice.data = LoginInfoCodec.encodeLoginInfo(login("c", "Bank", "cid", "pw3"), key);
        PasswordManagerApi.getInstance().uploadLogin(fromOtherDevice);

        SyncManager.getInstance().requestDefaultSync();
        // The first status is discarded; only the final one is checked.
        statuses.poll(10, TimeUnit.SECONDS);
        assertEquals(1, (int) statuses.poll(10, TimeUnit.SECONDS));
        List<EncryptedLogin> local = store.getAllLogins();
        assertEquals(3, local.size());
        // Decoding with key shows the merged record kept its encrypted data intact.
        assertEquals("cid", LoginInfoCodec.decodeLoginInfo(store.getLogin("c"), key).username);
    }

    @Test
    public void aLapsedPlanDropsTheSessionToFreeOnTheNextSync() throws Exception {
        SyncManager.getInstance().requestDefaultSync();
        statuses.poll(10, TimeUnit.SECONDS);
        assertEquals(1, (int) statuses.poll(10, TimeUnit.SECONDS));
        assertTrue(AccountSession.getInstance().isPremium());

        // Once the plan lapses, the next default sync reads the free answer and the session stops
        // being premium.
        PasswordManagerEndpoints.setPaid(false);
        SyncManager.getInstance().requestDefaultSync();
        statuses.poll(10, TimeUnit.SECONDS);
        assertEquals(1, (int) statuses.poll(10, TimeUnit.SECONDS));
        assertFalse(AccountSession.getInstance().isPremium());
    }
}
