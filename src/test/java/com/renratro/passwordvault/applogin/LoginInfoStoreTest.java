package com.renratro.passwordvault.applogin;

import static com.renratro.passwordvault.applogin.LoginStoreTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.util.CryptoUtil;
import com.renratro.passwordvault.util.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoginInfoStoreTest {
    private final LoginStore store = new LoginStore();
    private final LoginInfoStore infoStore = new LoginInfoStore();
    private byte[] key;

    @Before
    public void setUp() {
        VaultSettings.resetAll();
        store.deleteAllLogins();
        infoStore.clearAutoSaved();
        VaultSettings.appVersion.set("v2-salt");
        key = CryptoUtil.deriveKey("river stone lamp".toCharArray());
        SessionManager.updateSession(key);
    }

    @Test
    public void screensSeeCategorisedAndFilteredLogins() {
        LoginInfo breached = login("a", "Mail", "ann", "pw1");
        breached.isBreached = true;
        store.addLogin(breached);
        store.addLogin(login("b", "Shop", "bob", null));
        store.addLogin(login("c", "Bank", "ann", "pw3"));

        CategorizedLogins categorized = infoStore.getCategorizedLogins(key);
        assertEquals(2, categorized.getCompleteCount());
        assertEquals(1, categorized.getPartialCount());
        assertEquals(1, categorized.getBreachedCount());
        assertEquals(2, categorized.usernames.size());

        List<LoginInfo> found = infoStore.getFilteredLogins(key, new LoginFilter.Builder().withSearchText("sho"));
        assertEquals("b", found.get(0).id);
        assertEquals(1, found.size());
        assertEquals(2, infoStore.getLoginsByType(key, LoginInfo.TYPE_COMPLETE).size());

        LoginInfoStore.Result<List<LoginInfo>> forApp = infoStore.getLoginsWithUsernames(key, "Bank", null);
        assertEquals("c", forApp.getValue().get(0).id);
        assertEquals(1, forApp.getValue().size());
    }

    @Test
    public void autoSavedLoginWaitsInAFileUntilTheVaultIsUnlocked() throws Exception {
        SessionManager.endSession();
        infoStore.saveLoginAsync(login("auto-1", "Forum", "carl", "pw"));
        File folder = new File(((Context) AppConfiguration.getInstance().get("AppContext")).getDir("persistence", 0), "logininfo");
        waitFor(() -> folder.list() != null && folder.list().length == 1);
        assertEquals(0, store.getAllLogins().size());

        SessionManager.updateSession(key);
        infoStore.saveLoginAsync(login("auto-2", "Chat", "dora", "pw"));
        waitFor(() -> store.getAllLogins().size() == 2 && folder.list().length == 0);
        assertEquals("carl", LoginInfoCodec.decodeLoginInfo(store.getLogin("auto-1"), key).username);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
