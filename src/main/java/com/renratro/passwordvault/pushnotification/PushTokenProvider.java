package com.renratro.passwordvault.pushnotification;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * The push token of this install, or null while none has been issued.
 */
public class PushTokenProvider {

    public static String getToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }
}
