/*
 * Tests how UnifiedSessionProvider handles the stored id token. setUp signs a fresh account in
 * through UnifiedAccountRestClient, so the settings hold a valid session. An expired token must be
 * refreshed before a call. A refresh with an unknown refresh token must clear the id token, throw
 * UnifiedAccountResetException with status 401, call onSessionReset once and add no header.
 * Changing UnifiedCarrierId in AppConfiguration2 must clear the id token and its expiry, even if
 * the value is changed back.
 */
package com.renratro.android.lib.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.android.lib.common.http.Header;
import com.renratro.stub.backend.Accounts;
import com.renratro.stub.backend.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class UnifiedSessionProviderTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        context = RuntimeEnvironment.getApplication();
        String email = UUID.randomUUID() + "@example.com";
        Accounts.create(email, "secret1", null);
        new UnifiedAccountRestClient(context).authenticate(UnifiedAccountRestClientTest.signIn("EMAIL", email, "secret1"));
    }

    /** An expired id token is refreshed before the call goes out through UnifiedRestClient. */
    @Test
    public void expiredIdTokenIsRefreshedBeforeTheCall() throws Exception {
        String oldToken = UnifiedAccountSetting.IdToken.getValue();
        // One millisecond in the past marks the token expired without waiting.
        UnifiedAccountSetting.IdTokenExpiration.setValue(System.currentTimeMillis() - 1);

        new UnifiedAccountRestClient(context).updateApplication(new ProvisioningRequestInfo());

        String newToken = UnifiedAccountSetting.IdToken.getValue();
        assertNotEquals(oldToken, newToken);
        // The new id token and the stored refresh token must belong to the same account.
        assertEquals(Accounts.byRefreshToken(UnifiedAccountSetting.RefreshToken.getValue()), Accounts.byIdToken(newToken));
        assertTrue(UnifiedAccountSetting.IdTokenExpiration.<Long>getValue() > System.currentTimeMillis());
    }

    /** A refused refresh clears the id token, throws the reset, and calls onSessionReset. */
    @Test
    public void refusedRefreshResetsTheSession() throws Exception {
        // Expiry 0 forces a refresh, and the unknown refresh token makes the backend refuse it.
        UnifiedAccountSetting.IdTokenExpiration.setValue(0L);
        UnifiedAccountSetting.RefreshToken.setValue("unknown");
        // A one-element array lets the anonymous subclass count calls, since it cannot assign a
        // local variable.
        final int[] resets = new int[1];
        UnifiedSessionProvider provider = new UnifiedSessionProvider(context) {
            @Override
            protected void onSessionReset() {
                resets[0]++;
            }
        };
        List<Header> headers = new ArrayList<>();
        try {
            provider.addIdTokenHeader(headers);
            fail();
        } catch (UnifiedAccountResetException e) {
            assertEquals(401, e.getStatus());
        }
        // Runs queued main-looper work before counting, so a reset posted there is counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, resets[0]);
        assertNull(UnifiedAccountSetting.IdToken.getValue());
        // The header list stays empty when the refresh fails.
        assertTrue(headers.isEmpty());
    }

    /** A changed unified-account setting clears the id token, so the next call refreshes it. */
    @Test
    public void changedUnifiedConfigurationClearsTheIdToken() {
        String carrier = AppConfiguration2.getInstance().get("UnifiedCarrierId", String.class, null);
        // The value is changed and then restored; the token must already be cleared by the change
        // and must stay cleared after the restore.
        AppConfiguration2.getInstance().put("UnifiedCarrierId", carrier + "-changed");
        AppConfiguration2.getInstance().put("UnifiedCarrierId", carrier);

        assertNull(UnifiedAccountSetting.IdToken.getValue());
        // The expiry is reset to 0 as well.
        assertEquals(0L, (long) UnifiedAccountSetting.IdTokenExpiration.<Long>getValue());
    }
}
