package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Google Play services' GoogleAuthUtil (play-services-auth-base), which asks the
 * Play services app of a real device for an account's token. Here the token comes from the
 * framework's AccountManager, for the device's Google account of that name.
 */
public final class GoogleAuthUtil
{
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil()
    {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException
    {
        try
        {
            String token = AccountManager.get(context)
                    .blockingGetAuthToken(new Account(accountName, GOOGLE_ACCOUNT_TYPE), scope, true);
            if (token == null)
            {
                throw new GoogleAuthException("No token for " + accountName);
            }
            return token;
        }
        catch (OperationCanceledException | AuthenticatorException e)
        {
            throw new GoogleAuthException(e.getMessage());
        }
    }

    public static void clearToken(Context context, String token)
    {
        AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
    }
}
