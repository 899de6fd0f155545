package com.renratro.passwordvault.sms;

/**
 * A screen that takes a code read from an SMS.
 */
public interface SmsCallback {
    void fillCode(String code);
}
