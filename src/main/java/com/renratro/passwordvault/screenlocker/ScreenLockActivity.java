package com.renratro.passwordvault.screenlocker;

import android.content.Intent;
import android.os.Bundle;

import com.renratro.passwordvault.pushnotification.PushNotificationManager;
import com.renratro.passwordvault.ui.activity.BaseAppCompatActivity;
import com.renratro.passwordvault.ui.activity.MasterPasswordActivity;
import com.renratro.passwordvault.util.AccessibilityUtils;
import com.renratro.passwordvault.util.SessionManager;

/**
 * Base of the screens that show vault data. While a keyphrase is stored and no session is open,
 * the screen asks for the master password (MasterPasswordActivity, request 4) each time it comes to
 * the front; RESULT_OK unlocks it and runs onUnlocked, anything else closes it. The intent extra
 * ScreenLockSupport=false turns the lock off. Push messages reach onPushEvent while the screen is
 * in the foreground.
 */
public class ScreenLockActivity extends BaseAppCompatActivity implements PushNotificationManager.PushListener {

    private static final int REQUEST_UNLOCK = 4;

    protected boolean unlocked;

    private boolean screenLockSupport = true;
    private boolean prompting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenLockSupport = getIntent().getBooleanExtra("com.renratro.android.password.vault.activity.extra.ScreenLockSupport", true);
        if (savedInstanceState != null) {
            prompting = savedInstanceState.getBoolean("prompting");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PushNotificationManager.getInstance().addListener(this);
        if (isRedirected()) {
            return;
        }
        if (screenLockSupport && !SessionManager.hasSession() && AccessibilityUtils.hasStoredValue()) {
            unlocked = false;
            if (!prompting) {
                prompting = true;
                promptMasterPassword();
            }
        } else {
            unlocked = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PushNotificationManager.getInstance().removeListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("prompting", prompting);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UNLOCK && prompting) {
            prompting = false;
            if (resultCode == RESULT_OK) {
                unlocked = true;
                onUnlocked();
            } else {
                finish();
            }
        }
    }

    /**
     * True when this screen is leaving (redirected or finishing) and must not set itself up.
     */
    protected boolean isScreenLocked() {
        return isRedirected() || isFinishing();
    }

    protected void promptMasterPassword() {
        startActivityForResult(new Intent(this, MasterPasswordActivity.class), REQUEST_UNLOCK);
    }

    /**
     * Runs after the master password unlocked this screen.
     */
    protected void onUnlocked() {
    }

    @Override
    public void onPushEvent(String messageType) {
    }
}
