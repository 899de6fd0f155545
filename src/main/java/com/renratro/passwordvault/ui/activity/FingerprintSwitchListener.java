/*
 * Reacts to the fingerprint toggle on the account screen. With no stored keyphrase, it refuses and
 * turns the toggle back off. Turning it on opens the fingerprint setup dialog unless fingerprint
 * is already enabled with a cipher. Turning it off asks for confirmation when fingerprint is fully
 * set up, and otherwise resets the keys at once. Each key reset is followed by
 * FingerprintState.refreshState, so the cached state matches the keys.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.renratro.passwordvault.fingerprint.FingerprintDialogs;
import com.renratro.passwordvault.fingerprint.FingerprintKeyHelper;
import com.renratro.passwordvault.fingerprint.FingerprintState;
import com.renratro.passwordvault.util.AccessibilityUtils;
import com.renratro.passwordvault.util.DialogFactory;
import com.renratro.pwm.android.sprint.R;

class FingerprintSwitchListener implements CompoundButton.OnCheckedChangeListener {
    
    final AccountActivity activity;

    FingerprintSwitchListener(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!AccessibilityUtils.hasStoredValue()) {
            // user must set up a keyphrase prior to setting up fingerprint usage
            Toast.makeText(activity, R.string.error_keyphrase_not_setup, Toast.LENGTH_SHORT).show();
            activity.fingerprintToggle.setChecked(false);
        } else {
            if (isChecked) {
                // This return covers the toggle being set back on by code, as in the cancel branch
                // below. Fingerprint is still enabled with a cipher, so no setup dialog opens
                // again.
                if (FingerprintState.isEnabled() && FingerprintState.hasCipher()) {
                    return;
                }
                // The dialog is kept in secondaryDialog; its dismiss listener turns the toggle off
                // and clears that field.
                activity.secondaryDialog = FingerprintDialogs.showDialog(activity,
                        "Settings",
                        new FingerprintDialogDismissListener(this),
                        null,
                        null
                );
            } else {
                // prompt for confirmation prior to revocation
                if (FingerprintState.isEnabled() && FingerprintState.hasCipher()) {
                    DialogFactory.createConfigurableDialog(activity, R.style.Dialog_Info_ConfirmExit,
                            activity.getString(R.string.prompt_confirm_disable_fingerprint),
                            activity.getString(R.string.prompt_confirm_disable_fingerprint_msg),
                            R.string.disable, R.string.cancel, (dialog, which) -> {
                                dialog.dismiss();
                                
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    FingerprintKeyHelper.resetKeys();
                                    FingerprintState.refreshState(activity);
                                } else {
                                    // Cancelling restores the toggle, because the user's tap had
                                    // already switched it off before this dialog appeared.
                                    activity.fingerprintToggle.setChecked(true);
                                }
                                
                            }).show();
                } else {
                    // Without a full setup there is nothing to confirm, so the keys are reset
                    // directly.
                    FingerprintKeyHelper.resetKeys();
                    FingerprintState.refreshState(activity);
                }
            }
        }
    }
    
}
