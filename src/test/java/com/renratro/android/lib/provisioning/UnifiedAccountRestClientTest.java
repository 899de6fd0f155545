/*
 * Tests UnifiedAccountRestClient against the in-process StubBackend; the tests read its Accounts
 * store to check the results. Before each test a fresh random email is chosen so accounts do not
 * collide, and every UnifiedAccountSetting is cleared so that session values left by an earlier
 * test cannot satisfy an assertion. Sign-up and sign-in go through authenticate. On success the
 * client stores ids, tokens, expiry and contract in those settings. On failure it throws
 * HttpStatusException, which carries the status and the parsed error body. Further tests cover
 * forgot username, application update, email verification and the retry after a rejected id token.
 */
package com.renratro.android.lib.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.renratro.android.lib.common.http.rest.HttpStatusException;
import com.renratro.stub.backend.Accounts;
import com.renratro.stub.backend.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class UnifiedAccountRestClientTest {
    private Context context;
    private UnifiedAccountRestClient client;
    private String email;

    @Before
    public void setUp() {
        StubBackend.start();
        context = RuntimeEnvironment.getApplication();
        client = new UnifiedAccountRestClient(context);
        email = UUID.randomUUID() + "@example.com";
        // Clears every stored account value so that each test starts with no session.
        for (UnifiedAccountSetting setting : UnifiedAccountSetting.values()) {
            setting.setValue(null);
        }
    }

    /**
     * Builds the config that authenticate takes; the type chooses the flow ("EMAIL" signs in with
     * a password, "MDN_OTP_VALIDATE" signs up with a phone code). UnifiedSessionProviderTest
     * reuses it.
     */
    static ProvisioningConfig signIn(String type, String email, String password) {
        ProvisioningConfig config = new ProvisioningConfig();
        config.requestType = type;
        config.identification = email;
        config.password = password;
        return config;
    }

    /** Signs up through the phone code that requestOtp had sent, then signs in with the password. */
    @Test
    public void signUpWithPhoneCodeThenSignInStoresIdsTokensAndContract() throws Exception {
        ProvisioningExtras extras = new ProvisioningExtras();
        // Appending the email's hash gives each run its own phone number, so a code sent in
        // another test is not picked up.
        extras.phoneNumber = "5550100" + email.hashCode();
        assertTrue(client.requestOtp(extras).success);
        ProvisioningConfig signUp = signIn("MDN_OTP_VALIDATE", email, "secret1");
        signUp.phoneNumber = extras.phoneNumber;
        // Reads the code that the stub recorded as sent to that number.
        signUp.assetParams.put("OTPCode", Accounts.sentCode(extras.phoneNumber));
        // newAccount shows that this sign-up created the account that the next call signs in to.
        assertTrue(client.authenticate(signUp).account.newAccount);

        UnifiedAccountRestClient.AuthenticateResponse response = client.authenticate(signIn("EMAIL", email, "secret1"));

        Accounts.Account account = Accounts.byIdentification(email);
        assertEquals(account.accountId, UnifiedAccountSetting.AccountId.getValue());
        assertEquals(account.customerId, UnifiedAccountSetting.CustomerId.getValue());
        assertEquals(response.account.customer.asset.assetId, UnifiedAccountSetting.AssetId.getValue());
        // The stored application id must be one of the account's applications in the stub.
        assertTrue(account.applications.containsKey(UnifiedAccountSetting.ApplicationId.<String>getValue()));
        assertEquals(account, Accounts.byIdToken(UnifiedAccountSetting.IdToken.getValue()));
        assertEquals(account, Accounts.byRefreshToken(UnifiedAccountSetting.RefreshToken.getValue()));
        // The stored expiry must lie in the future right after sign-in.
        assertTrue(UnifiedAccountSetting.IdTokenExpiration.<Long>getValue() > System.currentTimeMillis());
        assertEquals("FREE", UnifiedAccountSetting.Contract.<UnifiedAccountContract>getValue().type);
    }

    @Test
    public void wrongPasswordGivesTheErrorBodyAndStoresNothing() throws Exception {
        Accounts.create(email, "secret1", null);
        try {
            client.authenticate(signIn("EMAIL", email, "wrong"));
            fail();
        } catch (HttpStatusException e) {
            assertEquals(401, e.getStatus());
            // The error body is parsed into AuthenticateResponse, and its first error code is
            // checked.
            assertEquals(51008, e.<UnifiedAccountRestClient.AuthenticateResponse>getBody().errors[0].code);
        }
        // A refused sign-in leaves the id token at the null that setUp stored.
        assertEquals(null, UnifiedAccountSetting.IdToken.getValue());
    }

    @Test
    public void wrongPhoneCodeIsRefused() throws Exception {
        ProvisioningExtras extras = new ProvisioningExtras();
        extras.phoneNumber = "5550199";
        client.requestOtp(extras);
        ProvisioningConfig signUp = signIn("MDN_OTP_VALIDATE", email, "secret1");
        signUp.phoneNumber = extras.phoneNumber;
        signUp.assetParams.put("OTPCode", "not-the-code");
        try {
            client.authenticate(signUp);
            fail();
        } catch (HttpStatusException e) {
            assertEquals(51004, e.<UnifiedAccountRestClient.AuthenticateResponse>getBody().errors[0].code);
        }
        // A refused sign-up must not create the account.
        assertEquals(null, Accounts.byIdentification(email));
    }

    /** Forgot username sends an email code; validating the username with it answers the account. */
    @Test
    public void forgotUsernameThenValidateTheEmailedCode() throws Exception {
        Accounts.Account account = Accounts.create(email, "secret1", null);
        ProvisioningCredentials credentials = new ProvisioningCredentials();
        credentials.identification = email;
        assertEquals(account.accountId, client.forgotUsername(credentials).account.accountId);
        String code = Accounts.sentCode(email);
        assertNotNull(code);

        ProvisioningResult result = new ProvisioningResult();
        result.identification = email;
        // Chooses a code that cannot match the sent one: "111111" if the real code is "000000",
        // otherwise "000000".
        result.customerParams.put("EmailCode", "000000".equals(code) ? "111111" : "000000");
        try {
            client.validateForgotUsernameOtp(result);
            fail();
        } catch (HttpStatusException e) {
            // A wrong emailed code gives status 400.
            assertEquals(400, e.getStatus());
        }
        result.customerParams.put("EmailCode", code);
        assertEquals(account.accountId, client.validateForgotUsernameOtp(result).account.accountId);
    }

    /** The application update carries the id token; the email turns verified with the emailed code. */
    @Test
    public void applicationUpdateAndEmailVerificationStatus() throws Exception {
        Accounts.create(email, "secret1", null);
        client.authenticate(signIn("EMAIL", email, "secret1"));

        ProvisioningRequestInfo info = new ProvisioningRequestInfo();
        info.handshakeToken = "push-token";
        String applicationId = UnifiedAccountSetting.ApplicationId.getValue();
        // The update response must carry the same application id that sign-in stored.
        assertEquals(applicationId, client.updateApplication(info).application.applicationId);

        // Right after sign-in the email reports as not verified.
        assertFalse(client.checkEmailStatus(new ProvisioningToken()).verified);
        VerificationCodeRequest request = new VerificationCodeRequest();
        request.code = "wrong";
        try {
            client.verifyEmail(request);
            fail();
        } catch (HttpStatusException e) {
            assertEquals(51033, e.<UnifiedAccountRestClient.VerifyEmailResponse>getBody().errors[0].code);
        }
        // sendCode gives a fresh code that the stub accepts for this email.
        request.code = Accounts.sendCode(email);
        assertTrue(client.verifyEmail(request).verified);
        assertTrue(client.checkEmailStatus(new ProvisioningToken()).verified);
    }

    /** A 401 from the service clears the session, refreshes it and retries once. */
    @Test
    public void rejectedIdTokenIsRefreshedAndTheCallRetried() throws Exception {
        Accounts.create(email, "secret1", null);
        client.authenticate(signIn("EMAIL", email, "secret1"));
        // Replaces the stored token with one the backend does not know, so the next call is
        // refused and must recover.
        UnifiedAccountSetting.IdToken.setValue("revoked");

        client.updateApplication(new ProvisioningRequestInfo());

        assertNotEquals("revoked", UnifiedAccountSetting.IdToken.getValue());
        // The replacement token must belong to an account known to the stub.
        assertNotNull(Accounts.byIdToken(UnifiedAccountSetting.IdToken.getValue()));
    }
}
