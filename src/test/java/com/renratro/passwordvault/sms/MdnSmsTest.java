/*
 * Covers the phone-number flow in MdnActivity. The fragment chosen by the FragmentKey extra
 * registers an MDN with the backend, a confirmation dialog leads to MdnVerificationFragment, and
 * an SMS Retriever broadcast fills the code field from the message text. A second test opens the
 * verification screen directly for a stored MDN and checks that a code that cannot be verified
 * puts the failure text on the input layout. Results appear asynchronously, so
 * FlowsTestSupport.await polls for them and the main looper is idled before views are read.
 */
package com.renratro.passwordvault.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.material.textfield.TextInputLayout;
import com.renratro.passwordvault.FlowsTestSupport;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.ui.activity.MdnActivity;
import com.renratro.passwordvault.ui.fragment.MdnVerificationFragment;
import com.renratro.pwm.android.sprint.R;
import com.renratro.stub.backend.Accounts;
import com.renratro.stub.backend.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MdnSmsTest {

    /**
     * Used by both tests; the backend records the code it sends under this number.
     */
    private static final String MDN = "5551230020";

    @Before
    public void setUp() {
        FlowsTestSupport.resetState();
        StubBackend.start();
    }

    @Test
    public void phoneNumberIsRegisteredAndTheTextedCodeFillsIn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MdnActivity.class)
                .putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 22);
        MdnActivity activity = Robolectric.buildActivity(MdnActivity.class, intent).setup().get();
        Fragment setup = activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
        ((EditText) setup.getView().findViewById(R.id.mdn)).setText(MDN);
        setup.getView().findViewById(R.id.submit).performClick();

        // Both conditions are needed: the code must exist to be read later, and the dialog must be
        // showing so it can be confirmed.
        FlowsTestSupport.await(() -> Accounts.sentCode(MDN) != null && ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the fragment change started by the button commit, so findFragmentById
        // returns the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment verification = activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
        assertTrue(verification instanceof MdnVerificationFragment);

        String code = Accounts.sentCode(MDN);
        // Sends what SMS Retriever delivers on success, a status and the full message text; the
        // code has to be picked out from the words around it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, SmsRetriever.STATUS_SUCCESS)
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your vault code is " + code + ". It expires in 10 minutes."));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(code, ((EditText) verification.getView().findViewById(R.id.otp)).getText().toString());
    }

    @Test
    public void enteredCodeThatCannotBeVerifiedShowsTheFailedMessage() {
        // With the MDN already stored, the verification screen can be opened directly through a
        // different FragmentKey.
        VaultSettings.mdn.set(MDN);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MdnActivity.class)
                .putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 23);
        MdnActivity activity = Robolectric.buildActivity(MdnActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.otp)).setText("123456");
        activity.findViewById(R.id.submit).performClick();

        TextInputLayout layout = activity.findViewById(R.id.text_input_otp);
        // Waits for a non-empty error and then compares its text with the failure string.
        FlowsTestSupport.await(() -> layout.getError() != null && layout.getError().length() > 0);
        assertEquals(activity.getString(R.string.error_mdn_verification_failed), layout.getError().toString());
    }
}
