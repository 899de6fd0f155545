package com.google.android.gms.auth.api.phone;

import android.content.Context;

/**
 * Stand-in for Play services' SMS Retriever (com.google.android.gms:play-services-auth-api-phone),
 * which needs Play services on a device. Same action and extra names; the status extra is a plain
 * int here (STATUS_SUCCESS or STATUS_TIMEOUT). Nothing delivers SMS on this machine: whoever plays
 * the retriever sends the SMS_RETRIEVED broadcast.
 */
public final class SmsRetriever {

    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_TIMEOUT = 15;

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }
}
