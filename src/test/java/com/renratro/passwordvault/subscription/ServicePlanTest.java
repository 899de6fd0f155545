/*
 * Checks how plan answers from the backend set the local plan.
 * SubscriptionService.fetchMdnResponse stores the subscription type, and AccountSession reflects
 * it. LoginVersionService stores a login version on the server, and reading the version back
 * updates whether the session is premium. PasswordManagerEndpoints.setPaid switches the backend's
 * answer.
 */
package com.renratro.passwordvault.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.loginversion.LoginVersionService;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.passwordvault.provisioning.MdnResponse;
import com.renratro.passwordvault.sync.SyncManagerTest;
import com.renratro.stub.backend.PasswordManagerEndpoints;
import com.renratro.stub.backend.StubBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServicePlanTest {

    @Before
    public void setUp() {
        VaultSettings.resetAll();
    }

    @After
    public void tearDown() {
        PasswordManagerEndpoints.setPaid(false);
    }

    @Test
    public void subscriptionServiceReportsTheFreePlanUnlessPaid() throws Exception {
        StubBackend.start();
        // When unpaid, the backend reports free; the value is also written to subscriptionType,
        // and the session does not report CloudBackup.
        MdnResponse free = SubscriptionService.getInstance().fetchMdnResponse("5550123");
        assertEquals("free", free.subscription);
        assertEquals("free", VaultSettings.subscriptionType.get());
        assertFalse(AccountSession.getInstance().isSubscriptionType("CloudBackup"));

        PasswordManagerEndpoints.setPaid(true);
        // The same MDN fetched after setPaid(true) makes the session premium, so each fetch
        // refreshes the plan.
        SubscriptionService.getInstance().fetchMdnResponse("5550123");
        assertTrue(AccountSession.getInstance().isPremium());
    }

    @Test
    public void loginVersionIsPostedAndReadBackAndItsAnswerSetsThePlan() throws Exception {
        // Reuses the SyncManagerTest sign-in, so requests carry an account id and an unexpired
        // token.
        SyncManagerTest.signIn();
        // Nothing has been posted yet, so the server answers 1.0, and the unpaid answer leaves the
        // session free.
        assertEquals("1.0", LoginVersionService.getInstance().fetchCurrentLoginVersion());
        assertFalse(AccountSession.getInstance().isPremium());

        PasswordManagerEndpoints.setPaid(true);
        // Paid but not yet posted still reads 1.0; the version changes only after
        // postLoginVersion, and the paid answer makes the session premium.
        assertEquals("1.0", LoginVersionService.getInstance().fetchCurrentLoginVersion());
        LoginVersionService.getInstance().postLoginVersion("v2-abc");
        assertEquals("v2-abc", LoginVersionService.getInstance().fetchCurrentLoginVersion());
        assertTrue(AccountSession.getInstance().isPremium());
    }
}
