package com.renratro.passwordvault.fingerprint;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;

import com.renratro.passwordvault.FlowsTestSupport;
import com.renratro.passwordvault.util.SessionManager;
import com.renratro.pwm.android.sprint.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class FingerprintSetupActivityTest {

    @Before
    public void setUp() {
        FlowsTestSupport.resetState();
        SessionManager.updateSession(new byte[32]);
    }

    private static ShadowFingerprintManager fingerprints() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE));
    }

    private static Dialog clickSetUp(FingerprintSetupActivity activity) {
        activity.findViewById(R.id.setup_fingerprint).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void deviceWithoutSensorIsTold() {
        fingerprints().setIsHardwareDetected(false);
        FingerprintSetupActivity activity = Robolectric.buildActivity(FingerprintSetupActivity.class).setup().get();

        Dialog dialog = clickSetUp(activity);

        assertEquals(activity.getString(R.string.fingerprint_device_not_supported),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
