package com.renratro.passwordvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VaultSettingsTest {

    @Test
    public void typedSettingsAreKeptEncryptedAndResetByGroup() {
        VaultSettings.username.set("alice@example.com");
        VaultSettings.accountId.set("account-1");
        VaultSettings.accountLoginAttempt.set(3);
        VaultSettings.lastCloudBackup.set(1234L);
        VaultSettings.accountLockout.set(true);

        assertEquals("alice@example.com", VaultSettings.USERNAME.get());
        assertEquals(3, VaultSettings.accountLoginAttempt.get());
        assertEquals(1234L, VaultSettings.lastCloudBackup.get());
        assertTrue(VaultSettings.accountLockout.get());

        Map<String, ?> stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("app_setting", Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : stored.entrySet()) {
            assertFalse(entry.getKey().contains("Username"));
            assertFalse(String.valueOf(entry.getValue()).contains("alice"));
        }

        VaultSettings.resetLoginState();
        assertNull(VaultSettings.username.get());
        assertEquals("1.0", VaultSettings.appVersion.get());
        assertEquals("account-1", VaultSettings.accountId.get());

        VaultSettings.resetAccountData();
        assertNull(VaultSettings.accountId.get());
        assertFalse(VaultSettings.accountLockout.get());
        assertEquals(0, VaultSettings.accountLoginAttempt.get());
    }
}
