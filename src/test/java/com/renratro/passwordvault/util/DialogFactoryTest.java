/*
 * Checks under Robolectric that DialogFactory's dialogs put their title, message and link into the
 * expected views, and that the call-expert dialog's positive button starts a dial intent. Each
 * test uses the bare activity from setUp, shows a dialog, then reads its views by id through
 * text().
 */
package com.renratro.passwordvault.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renratro.pwm.android.sprint.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {
    private Activity activity;

    @Before
    public void setUp() {
        // setup() drives the bare Activity to its resumed state, so dialogs built on it can be
        // shown.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The cast and getText throw if the dialog has no view with that id, so a wrong layout id
     * fails the test instead of passing quietly.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void dialogsShowTheirTitlesMessagesAndLinks() {
        AlertDialog info = DialogFactory.createInfoDialog(activity, "Title", null, R.string.ok, 0, null);
        // Views are looked up only after show(), which creates the dialog's content.
        info.show();
        assertEquals("Title", text(info, R.id.title_text));
        // The message argument was null, and the test expects the message view to be hidden with
        // GONE rather than shown empty.
        assertEquals(View.GONE, info.findViewById(R.id.message_text).getVisibility());

        AlertDialog reminder = DialogFactory.createKeyphraseReminderDialog(activity, null);
        reminder.show();
        assertEquals(activity.getString(R.string.keyphrase_reminder_choose_memorable), text(reminder, R.id.title_text));

        AlertDialog invalid = DialogFactory.createInvalidSubscriberDialog(activity, R.string.ok, null);
        invalid.show();
        // The message is read as a Spanned so its link survives as a URLSpan; links[0] needs at
        // least one span, or the test fails with an index error.
        Spanned message = (Spanned) ((TextView) invalid.findViewById(R.id.message_text)).getText();
        URLSpan[] links = message.getSpans(0, message.length(), URLSpan.class);
        assertEquals("http://127.0.0.1:48080/legal/plans", links[0].getURL());

        AlertDialog success = DialogFactory.createSuccessDialog(activity, "Saved");
        success.show();
        // The success dialog keeps its text in R.id.title, not in the title_text view the other
        // dialogs use.
        assertEquals("Saved", text(success, R.id.title));
    }

    @Test
    public void callExpertDialogOpensTheDialerWithTheExpertsNumber() {
        CallExpertHelper.showCallExpertDialog(activity);
        // showCallExpertDialog returns nothing, so the dialog is taken as the last one Robolectric
        // saw shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("5550100", text(dialog, R.id.title_text));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog button's listener is delivered through a main-thread message, so the looper
        // is idled before the started activity is read.
        ShadowLooper.idleMainLooper();
        Intent dial = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Only the end of the data URI is checked, so a scheme or other text before the digits
        // still passes.
        assertTrue(dial.getData().toString().endsWith("5550100"));
    }
}
