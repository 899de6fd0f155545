package com.renratro.passwordvault.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginInfoStore;
import com.renratro.passwordvault.util.AppUtils;

import java.util.UUID;

/**
 * The app's accessibility service. It has each new screen of another app scanned for login
 * fields, and saves a login that the user types into one to the vault when the screen is left.
 */
public class VaultAccessibilityService extends AccessibilityService
{
    private String typedUsername;
    private String typedFuzzwrd;
    private String typedPackage;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event)
    {
        CharSequence eventPackage = event.getPackageName();
        if (eventPackage == null || getPackageName().contentEquals(eventPackage))
        {
            return;
        }
        AccessibilityController controller = AccessibilityController.getInstance(this);
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED)
        {
            recordTyping(event);
        }
        else if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
        {
            saveTypedLogin();
            controller.setActivityName(event.getClassName() == null ? null : event.getClassName().toString());
            AccessibilityNodeInfo root = getRootInActiveWindow();
            if (root != null)
            {
                controller.refresh(root, event.getEventType());
            }
        }
    }

    private void recordTyping(AccessibilityEvent event)
    {
        String packageName = event.getPackageName().toString();
        if (!packageName.equals(typedPackage))
        {
            typedUsername = null;
            typedFuzzwrd = null;
            typedPackage = packageName;
        }
        String text = event.getText().isEmpty() ? null : NodeTextUtils.normalize(event.getText().get(0));
        if (event.isPassword())
        {
            typedFuzzwrd = text;
        }
        else
        {
            typedUsername = text;
        }
    }

    /**
     * A username and password typed into one app make a new login.
     */
    private void saveTypedLogin()
    {
        if (!TextUtils.isEmpty(typedUsername) && !TextUtils.isEmpty(typedFuzzwrd))
        {
            LoginInfo login = new LoginInfo();
            login.id = UUID.randomUUID().toString();
            login.username = typedUsername;
            login.fuzzwrd = typedFuzzwrd;
            login.packageName = typedPackage;
            login.appName = AppUtils.resolveName(this, typedPackage, null);
            login.displayName = login.appName;
            new LoginInfoStore().saveLoginAsync(login);
        }
        typedUsername = null;
        typedFuzzwrd = null;
        typedPackage = null;
    }

    @Override
    public void onInterrupt()
    {
    }
}
