/*
 * Wraps the outcome of one login attempt: a StatusCode, lockout data and, on success, an
 * email-verified flag, saved and updated EncryptedLogin values and an Account. fromException turns
 * an IOException into a result by checking its type, its HTTP status and whether a network is
 * available. getMessage and getTitle turn the status into text through the context's string
 * resources, filling in the remaining lockout time or the remaining attempts where the status
 * needs them.
 */
package com.renratro.passwordvault;

import android.content.Context;
import android.text.TextUtils;

import com.renratro.android.lib.common.http.rest.HttpStatusException;
import com.renratro.android.lib.common.util.NetworkUtil;
import com.renratro.passwordvault.provisioning.Account;
import com.renratro.passwordvault.sync.EncryptedLogin;

import java.io.IOException;
import java.net.UnknownHostException;

public class LoginResult
{
    public LoginResult(Context context, StatusCode statusCode, LockoutPolicy lockoutInfo)
    {
        // Keeps the application context rather than the passed one; a null context throws here.
        this.context = context.getApplicationContext();
        this.statusCode = statusCode;
        // A null policy becomes one built from zeros, so getMessage can call lockoutInfo without a
        // null check.
        this.lockoutInfo = (lockoutInfo != null) ? lockoutInfo : new LockoutPolicy(0, 0, 0L);
    }

    public LoginResult(Context context, LockoutPolicy lockoutInfo)
    {
        this(context, StatusCode.OK, lockoutInfo);
    }

    public LoginResult(Context context, boolean emailVerified, LockoutPolicy lockoutInfo)
    {
        this(context, StatusCode.OK, lockoutInfo);
        // Set after delegating; every other constructor leaves emailVerified false.
        this.emailVerified = emailVerified;
    }

    public LoginResult(Context context, EncryptedLogin savedLogin, EncryptedLogin updatedLogin, LockoutPolicy lockoutInfo)
    {
        this(context, StatusCode.OK, lockoutInfo);
        this.savedLogin = savedLogin;
        this.updatedLogin = updatedLogin;
    }

    public static LoginResult fromException(Context context, IOException e)
    {
        if (e instanceof StandardException)
        {
            // Hands back the result the exception already carries, so the context argument is not
            // used on this path.
            return ((StandardException)e).getResult();
        }
        if (e instanceof HttpStatusException)
        {
            // HTTP checks come before the network check, so a status of 503 gives SERVER_ERROR and
            // 404 gives OTHER_ERROR even if the network is gone by now.
            if (((HttpStatusException)e).getStatus() >= 500)
            {
                return new LoginResult(context, StatusCode.SERVER_ERROR, null);
            }
            else
            {
                return new LoginResult(context, StatusCode.OTHER_ERROR, null);
            }
        }
        else if (!NetworkUtil.isNetworkAvailable(context))
        {
            return new LoginResult(context, StatusCode.NO_NETWORK, null);
        }
        else if (e instanceof UnknownHostException)
        {
            return new LoginResult(context, StatusCode.SERVER_ERROR, null);
        }
        else
        {
            return new LoginResult(context, StatusCode.OTHER_ERROR, null);
        }
    }
    
    public LockoutPolicy getLockoutInfo()
    {
        return lockoutInfo;
    }

    public String getMessage(String extraInformation)
    {
        // A message id of 0 means no message. Because it is checked first, it yields null even for
        // OTHER_ERROR with extra text.
        if (statusCode.getMessageId() == 0)
        {
            return null;
        }
        else if (statusCode == StatusCode.LOGIN_LIMIT)
        {
            return context.getString(statusCode.getMessageId(), lockoutInfo.getRemainingTimeText());
        }
        else if (statusCode == StatusCode.LOGIN_NEAR_LOCKOUT)
        {
            return context.getString(statusCode.getMessageId(), lockoutInfo.getRemainingAttempts());
        }
        else if (statusCode == StatusCode.UNSUPPORTED_SUBSCRIPTION)
        {
            // This status shows its title string as the message.
            return context.getString(statusCode.getTitleId());
        }
        else if (statusCode == StatusCode.OTHER_ERROR && !TextUtils.isEmpty(extraInformation))
        {
            // Caller-supplied text is used only for OTHER_ERROR, and only when it is non-empty.
            return extraInformation;
        }
        else
        {
            return context.getString(statusCode.getMessageId());
        }
    }

    public EncryptedLogin getSavedLogin()
    {
        return savedLogin;
    }

    public StatusCode getStatusCode()
    {
        return statusCode;
    }

    public String getTitle()
    {
        if (statusCode.getTitleId() == 0)
        {
            return null;
        }
        else
        {
            return context.getString(statusCode.getTitleId());
        }
    }

    public EncryptedLogin getUpdatedLogin()
    {
        return updatedLogin;
    }
    
    public boolean isEmailVerified()
    {
        return emailVerified;
    }
    
    public boolean isLoginLocked()
    {
        return statusCode == StatusCode.LOGIN_LIMIT || statusCode == StatusCode.LOGIN_LOCKOUT || statusCode == StatusCode.LOGIN_NEAR_LOCKOUT;
    }
    
    public Account getAccount()
    {
        return account;
    }
    
    /**
     * Only this setter assigns account; until it is called, getAccount returns null.
     */
    public void setAccount(Account account)
    {
        this.account = account;
    }
    
    private Context context;
    private LockoutPolicy lockoutInfo;
    private boolean emailVerified;
    private StatusCode statusCode;
    private EncryptedLogin savedLogin;
    private EncryptedLogin updatedLogin;
    private Account account;
}
