package com.renratro.passwordvault.accessibility;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

/**
 * Types a chosen login into the fields of the login screen that was found last. A login chosen
 * before its app is open waits as the pending login until that app shows its login screen.
 */
public class AutoFillManager
{
    private static final AutoFillManager instance = new AutoFillManager();

    private final Logger logger = LoggerFactory.getLogger(AutoFillManager.class);
    private AccountFieldScanner loginScreen;
    private String[] pendingLogin;
    private Signature[] pendingSignatures;

    public static AutoFillManager getInstance()
    {
        return instance;
    }

    /**
     * Remembers the login screen that was found, and fills in the pending login if it is for this
     * app.
     */
    synchronized void setLoginScreen(AccountFieldScanner scanner)
    {
        loginScreen = scanner;
        if (pendingLogin != null && TextUtils.equals(pendingLogin[4], scanner.getPackageName()))
        {
            String[] login = pendingLogin;
            pendingLogin = null;
            fill(login[0], login[1], login[2], login[3], login[4], pendingSignatures);
        }
    }

    public synchronized void setPendingLogin(String username, String fuzzwrd, String appName, String displayName,
            String packageName, Signature[] signatures)
    {
        pendingLogin = (packageName == null) ? null : new String[] { username, fuzzwrd, appName, displayName, packageName };
        pendingSignatures = signatures;
    }

    public synchronized void fill(String username, String fuzzwrd, String appName, String displayName,
            String packageName, Signature[] signatures)
    {
        if (loginScreen == null)
        {
            return;
        }
        Context context = (Context) AppConfiguration.getInstance().get("AppContext");
        // A login that carries its app's signatures is only filled into that same app.
        if (signatures != null && !loginScreen.verifySignature(context, packageName, signatures))
        {
            logger.info("AutoFill... Signatures of %s do not match the screen's app.", packageName);
            return;
        }
        for (AccessibilityNodeInfo node : loginScreen.getMatchedNodes())
        {
            setText(node, username);
        }
        for (AccessibilityNodeInfo node : loginScreen.getPasswordNodes())
        {
            setText(node, fuzzwrd);
        }
    }

    private void setText(AccessibilityNodeInfo node, String text)
    {
        Bundle arguments = new Bundle();
        arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text);
        node.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments);
    }
}
