package com.google.firebase.iid;

/**
 * Stand-in for Firebase Instance ID (firebase-iid). The served SDK needs an initialised
 * FirebaseApp and Google's push servers; here no push registration exists, so there is no token.
 */
public class FirebaseInstanceId
{
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance()
    {
        return INSTANCE;
    }

    public String getToken()
    {
        return null;
    }
}
