/*
 * An IOException for a failed account reset. The status-and-body constructor records the server
 * status code and response body, which getStatus and getBody return; the other constructors leave
 * status 0 and body null.
 */
package com.renratro.android.lib.provisioning;

import java.io.IOException;

public class UnifiedAccountResetException extends IOException {

    private static final long serialVersionUID = 3099525326999828178L;

    private int mStatus;

    private Object mBody;

    public UnifiedAccountResetException() {
    }

    public <T> T getBody() {
        // The cast is unchecked and the caller picks T, so a wrong type only fails with a
        // ClassCastException where the caller uses the result.
        return (T) mBody;
    }

    public int getStatus() {
        return mStatus;
    }

    public UnifiedAccountResetException(String detailMessage) {
        super(detailMessage);
    }

    public UnifiedAccountResetException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UnifiedAccountResetException(Throwable throwable) {
        // Uses the cause's toString as the message, or a null message when the cause is null.
        super(throwable == null ? null : throwable.toString(), throwable);
    }

    public UnifiedAccountResetException(int aStatusCode, Object aBody) {
        super("Invalid status code received from server: " + aStatusCode);
        mStatus = aStatusCode;
        mBody = aBody;
    }
}
