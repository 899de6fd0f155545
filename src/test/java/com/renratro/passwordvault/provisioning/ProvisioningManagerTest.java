/*
 * Exercises ProvisioningManager against StubBackend under Robolectric in two flows: creating an
 * account with a texted one-time code, and signing in along with the error statuses it can return.
 * Each test starts from reset shared state and a started backend, then gets the manager for the
 * application context. request builds the input, and failure turns an expected StandardException
 * into its StatusCode so assertions can compare codes. After each successful call, VaultSettings
 * and AccountSession are checked to show what the call left behind.
 */
package com.renratro.passwordvault.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.renratro.passwordvault.FlowsTestSupport;
import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.stub.backend.Accounts;
import com.renratro.stub.backend.PasswordManagerEndpoints;
import com.renratro.stub.backend.StubBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProvisioningManagerTest {

    private Context context;
    private ProvisioningManager manager;

    @Before
    public void setUp() {
        // Reset runs before the backend starts, so no account, session or setting left by an
        // earlier test carries into this one.
        FlowsTestSupport.resetState();
        StubBackend.start();
        context = RuntimeEnvironment.getApplication();
        manager = ProvisioningManager.getInstance(context);
    }

    @After
    public void tearDown() {
        // The paid flag lives in PasswordManagerEndpoints beyond one test, so it is switched off
        // here, which runs even when a test fails midway.
        PasswordManagerEndpoints.setPaid(false);
    }

    private static ProvisioningRequest request(String email, String password, String mdn) {
        ProvisioningRequest request = new ProvisioningRequest();
        request.username = email;
        // A null password stays null instead of failing on toCharArray; the password is carried as
        // a char array.
        request.password = password == null ? null : password.toCharArray();
        request.mdn = mdn;
        return request;
    }

    /**
     * Returns the status of the StandardException that the call throws; if the call returns
     * normally, fail ends the test and the trailing return is never reached.
     */
    private StatusCode failure(ThrowingCall call) {
        try {
            call.run();
        } catch (StandardException e) {
            return e.getResult().getStatusCode();
        }
        fail("expected a StandardException");
        return null;
    }

    /**
     * Like Runnable but allowed to throw the checked StandardException, so lambdas that call the
     * manager can be passed to failure.
     */
    private interface ThrowingCall {
        void run() throws StandardException;
    }

    @Test
    public void createAccountWithTheTextedCode() throws Exception {
        ProvisioningRequest request = request("new.user@example.com", "Secret123", "5551230001");
        // resetPassword with an MDN has the backend text a code to that number, which
        // Accounts.sentCode reads back.
        assertEquals(StatusCode.OK, manager.resetPassword(request).getStatusCode());

        // Chooses a code that cannot match the one sent: if 000000 was sent it uses 111111,
        // otherwise 000000, so the rejection is never a lucky miss.
        request.otp = "000000".equals(Accounts.sentCode("5551230001")) ? "111111" : "000000";
        assertEquals(StatusCode.MDN_OTP_INVALID, failure(() -> manager.submitKeyPhrase(request)));

        // A fresh code is requested after the rejected attempt and that new code is submitted, so
        // the test does not depend on the first code still being valid.
        manager.resetPassword(request);
        request.otp = Accounts.sentCode("5551230001");
        LoginResult result = manager.submitKeyPhrase(request);

        assertEquals(StatusCode.OK, result.getStatusCode());
        assertTrue(AccountSession.getInstance().hasAccountId());
        assertEquals("new.user@example.com", VaultSettings.username.get());
    }

    @Test
    public void signInAndItsErrors() throws Exception {
        // The account is created directly in the backend and bound to the number ending 0002.
        Accounts.create("ann@example.com", "Secret123", "5551230002");

        StandardException wrong = null;
        try {
            manager.startProvisioning(request("ann@example.com", "Wrong1234", "5551230002"));
        } catch (StandardException e) {
            wrong = e;
        }
        assertEquals(StatusCode.LOGIN_INVALID, wrong.getResult().getStatusCode());
        // getMessage(null) must give the string resource tied to LOGIN_INVALID.
        assertEquals(context.getString(StatusCode.LOGIN_INVALID.getMessageId()), wrong.getResult().getMessage(null));

        // Same email on a different number: even with a valid code, submitKeyPhrase refuses with
        // USERNAME_EXISTS.
        ProvisioningRequest used = request("ann@example.com", "Secret123", "5551230003");
        manager.resetPassword(used);
        used.otp = Accounts.sentCode("5551230003");
        assertEquals(StatusCode.USERNAME_EXISTS, failure(() -> manager.submitKeyPhrase(used)));

        // Signing in syncs the cloud backup, which the paid plan holds.
        PasswordManagerEndpoints.setPaid(true);
        // The correct password on the original number signs in, stores the email and sets an
        // account id.
        LoginResult result = manager.startProvisioning(request("ann@example.com", "Secret123", "5551230002"));
        assertEquals(StatusCode.OK, result.getStatusCode());
        assertEquals("ann@example.com", VaultSettings.username.get());
        assertTrue(AccountSession.getInstance().hasAccountId());
    }
}
