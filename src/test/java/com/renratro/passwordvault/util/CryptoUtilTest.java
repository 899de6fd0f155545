/*
 * Tests key derivation and record encryption. A keyphrase key decodes logins and the verification
 * record, while a phrase one letter different gets null. A "v2-" salt is stripped and used at
 * 10000 iterations, and a legacy version needs a stored salt. Ending a session zeroes the key
 * bytes checked.
 */
package com.renratro.passwordvault.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginInfoCodec;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.sync.EncryptedLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {

    @Test
    public void keyphraseKeyOpensLoginsAndVerificationRecordButAWrongOneDoesNot() {
        String salt = CryptoUtil.generateSalt();
        assertTrue(salt.startsWith("v2-"));
        // deriveKey reads its salt from VaultSettings.appVersion, which is why it equals
        // deriveKeyWithSalt with the same salt.
        VaultSettings.appVersion.set(salt);
        byte[] key = CryptoUtil.deriveKey("river stone lamp".toCharArray());
        assertArrayEquals(key, CryptoUtil.deriveKeyWithSalt("river stone lamp".toCharArray(), salt));
        byte[] wrong = CryptoUtil.deriveKey("river stone lamps".toCharArray());

        LoginInfo info = new LoginInfo();
        info.id = "a";
        info.username = "ann";
        info.fuzzwrd = "secret";
        EncryptedLogin login = new EncryptedLogin();
        login.lId = "a";
        login.data = LoginInfoCodec.encodeLoginInfo(info, key);
        assertFalse(login.data.contains("secret"));
        assertEquals("secret", LoginInfoCodec.decodeLoginInfo(login, key).fuzzwrd);
        // A wrong key yields null rather than throwing.
        assertNull(LoginInfoCodec.decodeLoginInfo(login, wrong));

        EncryptedLogin record = LoginStore.createVerificationRecord(key, salt);
        assertEquals(salt, record.vId);
        assertTrue(record.del);
        assertEquals("0000000000", LoginInfoCodec.decodeLoginInfo(record, key).id);
        assertNull(LoginInfoCodec.decodeLoginInfo(record, wrong));

        SessionManager.updateSession(key);
        assertTrue(SessionManager.hasSession());
        SessionManager.endSession();
        assertFalse(SessionManager.hasSession());
        // endSession zeroes the array handed to updateSession; bytes 0, 7 and 31 are sampled, and
        // index 31 exists because keys are 32 bytes.
        assertEquals(0, key[0] | key[7] | key[31]);
    }

    @Test
    public void saltPrefixDecidesSaltAndIterations() {
        byte[] v1 = CryptoUtil.pbkdf2("pw".toCharArray(), "abc", 10000);
        // "v2-abc" derives the same key as salt "abc" at 10000 iterations, so the prefix is
        // stripped before use.
        assertArrayEquals(v1, CryptoUtil.deriveKeyWithSalt("pw".toCharArray(), "v2-abc"));
        assertEquals(6000, CryptoUtil.getIterationCount("1.0"));
        assertEquals(32, v1.length);
    }

    @Test(expected = IllegalArgumentException.class)
    public void legacyVersionWithoutStoredSaltIsRefused() {
        // Version "1.0" with no salt of its own is refused with IllegalArgumentException.
        CryptoUtil.deriveKeyWithSalt("pw".toCharArray(), "1.0");
    }
}
