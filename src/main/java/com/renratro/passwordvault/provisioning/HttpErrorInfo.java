/*
 * Reduces an IOException to an HTTP status and a short code. The status is 0 when the exception is
 * not an HTTP status error.
 */
package com.renratro.passwordvault.provisioning;

import com.renratro.android.lib.common.http.rest.HttpStatusException;

import java.io.IOException;

public class HttpErrorInfo {

    public final int statusCode;
    public final String code;

    private HttpErrorInfo(int statusCode, String code) {
        this.statusCode = statusCode;
        // code is never null; an absent code becomes the empty string.
        this.code = code == null ? "" : code;
    }

    public static HttpErrorInfo fromException(IOException e) {

        if (!(e instanceof HttpStatusException)) {
            return new HttpErrorInfo(0, null);
        }

        HttpStatusException hse = (HttpStatusException) e;

        if (hse.getStatus() >= 500) {
            return new HttpErrorInfo(hse.getStatus(), null);
        }

        if (hse.getStatus() == 400) {
            // A 400 gets "CODE_NOT_FOUND", while a 404 or a 503 keeps its status with an empty
            // code.
            return new HttpErrorInfo(hse.getStatus(), "CODE_NOT_FOUND");
        }

        return new HttpErrorInfo(hse.getStatus(), null);
    }
}
