/*
 * Tests SingleSignOnService the way another app would call it across a Binder. The test stores a
 * session in UnifiedAccountSetting and a username in VaultSettings, binds the service, and wraps
 * its binder so that asInterface gives a proxy. It then calls requestSingleSignOn. With the
 * configured UnifiedSsoApiKey the call must return each stored value, with the username under the
 * "email" extra; with an unknown key it must return null.
 */
package com.renratro.android.lib.provisioning.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.android.lib.provisioning.UnifiedAccountContract;
import com.renratro.android.lib.provisioning.UnifiedAccountSetting;
import com.renratro.passwordvault.VaultSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingleSignOnServiceTest {

    /** Another app binds the service and gets the stored session, with the email, for the known key only. */
    @Test
    public void boundCallerGetsTheStoredSessionForTheKnownKeyOnly() throws Exception {
        // Distinct fixed values let each field be matched after it crosses the Parcel.
        UnifiedAccountSetting.IdToken.setValue("id-1");
        UnifiedAccountSetting.IdTokenExpiration.setValue(1000L);
        UnifiedAccountSetting.RefreshToken.setValue("refresh-1");
        UnifiedAccountSetting.AccountId.setValue("account-1");
        UnifiedAccountContract contract = new UnifiedAccountContract();
        contract.type = "FREE";
        UnifiedAccountSetting.Contract.setValue(contract);
        VaultSettings.username.set("user@example.com");

        final IBinder service = Robolectric.buildService(SingleSignOnService.class).create().get().onBind(new Intent());
        // As another process sees it: no local interface, so every call is marshalled through a Parcel.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Forwards each transaction unchanged to the service's own binder.
                return service.transact(code, data, reply, flags);
            }
        };
        ISingleSignOn sso = ISingleSignOn.Stub.asInterface(remote);
        // The key is read from configuration, so the test uses the same value the service checks.
        String key = AppConfiguration2.getInstance().get("UnifiedSsoApiKey", String.class, null);

        SingleSignOn session = sso.requestSingleSignOn(key);
        assertEquals("id-1", session.idToken);
        assertEquals(1000L, session.idTokenExpiration);
        assertEquals("refresh-1", session.refreshToken);
        assertEquals("account-1", session.accountId);
        assertEquals("FREE", session.contract.type);
        assertEquals("user@example.com", session.extras.get("email"));
        // Any other key gets null instead of the session.
        assertNull(sso.requestSingleSignOn("unknown-key"));
    }
}
