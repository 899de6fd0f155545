/*
 * Shows a non-cancelable, untitled warning dialog about a stolen password. onCreate fixes the
 * style and sends an analytics event. onCreateDialog hands this fragment to StolenDialog so a back
 * press can reach the listener. onCreateView wires the two buttons and makes the message text open
 * GetStolenPasswordInfoActivity. Every result goes to the optional DialogListener with reason -1.
 */
package com.renratro.passwordvault.csid;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.pwm.android.sprint.R;

public class StolenDialogFragment extends DialogFragment {
    /**
     * Read directly by StolenDialog on back press. It is null until setListener is called.
     */
    DialogListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_Csid);
        // Outside touches no longer cancel the dialog. A back press still closes it, because
        // StolenDialog overrides onBackPressed and dismisses itself.
        setCancelable(false);

        AnalyticsEvent.PasswordStolenImmediate.create().dispatch();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new StolenDialog(this, getContext(), getTheme());
    }

    void openStolenPasswordInfo() {
        // Starts the info screen on top and leaves the dialog open.
        startActivity(new Intent(getActivity(), GetStolenPasswordInfoActivity.class));
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.csid_stolen_dialog, container);

        // Cancel sends no analytics event and reports onDismissed(-1). Ok sends an event and
        // reports onEditRequested(-1). The listener is optional for both, and dismiss() always runs.
        view.<Button>findViewById(R.id.cancel_button).setOnClickListener(v -> {
            if (listener != null) {
                listener.onDismissed(-1);
            }
            dismiss();
        });
        view.<Button>findViewById(R.id.ok_button).setOnClickListener(v -> {
            AnalyticsEvent.EditStolenPasswordClick.create().dispatch();
            if (listener != null) {
                listener.onEditRequested(-1);
            }
            dismiss();
        });

        // Tapping the message sends no analytics event and does not notify the listener.
        view.<TextView>findViewById(R.id.message_text).setOnClickListener(l -> openStolenPasswordInfo());

        return view;
    }
}
