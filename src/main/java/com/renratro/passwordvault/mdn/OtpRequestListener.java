package com.renratro.passwordvault.mdn;

import com.renratro.passwordvault.StatusCode;

/**
 * Progress of a request for an SMS code to the stored phone number.
 */
public interface OtpRequestListener {
    void onOtpRequestStarted();

    void onOtpRequestSucceeded();

    void onOtpRequestFailed(StatusCode statusCode, String message);

    void onOtpRequestCancelled();
}
