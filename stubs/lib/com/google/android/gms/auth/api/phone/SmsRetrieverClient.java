package com.google.android.gms.auth.api.phone;

/**
 * Stand-in for Play services' SMS Retriever client (play-services-auth-api-phone): starting it
 * asks for nothing, as no SMS reaches this machine.
 */
public class SmsRetrieverClient {

    public void startSmsRetriever() {
    }
}
