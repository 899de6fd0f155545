/*
 * Pulls the first error code and the retry limits out of a failed unified account call, and turns
 * retry parameters into a LockoutPolicy. Only HTTP errors below 500 have their body read. That
 * body is matched against three response types, and any other case yields code 0 with a zero
 * policy.
 */
package com.renratro.passwordvault.provisioning;

import com.renratro.android.lib.common.http.rest.HttpStatusException;
import com.renratro.android.lib.provisioning.UnifiedAccountRestClient;
import com.renratro.android.lib.provisioning.UnifiedRestClient;
import com.renratro.passwordvault.LockoutPolicy;

import java.io.IOException;

class ProvisioningError {
    final int code;
    final LockoutPolicy retry;

    private ProvisioningError(int code, LockoutPolicy retry) {
        this.code = code;
        // retry is never null: a missing policy becomes LockoutPolicy(0, 0, 0L).
        this.retry = (retry == null) ? new LockoutPolicy(0, 0, 0L) : retry;
    }

    static ProvisioningError fromException(IOException e) {
        Object error;
        if (!(e instanceof HttpStatusException) || ((HttpStatusException) e).getStatus() >= 500) {
            error = null;
        } else {
            error = ((HttpStatusException) e).getBody();
        }

        int code = 0;
        LockoutPolicy retry = null;

        if (error instanceof UnifiedAccountRestClient.AuthenticateResponse) {
            UnifiedAccountRestClient.AuthenticateResponse response = (UnifiedAccountRestClient.AuthenticateResponse) error;
            code = firstErrorCode(response.errors);
            retry = toRetryInfo(response.retryParams);
        } else if (error instanceof UnifiedAccountRestClient.OtpResponse) {
            code = firstErrorCode(((UnifiedAccountRestClient.OtpResponse) error).errors);
            // OTP responses carry no retry parameters, so they always get the zero policy.
            retry = toRetryInfo((UnifiedAccountRestClient.RetryParams) null);
        } else if (error instanceof UnifiedAccountRestClient.VerifyEmailResponse) {
            UnifiedAccountRestClient.VerifyEmailResponse verifyError = (UnifiedAccountRestClient.VerifyEmailResponse) error;
            code = firstErrorCode(verifyError.errors);
            retry = toRetryInfo(verifyError.retryParams);
        }

        return new ProvisioningError(code, retry);
    }

    private static int firstErrorCode(UnifiedRestClient.Error[] errors) {
        // Only the first entry counts. A null or empty array gives 0, which AccountProvisioner's
        // toStandardException sends to its default case.
        return (errors == null || errors.length == 0) ? 0 : errors[0].code;
    }

    static LockoutPolicy toRetryInfo(UnifiedAccountRestClient.RetryParams retryParams) {
        if (retryParams == null) {
            return new LockoutPolicy(0, 0, 0L);
        } else {
            // The second value is max minus remaining. The time is converted to milliseconds as a
            // long: max 5, remaining 2 and expTimeInSec 30 give (5, 3, 30000).
            return new LockoutPolicy(retryParams.max, retryParams.max - retryParams.remaining, 1000L * retryParams.expTimeInSec);
        }
    }
}
