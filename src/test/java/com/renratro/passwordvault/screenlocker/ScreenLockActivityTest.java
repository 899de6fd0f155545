/*
 * Checks the screen-lock gate that ChangeKeyPhraseActivity applies when it starts. With no open
 * session, the activity starts MasterPasswordActivity for a result and stays locked until an OK
 * result returns. A non-OK result closes it. An open session, or an extra that turns screen-lock
 * support off, lets the activity open without any prompt.
 */
package com.renratro.passwordvault.screenlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renratro.passwordvault.FlowsTestSupport;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.keyphrase.ChangeKeyPhraseActivity;
import com.renratro.passwordvault.ui.activity.MasterPasswordActivity;
import com.renratro.passwordvault.util.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockActivityTest {

    @Before
    public void setUp() {
        FlowsTestSupport.resetState();
        VaultSettings.verification.set("stored verification record");
    }

    @Test
    public void lockedScreenAsksForTheKeyphraseAndOpensAfterIt() {
        ChangeKeyPhraseActivity activity = Robolectric.buildActivity(ChangeKeyPhraseActivity.class).setup().get();
        // The lock prompt is started for a result, so it is read from the for-result queue rather
        // than the plain one.
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MasterPasswordActivity.class.getName(), prompt.intent.getComponent().getClassName());
        assertFalse(activity.unlocked);

        // The session is opened before OK is delivered, so a session key already exists when the
        // result arrives; a zeroed 32-byte key is enough here.
        SessionManager.updateSession(new byte[32]);
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, null);

        assertTrue(activity.unlocked);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelledPromptClosesTheScreen() {
        ChangeKeyPhraseActivity activity = Robolectric.buildActivity(ChangeKeyPhraseActivity.class).setup().get();
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;

        // A result code of -2 is not RESULT_OK, which is -1, and it makes the screen finish.
        shadowOf(activity).receiveResult(prompt, -2, null);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void openSessionOrScreenLockSupportOffSkipsThePrompt() {
        SessionManager.updateSession(new byte[32]);
        ChangeKeyPhraseActivity open = Robolectric.buildActivity(ChangeKeyPhraseActivity.class).setup().get();
        // A null next-started activity shows that no prompt was launched at all.
        assertNull(shadowOf(open).getNextStartedActivity());
        assertTrue(open.unlocked);

        // Ending the session isolates the second case, so only the extra can skip the prompt.
        SessionManager.endSession();
        // The extra key is a literal and must match the key the activity reads.
        Intent intent = new Intent().putExtra("com.renratro.android.password.vault.activity.extra.ScreenLockSupport", false);
        ChangeKeyPhraseActivity unlockedByCaller = Robolectric.buildActivity(ChangeKeyPhraseActivity.class, intent).setup().get();
        assertNull(shadowOf(unlockedByCaller).getNextStartedActivity());
    }
}
