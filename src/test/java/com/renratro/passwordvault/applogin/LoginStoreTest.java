package com.renratro.passwordvault.applogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.sync.EncryptedLogin;
import com.renratro.passwordvault.util.CryptoUtil;
import com.renratro.passwordvault.util.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginStoreTest {
    private final LoginStore store = new LoginStore();
    private byte[] key;

    @Before
    public void setUp() {
        VaultSettings.resetAll();
        store.deleteAllLogins();
        VaultSettings.appVersion.set("v2-salt");
        key = CryptoUtil.deriveKey("river stone lamp".toCharArray());
        SessionManager.updateSession(key);
    }

    public static LoginInfo login(String id, String name, String username, String password) {
        LoginInfo info = new LoginInfo();
        info.id = id;
        info.displayName = name;
        info.appName = name;
        info.username = username;
        info.fuzzwrd = password;
        return info;
    }

    @Test
    public void loginsAreAddedUpdatedSoftDeletedAndQueried() {
        store.addLogin(login("a", "Mail", "ann", "pw1"));
        store.addLogin(login("b", "Shop", "bob", null));

        assertEquals(2, store.countActiveLogins());
        assertEquals(1, VaultSettings.noOfCompleteRecords.get());
        assertEquals(1, VaultSettings.noOfIncompleteRecords.get());

        LoginInfo changed = login("a", "Mail", "ann2", "pw2");
        store.updateLogin(changed);
        assertEquals("ann2", LoginInfoCodec.decodeLoginInfo(store.getLogin("a"), key).username);

        store.markLoginDeleted(changed);
        assertEquals(1, store.getNonDeletedLogins().size());
        assertTrue(store.getLogin("a").del);
        assertEquals(2, store.getUnsyncedLogins().size());
    }

    @Test
    public void mergeUpsertsOnlyLoginsOfTheCurrentVersion() {
        store.addLogin(login("a", "Mail", "ann", "pw1"));
        EncryptedLogin updated = store.getLogin("a");
        updated.data = LoginInfoCodec.encodeLoginInfo(login("a", "Mail", "ann", "new"), key);
        EncryptedLogin added = copy(updated, "c");
        EncryptedLogin otherVersion = copy(updated, "d");
        otherVersion.vId = "v2-other";

        store.mergeLogins(EncryptedLogin.setSynced(Arrays.asList(updated, added, otherVersion)), true);

        assertEquals("new", LoginInfoCodec.decodeLoginInfo(store.getLogin("a"), key).fuzzwrd);
        assertTrue(store.getLogin("c").synced);
        assertNull(store.getLogin("d"));
    }

    @Test
    public void replaceAllRequiresTheVerificationRecord() {
        store.addLogin(login("a", "Mail", "ann", "pw1"));
        EncryptedLogin other = copy(store.getLogin("a"), "x");

        assertFalse(store.replaceAllLogins(Collections.singletonList(other)));
        assertEquals("a", store.getAllLogins().get(0).lId);

        EncryptedLogin record = LoginStore.createVerificationRecord(key, "v2-next");
        assertTrue(store.replaceAllLogins(Arrays.asList(other, record)));
        List<EncryptedLogin> all = store.getAllLogins();
        assertEquals(2, all.size());
        assertNull(store.getLogin("a"));
        assertEquals("v2-next", VaultSettings.appVersion.get());
        assertEquals(record.data, VaultSettings.verification.get());
    }

    private static EncryptedLogin copy(EncryptedLogin from, String id) {
        EncryptedLogin login = new EncryptedLogin();
        login.lId = id;
        login.data = from.data;
        login.vId = from.vId;
        login.cdt = from.cdt;
        login.mdt = from.mdt;
        return login;
    }
}
