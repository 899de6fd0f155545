/*
 * Collects the user's phone number and asks for a one-time code to be sent to it. submit() saves
 * the digits and their SHA-1 hex hash to VaultSettings, then starts an OtpRequestTask. The task
 * reports back through the OtpRequestListener callbacks, which switch the button between loading
 * and submit states. On success the callbacks show a "check your messages" dialog; on failure they
 * put the message under the input. Tapping "Got it" reports completion to the host activity, which
 * onAttach() requires to be an MdnActionListener. The request code, set through setRequestCode()
 * and kept across recreation, decides whether the back button shows and is recorded as the last
 * onboarding screen.
 */
package com.renratro.passwordvault.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.csid.HashUtils;
import com.renratro.passwordvault.mdn.MdnActionListener;
import com.renratro.passwordvault.mdn.OtpRequestListener;
import com.renratro.passwordvault.mdn.OtpRequestTask;
import com.renratro.passwordvault.ui.views.BackPressEditText;
import com.renratro.passwordvault.util.DialogFactory;
import com.renratro.passwordvault.util.KeyboardUtils;
import com.renratro.passwordvault.util.LengthValidator;
import com.renratro.passwordvault.util.StringUtils;
import com.renratro.passwordvault.util.TaskUtils;
import com.renratro.pwm.android.sprint.R;
import com.google.android.material.textfield.TextInputLayout;

public class MdnSetupFragment extends Fragment implements OtpRequestListener {

    private MdnActionListener listener;
    private OtpRequestTask mdnSubmitTask;

    /**
     * object to display messages in an alert dialog
     */
    private AlertDialog dialog;

    private ProgressBar progressBar;

    private BackPressEditText mdnInput;

    Button submitButton;

    private TextInputLayout mdnInputLayout;

    boolean inputValid;

    private int requestCode;

    /**
     * Set once the "check your messages" dialog is shown. It is cleared only when "Got it" is
     * tapped with a listener attached, so onResume() can show the dialog again.
     */
    private boolean checkDialogShown;

    /**
     * While loading, the click listener becomes a no-op and the text is cleared so the progress
     * bar shows in the button's place, and further taps do nothing. Leaving loading puts submit()
     * back.
     */
    private void setLoading(boolean isLoading) {

        if (isLoading) {
            submitButton.setOnClickListener(v -> {
            });
            submitButton.setText(null);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            submitButton.setOnClickListener(v -> submit());
            submitButton.setText(R.string.submit);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The digits are saved before the task starts because showCheckDialog() later reads the number
     * back from VaultSettings.mdn rather than from the input.
     */
    private void submit() {
        AnalyticsEvent.RegisterMdnSubmitClick.create().dispatch();

        String digits = StringUtils.extractDigits(mdnInput.getText().toString());
        VaultSettings.mdn.set(digits);

        // stash the hash of the MDN
        VaultSettings.mdnHash.set(HashUtils.sha1Hex(digits));
        sendMdnCode();
    }

    /**
     * A task that is still PENDING or RUNNING means a request is in flight, so a second tap
     * returns without sending again. A finished or cancelled task is replaced with a new instance,
     * because an AsyncTask can be executed only once.
     */
    private void sendMdnCode() {
        if (mdnSubmitTask != null
                && (mdnSubmitTask.getStatus() == AsyncTask.Status.PENDING
                || mdnSubmitTask.getStatus() == AsyncTask.Status.RUNNING)) {
            return;
        }

        mdnSubmitTask = new OtpRequestTask(getContext(), this);
        mdnSubmitTask.execute();
    }

    private void showCheckDialog() {
        // Any dialog already showing is dismissed first, so the field only ever refers to the one
        // on screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        final String mdn = VaultSettings.mdn.get();
        // Only the last four characters are shown once the number has five or more. For example,
        // "5551234567" has length 10, so the position is 6 and "4567" is shown. A four-character
        // number gives position 0 and is shown whole.
        final int preLastDigitPos = mdn.length() >= 5 ? mdn.length() - 4 : 0;

        dialog = DialogFactory.createInfoDialog(getContext(), getString(R.string.prompt_check_message),
                getString(R.string.prompt_we_sent_message_to,
                        mdn.substring(preLastDigitPos)), R.string.got_it, 0, (dialog, which) -> {
                    AnalyticsEvent.RegisterMdnGotItClick.create().dispatch();

                    if (listener != null) {
                        listener.onMdnStepCompleted();
                        checkDialogShown = false;
                    }
                });
        dialog.show();
        checkDialogShown = true;
    }

    /**
     * Cancels a request that is still held and drops the reference, so a recreated fragment starts
     * without one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mdnSubmitTask != null) {
            TaskUtils.cancelTask(mdnSubmitTask);
            mdnSubmitTask = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener cleared, the "Got it" handler skips completion after detach and leaves
        // checkDialogShown set.
        listener = null;
    }

    @Override
    public void onPause() {

        super.onPause();

        // if this activity is being finished
        Activity host = getActivity();
        // Cleanup runs only when the host activity is finishing. An ordinary pause leaves the task
        // and dialog alive, so a result can still arrive and show.
        if (null != host) {
            if (host.isFinishing()) {

                TaskUtils.cancelTask(mdnSubmitTask);
                mdnSubmitTask = null;

                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }
    }

    /**
     * Has to be called before the view is created, because onCreateView() and onStart() read the
     * value. After recreation it comes back from the saved state instead.
     */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen restored by MdnActivity's fragment manager gets its request code back here.
        if (savedInstanceState != null) {
            requestCode = savedInstanceState.getInt("requestCode");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("requestCode", requestCode);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-opens the dialog when it was showing but the step was not completed, for example if
        // it was left before "Got it" reached a listener.
        if (checkDialogShown) {
            showCheckDialog();
        }

        mdnInput.requestFocus();
        KeyboardUtils.showKeyboard(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records this step's request code as the last onboarding screen each time onStart() runs.
        VaultSettings.lastOnboardingScreen.set(requestCode);
        AnalyticsEvent.RegisterMdnView.create().dispatch();
    }

    @Override
    public void onOtpRequestCancelled() {
        // Returns the button to its submit state and lifts the clear suppression that
        // onOtpRequestStarted() set.
        setLoading(false);
        mdnInput.setClearSuppressed(false);
    }

    @Override
    public void onOtpRequestSucceeded() {
        AnalyticsEvent.RegisterMdnDone.create().dispatch();
        setLoading(false);
        showCheckDialog();
    }

    @Override
    public void onOtpRequestStarted() {
        // The previous error is cleared and clearing the input is suppressed for as long as the
        // request runs.
        mdnInputLayout.setError(null);
        setLoading(true);
        mdnInput.setClearSuppressed(true);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Casting here makes a host that lacks MdnActionListener fail as soon as it attaches, not
        // later when back or completion is reported.
        try {
            listener = (MdnActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + "must implement OnMdnFragmentInteractionListener.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated with no parent and not attached; the fragment manager adds the
        // returned view itself.
        View v = inflater.inflate(R.layout.fragment_mdn_setup_newonboarding, null, false);

        submitButton = v.findViewById(R.id.submit);
        submitButton.setOnClickListener(v1 -> submit());

        progressBar = v.findViewById(R.id.loading_view);

        mdnInput = v.findViewById(R.id.mdn);
        // This setText runs before the watcher is added, so it does not update inputValid or the
        // button.
        mdnInput.setText(StringUtils.formatPhoneNumber(VaultSettings.mdn.get()));

        MdnInputWatcher watcher = new MdnInputWatcher(this, mdnInput);

        mdnInputLayout = v.findViewById(R.id.text_input_mdn);
        // The layout is handed to the watcher before the watcher is registered, so it is in place
        // on the first text change.
        watcher.setLayout(mdnInputLayout);
        mdnInput.addTextChangedListener(watcher);

        // Done is checked by LengthValidator.isTenDigits on the extracted digits. Returning true
        // consumes the action whether or not it submits, so invalid input just stays in the field.
        // Other actions return false and get default handling.
        mdnInput.setOnEditorActionListener((v1, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String digits = StringUtils.extractDigits(mdnInput.getText()
                        .toString());

                inputValid = LengthValidator.isTenDigits(digits);
                if (!inputValid) {
                    return true;
                }

                submit();
                return true;
            }

            return false;
        });

        View backButton = v.findViewById(R.id.back);
        // The back button works only for request code 22; for any other code it is hidden.
        if (requestCode == 22) {
            backButton.setOnClickListener(view12 -> listener.onMdnBackPressed());
        } else {
            backButton.setVisibility(View.GONE);
        }

        // The current button label is passed in so the disclaimer text can refer to it.
        applyDisclaimer(v.findViewById(R.id.text_disclaimer), submitButton.getText());

        String mdn = VaultSettings.mdn.get();
        if (!TextUtils.isEmpty(mdn)) {
            // This second setText comes after the watcher is registered, so a stored number
            // triggers it and sets inputValid and the button state. An empty stored value skips
            // it, leaving both untouched until the user edits.
            mdnInput.setText(StringUtils.formatPhoneNumber(mdn));
        }

        mdnInput.requestFocus();
        return v;
    }

    /**
     * Reads the EULA and privacy policy URLs from AppConfiguration2, with null as the default.
     * They are embedded as HTML anchors in the disclaimer string, then each resulting URLSpan is
     * swapped for one that records an analytics event before opening the link. A click counts as a
     * EULA click when its URL equals eulaUrl, and as a privacy policy click otherwise.
     */
    private void applyDisclaimer(TextView textView, CharSequence submitText) {
        AppConfiguration2 appConfig = AppConfiguration2.getInstance();
        final String eulaUrl = appConfig.get("EULAUrl", String.class, null);
        final String ppUrl = appConfig.get("PrivacyPolicyUrl", String.class, null);

        final Typeface linkTypeface = Typeface.create(
                ResourcesCompat.getFont(textView.getContext(), R.font.font_header_bold),
                Typeface.NORMAL);

        Spannable disclaimerSpan = (Spannable) Html.fromHtml(
                getString(R.string.disclaimer_mdn,
                        submitText,
                        "<a href=\"" + eulaUrl + "\">" + getString(R.string.eula) + "</a>",
                        "<a href=\"" + ppUrl + "\">" + getString(R.string.privacy_policy) + ".</a>"));

        URLSpan[] urlSpans = disclaimerSpan.getSpans(0, disclaimerSpan.length(), URLSpan.class);
        for (URLSpan span : urlSpans) {
            int start = disclaimerSpan.getSpanStart(span);
            int end = disclaimerSpan.getSpanEnd(span);
            // The original span is removed before its replacement covers the same range, so each
            // link has a single click handler.
            disclaimerSpan.removeSpan(span);
            disclaimerSpan.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void onClick(View widget) {
                    if (eulaUrl.equals(getURL())) {
                        AnalyticsEvent.RegisterMdnEulaClick.create().dispatch();
                    } else {
                        AnalyticsEvent.RegisterMdnPpClick.create().dispatch();
                    }
                    super.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Links are drawn without underline and in linkTypeface.
                    ds.setUnderlineText(false);
                    ds.setTypeface(linkTypeface);
                }
            }, start, end, 0);
        }

        textView.setText(disclaimerSpan);
        // Without LinkMovementMethod the TextView does not pass taps to the URL spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onOtpRequestFailed(StatusCode statusCode, String message) {
        AnalyticsEvent.dispatchFeatureFailEvent(AnalyticsEvent.RegisterMdnFail, statusCode,
                "Mdn Setup Request OTP");

        setLoading(false);
        mdnInput.setClearSuppressed(false);
        mdnInputLayout.setError(message);
    }
}
