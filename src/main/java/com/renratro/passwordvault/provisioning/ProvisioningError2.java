/*
 * Turns a failed network call into a small error record of HTTP status, server status code and
 * lockout policy. fromException inspects the IOException: only client-side HTTP failures keep
 * their status. When the response body is one of three known types, it supplies the lockout
 * counters, and an Account body also supplies the code. The lockoutFrom overloads do that body
 * mapping and are also called directly on successful responses.
 */
package com.renratro.passwordvault.provisioning;

import com.renratro.android.lib.common.http.rest.HttpStatusException;
import com.renratro.passwordvault.LockoutPolicy;
import com.renratro.passwordvault.keyphrase.KeyPhraseResetEmailResponse;

import java.io.IOException;

public class ProvisioningError2 {
    public final String code;
    public final int statusCode;
    public final LockoutPolicy lockout;

    private ProvisioningError2(int statusCode, String code, LockoutPolicy lockoutPolicy) {
        this.statusCode = statusCode;
        // Nulls are replaced so callers can read code and lockout without checks: code becomes an
        // empty string and lockout a LockoutPolicy built from zeros.
        this.code = (code == null) ? "" : code;
        this.lockout = (lockoutPolicy == null) ? new LockoutPolicy(0, 0, 0L) : lockoutPolicy;
    }

    public static ProvisioningError2 fromException(IOException exception) {
        if (!(exception instanceof HttpStatusException)) {
            return new ProvisioningError2(0, null, null);
        }
        HttpStatusException httpException = (HttpStatusException) exception;
        int stat = httpException.getStatus();
        // Server errors are reported like non-HTTP failures, with status 0, so a 503 carries no
        // code or lockout.
        if (stat >= 500) {
            return new ProvisioningError2(0, null, null);
        }

        LockoutPolicy lockoutPolicy = null;
        String code = null;
        // Only an Account body provides a code; the two email-response bodies give lockout
        // counters only.
        if (httpException.getBody() instanceof Account) {
            Account account = (Account) httpException.getBody();
            lockoutPolicy = lockoutFrom(account);
            code = account.status;
        } else if (httpException.getBody() instanceof ValidateEmailResponse){
            ValidateEmailResponse emailResponse = (ValidateEmailResponse) httpException.getBody();
            lockoutPolicy = lockoutFrom(emailResponse);
        } else if (httpException.getBody() instanceof KeyPhraseResetEmailResponse){
            KeyPhraseResetEmailResponse keyPhraseResetEmailResponse = (KeyPhraseResetEmailResponse) httpException.getBody();
            lockoutPolicy = lockoutFrom(keyPhraseResetEmailResponse);
        }
        return new ProvisioningError2(httpException.getStatus(), code, lockoutPolicy);
    }

    @Override
    public String toString() {
        return "HttpStatus: " + statusCode + ", code: " + code;
    }

    public static LockoutPolicy lockoutFrom(Account exception) {
        if (exception == null) return null;
        return new LockoutPolicy(exception.maxAttempts, exception.attempts, exception.remainingLockoutTime,
                exception.maxLockout, exception.lockouts);
    }

    public static LockoutPolicy lockoutFrom(ValidateEmailResponse response) {
        if (response == null) return null;
        return new LockoutPolicy(response.maxAttempts, response.attempts, 0L);
    }

    public static LockoutPolicy lockoutFrom(KeyPhraseResetEmailResponse response) {
        if (response == null) return null;
        return new LockoutPolicy(response.maxAttempts, response.attempts, 0L);
    }

}
