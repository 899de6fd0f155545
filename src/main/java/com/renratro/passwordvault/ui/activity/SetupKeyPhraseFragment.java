/*
 * Shows the key phrase setup screen and manages a confirm-exit dialog. onCreateView inflates the
 * layout and wires the setup button. showExitDialog builds the dialog once and reuses it, and
 * onPause dismisses it and drops the reference. onResume keeps the soft keyboard hidden.
 * Confirming the exit sends the home stack exit broadcast.
 */
package com.renratro.passwordvault.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.renratro.passwordvault.HomeStackExit;
import com.renratro.passwordvault.ui.helpers.OnActionListener;
import com.renratro.passwordvault.util.DialogFactory;
import com.renratro.pwm.android.sprint.R;

public class SetupKeyPhraseFragment extends Fragment {

    private Dialog exitDialog;
    OnActionListener helper;

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the reference after dismissal means the next showExitDialog call builds a fresh
        // dialog.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
            exitDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void showExitDialog() {
        // A dialog that already exists is shown again only if it is not visible, so repeated calls
        // never open a second copy.
        if (exitDialog != null) {
            if (!exitDialog.isShowing()) {
                exitDialog.show();
            }
        } else {
            exitDialog = DialogFactory.createConfigurableDialog(getContext(),
                    R.style.Dialog_Info_ConfirmExit, getString(R.string.prompt_confirm_exit),
                    getString(R.string.prompt_confirm_exit_msg), R.string.exit, R.string.cancel,
                    (dialog, which) -> {
                        dialog.dismiss();
                        // Every button dismisses the dialog first. Only the positive button,
                        // labelled exit, also sends the exit broadcast.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            HomeStackExit.sendExitBroadcast(getContext());
                        }
                    });

            exitDialog.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Because the root is null, layout params from a parent are not applied to the inflated
        // root view.
        View view = inflater.inflate(R.layout.activity_setup_key_phrase, null);
        Button btn = (Button) view.findViewById(R.id.button_setup_key_phrase);
        btn.setOnClickListener(new ActionClickListener(this));
        return view;
    }
}
