/*
 * Shows a non-cancelable, untitled dialog that first displays a title and message. One second
 * later it hides them and reveals the button panel and an extra text line. Creating the fragment
 * sends one analytics event. The window itself is a SafeDialogWindow built with this fragment and
 * the fragment's theme.
 */
package com.renratro.passwordvault.csid;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.pwm.android.sprint.R;

/**
 * Dialog for a safe result. The ok button reports onPrimaryAction(1) and the no-thanks button
 * reports onDismissed(1). Each then calls dismiss().
 */
public class SafeDialogFragment extends DialogFragment {
    /**
     * Package-visible and null until setListener is called. Each use in this class checks for
     * null.
     */
    DialogListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before onCreateDialog. Only then does getTheme() there return
        // Dialog_Csid.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_Csid);
        // Turns off cancelling by back press and by touching outside, on the dialog this fragment
        // shows.
        setCancelable(false);
        AnalyticsEvent.PasswordSafeImmediate.create().dispatch();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Passes the fragment itself so the window can reach it.
        return new SafeDialogWindow(this, getContext(), getTheme());
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.csid_safe_dialog, container);

        // The listener is optional. With none set, a tap still sends its analytics event and runs
        // dismiss().
        view.<Button>findViewById(R.id.ok_button).setOnClickListener(v -> {
            AnalyticsEvent.AddLoginPasswordCheckImmediate.create().dispatch();
            if (listener != null) {
                listener.onPrimaryAction(1);
            }
            dismiss();
        });
        view.<Button>findViewById(R.id.no_thanks_button).setOnClickListener(v -> {
            AnalyticsEvent.NotAddLoginPasswordCheckImmediate.create().dispatch();
            if (listener != null) {
                listener.onDismissed(1);
            }
            dismiss();
        });

        View titleView = view.findViewById(R.id.title_view);
        TextView messageText = view.findViewById(R.id.message_text);
        TextView addNewText = view.findViewById(R.id.add_new_text);
        View buttonPanel = view.findViewById(R.id.button_panel);

        // Swap the initial message for the action buttons after a short delay
        new Handler().postDelayed(() -> {
            buttonPanel.setVisibility(View.VISIBLE);
            addNewText.setVisibility(View.VISIBLE);

            titleView.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
        }, 1000);
        return view;
    }
}
