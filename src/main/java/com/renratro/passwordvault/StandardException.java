package com.renratro.passwordvault;

import android.content.Context;

import java.io.IOException;

/**
 * An IOException that carries the LoginResult to show for it.
 */
public class StandardException extends IOException {
    private final LoginResult result;

    public StandardException(Context context, StatusCode statusCode, LockoutPolicy lockoutInfo, Throwable cause) {
        super(statusCode.name(), cause);
        result = new LoginResult(context, statusCode, lockoutInfo);
    }

    public StandardException(Context context, StatusCode statusCode, LockoutPolicy lockoutInfo, String message) {
        super(message);
        result = new LoginResult(context, statusCode, lockoutInfo);
    }

    public StandardException(Context context, StatusCode statusCode, Throwable cause) {
        this(context, statusCode, null, cause);
    }

    /**
     * Maps any IOException the way LoginResult.fromException does; a StandardException is returned
     * as it is.
     */
    public static StandardException from(Context context, IOException e) {
        if (e instanceof StandardException) {
            return (StandardException) e;
        }
        LoginResult result = LoginResult.fromException(context, e);
        return new StandardException(context, result.getStatusCode(), result.getLockoutInfo(), e);
    }

    public LoginResult getResult() {
        return result;
    }
}
