/*
 * Checks that the upsell screen's button starts account setup for a result. It must use request
 * code 13 and the same fragment key, and carry over the setup source and the incoming action. A
 * RESULT_OK reply must make the upsell screen return RESULT_OK and finish.
 */
package com.renratro.passwordvault.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renratro.pwm.android.sprint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UpsellActivityTest {

    private static final String EXTRA = "com.renratro.android.password.vault.activity.extra.";

    @Test
    public void setUpButtonOpensAccountSetupAndPassesItsResultBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpsellActivity.class)
                .setAction("com.renratro.android.password.vault.activity.action.Initiate_Cloud_Backup")
                .putExtra(EXTRA + "SetupAccountSource", "CloudBackup");
        UpsellActivity activity = Robolectric.buildActivity(UpsellActivity.class, intent).setup().get();

        activity.findViewById(R.id.button_re_send).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(SetupAccountActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(13, started.requestCode);
        assertEquals(13, started.intent.getIntExtra(EXTRA + "FragmentKey", 0));
        assertEquals("CloudBackup", started.intent.getStringExtra(EXTRA + "SetupAccountSource"));
        // The incoming action must reach the setup intent unchanged.
        assertEquals(intent.getAction(), started.intent.getAction());

        // receiveResult matches the reply to the pending request by its intent, so the upsell
        // activity gets request code 13 back with RESULT_OK.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(activity.isFinishing());
    }
}
