package com.renratro.passwordvault.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives what the SMS retriever delivers: the text of the SMS, from which the first run of 4 to
 * 8 digits is the code, or a timeout.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

    private static final Pattern CODE = Pattern.compile("\\b(\\d{4,8})\\b");

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || !SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        int status = extras.getInt(SmsRetriever.EXTRA_STATUS, SmsRetriever.STATUS_TIMEOUT);
        String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
        if (status != SmsRetriever.STATUS_SUCCESS || message == null) {
            SmsRetrieverManager.getInstance().onTimeout();
            return;
        }
        Matcher matcher = CODE.matcher(message);
        if (matcher.find()) {
            SmsRetrieverManager.getInstance().onMessage(matcher.group(1));
        }
    }
}
