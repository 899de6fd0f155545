/*
 * Shows the rating dialog over a host activity and checks both buttons. The positive one opens
 * this package's store page and sets rated and ratingAnnualCount to 1. On a second showing, the
 * negative one sets rated to 0.
 */
package com.renratro.passwordvault.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.ui.activity.LoginScreenAnalysisActivity;
import com.renratro.pwm.android.sprint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogFragmentTest {

    private static RatingDialogFragment show(FragmentActivity host) {
        RatingDialogFragment dialog = new RatingDialogFragment();
        dialog.setSource("Added New Login");
        dialog.show(host.getSupportFragmentManager(), "rating-dialog");
        // Idling runs the pending fragment transaction, so getDialog() and its views exist when
        // show returns.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void rateOpensTheStorePageAndNoRecordsTheChoice() {
        FragmentActivity host = Robolectric.buildActivity(LoginScreenAnalysisActivity.class).setup().get();

        show(host).getDialog().findViewById(R.id.button_positive).performClick();
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals("market://details?id=" + host.getPackageName(), store.getDataString());
        assertEquals(1, VaultSettings.rated.getValue());
        assertEquals(1, VaultSettings.ratingAnnualCount.getValue());

        // A new dialog instance, shown after the first closed through its positive button.
        show(host).getDialog().findViewById(R.id.button_negative).performClick();
        assertEquals(0, VaultSettings.rated.getValue());
    }
}
