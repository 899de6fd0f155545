package com.renratro.passwordvault.accountrecovery;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.renratro.pwm.android.sprint.R;

/**
 * Asks before an account recovery step. Mode 1: the email is verified, so the user may go on.
 * Other modes: the email must be verified first. Confirm and cancel go to the callback.
 */
public class VerificationDialogFragment extends DialogFragment {

    private Callback callback;

    public static VerificationDialogFragment newInstance(int mode) {
        VerificationDialogFragment fragment = new VerificationDialogFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public int getMode() {
        return requireArguments().getInt("mode");
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removes the fragment at once, so a dialog shown right after does not find this one added.
        getFragmentManager().executePendingTransactions();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean verified = getMode() == 1;
        return new AlertDialog.Builder(requireContext())
                .setTitle(verified ? R.string.verification_dialog_verified_title : R.string.verification_dialog_unverified_title)
                .setMessage(verified ? R.string.verification_dialog_verified_message : R.string.verification_dialog_unverified_message)
                .setPositiveButton(verified ? R.string.verification_dialog_continue : R.string.verification_dialog_verify, (dialog, which) -> {
                    if (callback != null) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .create();
    }

    public interface Callback {
        void onConfirm();

        void onCancel();
    }
}
