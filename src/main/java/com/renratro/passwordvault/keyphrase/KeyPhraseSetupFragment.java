/*
 * Shared base for keyphrase entry screens, built around one ProgressEditField with a Next button,
 * an eye icon, a loading bar and a fingerprint switch. onAttach stores the context, onCreate
 * formats the minimum-length message, and onCreateView inflates the layout, wires the toolbar and
 * binds the views. Subclasses react to Next through onNextClicked, may check the text with
 * validateInput, and finish through completeSetup, which runs their onBeforeComplete, updates the
 * session and fires the host's navigation callback.
 */
package com.renratro.passwordvault.keyphrase;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renratro.passwordvault.fingerprint.FingerprintState;
import com.renratro.passwordvault.notification.PostLaunchNotifications;
import com.renratro.passwordvault.ui.helpers.OnActionListener;
import com.renratro.passwordvault.ui.views.ProgressEditField;
import com.renratro.passwordvault.util.DialogFactory;
import com.renratro.passwordvault.util.KeyboardUtils;
import com.renratro.passwordvault.util.SessionManager;
import com.renratro.passwordvault.util.StringUtils;
import com.renratro.pwm.android.sprint.R;

import app.startup.AppStartup;

import java.util.Arrays;

public abstract class KeyPhraseSetupFragment extends Fragment {
    protected Context context;
    protected View loadingBar;
    protected ProgressEditField editField;
    protected ScrollView scrollView;
    protected TextView errorText;
    protected Switch fingerprintToggle;
    /**
     * Formatted in onCreate with KeyPhraseValidator.MIN_LENGTH, which gives the message for a
     * 10-character minimum.
     */
    protected String minLengthMessage;
    protected TextView toolbarTitle;
    protected TextView descriptionText;
    protected TextView declarationText;
    protected Button nextButton;
    protected ImageView showPasswordIcon;
    /**
     * Read only while setupToolbar runs inside onCreateView, so it must be set before the view is
     * created for the back button to get wired.
     */
    private OnActionListener backCallback;
    /**
     * Created lazily by showReminderDialog; a non-null value means it was built after the last
     * onPause.
     */
    private AlertDialog reminderDialog;
    private OnActionListener navigationCallback;

    protected abstract void onNextClicked();

    public abstract void onSetupDone();

    /**
     * Runs first in completeSetup, before the keyboard is hidden and the session changes.
     */
    protected abstract void onBeforeComplete();

    /**
     * Its result becomes loadingBar, the view that showLoading shows and setInputEnabled hides; a
     * subclass can override it to supply another view.
     */
    protected View findLoadingBar(View root) {
        return root.findViewById(R.id.loading_view_progress_bar);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for string and resource lookups. onCreate(Bundle) and later methods rely on it
        // already being set.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        minLengthMessage = context.getString(R.string.error_key_phrase_minimum, KeyPhraseValidator.MIN_LENGTH);
    }

    protected void showReminderDialog() {
        // A call while the dialog is already showing does nothing, so repeated taps on the link
        // open only one dialog.
        if (reminderDialog == null || !reminderDialog.isShowing()) {
            if (reminderDialog == null) {
                reminderDialog = DialogFactory.createKeyphraseReminderDialog(context, (dialog, which) -> dialog.dismiss());
            }
            reminderDialog.show();
        }
    }

    /**
     * Locks input while work runs; setInputEnabled(true) undoes this by hiding the bar and
     * re-enabling the field and the eye icon.
     */
    protected void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        editField.setEnabled(false);
        showPasswordIcon.setEnabled(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropped here, so the next showReminderDialog() builds a fresh dialog.
        if (reminderDialog != null) {
            reminderDialog.dismiss();
            reminderDialog = null;
        }
    }

    /**
     * Looks up and wires the shared views; setNextEnabled, showLoading and the other helpers
     * dereference these fields, so this must have run before they are called.
     */
    protected void bindViews(View root) {
        loadingBar = findLoadingBar(root);
        editField = root.findViewById(R.id.progress_editfield);
        fingerprintToggle = root.findViewById(R.id.fingerprint_toggle_button);
        fingerprintToggle.setTypeface(ResourcesCompat.getFont(fingerprintToggle.getContext(), R.font.font_default));
        scrollView = root.findViewById(R.id.masterkey_scrollview);
        nextButton = root.findViewById(R.id.next_button);
        nextButton.setOnClickListener(view -> onNextClicked());
        errorText = root.findViewById(R.id.error_message);
        showPasswordIcon = root.findViewById(R.id.icShowPassword);
        // A fresh toggle listener is created for each new view, so its visibility flag starts
        // again as hidden.
        showPasswordIcon.setOnClickListener(new FragmentPasswordToggleListener(this));
        setNextEnabled(false);
    }

    protected void setNextEnabled(boolean enabled) {
        if (enabled != nextButton.isEnabled()) {
            nextButton.setEnabled(enabled);
        }
    }

    protected void setInputEnabled(boolean enabled) {
        // The loading bar is hidden for either value, so setInputEnabled(false) leaves input
        // locked with no spinner showing.
        loadingBar.setVisibility(View.GONE);
        editField.setEnabled(enabled);
        showPasswordIcon.setEnabled(enabled);
    }

    void setupFingerprintToggle() {
        // The state is refreshed now and read 300 ms later on the main thread: if enabled, the
        // switch is made visible and checked; otherwise it is hidden.
        FingerprintState.refreshState(getContext());
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (FingerprintState.isEnabled()) {
                fingerprintToggle.setVisibility(View.VISIBLE);
                fingerprintToggle.setChecked(true);
            } else {
                fingerprintToggle.setVisibility(View.GONE);
            }
        }, 300);
    }

    /**
     * Returns false with a field error for empty text, or for text that equals the example phrase
     * ignoring case (input "abc" against example "ABC" fails); otherwise it clears the error and
     * returns true.
     */
    protected boolean validateInput() {
        String example = getString(R.string.keyphrase_example);
        Editable input = editField.getText();
        if (input.length() == 0) {
            editField.setErrorText(context.getString(R.string.error_key_phrase_required));
            return false;
        }
        char[] inputChars = StringUtils.toCharArray(input);
        // The comparison completes before the wipe below, so the result does not depend on the
        // cleared chars.
        boolean matchesExample = StringUtils.equalsIgnoreCase(inputChars, StringUtils.toCharArray(example));
        // Wipe the copied key phrase from memory
        Arrays.fill(inputChars, '\0');
        if (matchesExample) {
            editField.setErrorText(context.getString(R.string.error_different_than_example));
            return false;
        }
        editField.setErrorText(null);
        return true;
    }

    protected void showKeyPhrase() {
        editField.showPlainText();
    }

    protected void notifyNavigationCallback() {
        if (navigationCallback != null) {
            navigationCallback.onAction();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The soft keyboard is shown as soon as the host activity's creation completes.
        KeyboardUtils.showKeyboard(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_master_password, null);
        // Toolbar wiring reads backCallback at this point, so calling setBackCallback afterwards
        // does not affect the back button.
        setupToolbar(view);
        bindViews(view);
        return view;
    }

    /**
     * Title, description and declaration stay null when the layout has no toolbar view; the back
     * button is wired only when both the button and backCallback exist.
     */
    protected void setupToolbar(View view) {
        View toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
            toolbarTitle.setText(R.string.keyphrase_create);
            descriptionText = view.findViewById(R.id.description);
            declarationText = view.findViewById(R.id.declaration);
            if (declarationText != null) {
                declarationText.setText(R.string.keyphrase_warning);
            }
            if (backCallback != null) {
                View backButton = view.findViewById(R.id.toolbar_back_button);
                if (backButton != null) {
                    backButton.setOnClickListener(view1 -> backCallback.onAction());
                }
            }
        }
    }

    public void setNavigationCallback(OnActionListener navigationCallback) {
        this.navigationCallback = navigationCallback;
    }

    protected void applyTransformation(PasswordTransformationMethod method) {
        editField.setTransformationMethod(method);
    }

    /**
     * Called by the host screen before its default back handling: the keyboard is put away.
     */
    public void handleBackPressed() {
        KeyboardUtils.hideKeyboard(getActivity());
    }

    public void setBackCallback(OnActionListener backCallback) {
        this.backCallback = backCallback;
    }

    /**
     * Runs the subclass hook first, then hides the keyboard and updates the session with
     * hashedKeyBytes, then registers receivers and fires the navigation callback; the three
     * post-launch notifications are scheduled last.
     */
    protected void completeSetup(byte[] hashedKeyBytes) {
        onBeforeComplete();
        FragmentActivity activity = getActivity();
        KeyboardUtils.hideKeyboard(activity);
        SessionManager.updateSession(hashedKeyBytes);
        AppStartup.registerReceivers(activity);
        notifyNavigationCallback();
        PostLaunchNotifications.ENABLE_FINGERPRINT.schedule();
        PostLaunchNotifications.INBOX_SCAN.schedule();
        PostLaunchNotifications.APP_RECOMMENDATION.schedule();
    }

    /**
     * Uses the separate errorText view, not the field error, and makes it visible and
     * error-colored on every call.
     */
    protected void showError(String errorMessage) {
        errorText.setVisibility(View.VISIBLE);
        errorText.setTextColor(context.getResources().getColor(R.color.textColorError));
        errorText.setText(errorMessage);
    }
}
