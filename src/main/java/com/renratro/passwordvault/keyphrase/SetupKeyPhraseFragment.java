/*
 * Drives the onboarding step where the user picks a key phrase, types it a second time to confirm
 * it, and may tie it to fingerprint unlock. Focus changes and text watchers validate both fields
 * and swap the header views for a banner while the user is typing. onNextClicked validates the
 * form, and then either builds a salted record for the fingerprint dialog or passes the raw phrase
 * on. It ends in SetupKeyphraseTask, which stores the record in the background and calls
 * completeSetup on success. At most one setup task runs at a time, and it is cancelled in
 * onDestroy.
 */
package com.renratro.passwordvault.keyphrase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.fingerprint.FingerprintDialogs;
import com.renratro.passwordvault.fingerprint.FingerprintKeyHelper;
import com.renratro.passwordvault.notification.PostLaunchNotifications;
import com.renratro.passwordvault.provisioning.KeyPhraseManager;
import com.renratro.passwordvault.provisioning.ProvisioningTask;
import com.renratro.passwordvault.ui.CustomTypefaceSpan;
import com.renratro.passwordvault.ui.views.BackPressEditText;
import com.renratro.passwordvault.util.CryptoUtil;
import com.renratro.passwordvault.util.DialogFactory;
import com.renratro.passwordvault.util.KeyboardUtils;
import com.renratro.passwordvault.util.StringUtils;
import com.renratro.passwordvault.util.TaskUtils;
import com.renratro.pwm.android.sprint.R;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.util.Arrays;

public class SetupKeyPhraseFragment extends KeyPhraseSetupFragment implements View.OnFocusChangeListener {

    private static final Logger LOG = LoggerFactory.getLogger(SetupKeyPhraseFragment.class);

    protected EditText confirmPasswordField;
    private TextInputLayout confirmPasswordLayout;
    protected ImageView showConfirmPasswordIcon;
    /**
     * When non-null, getFocusRunnable returns it instead of a new scroll runnable, so the field id
     * it is given has no effect; nothing in this class assigns it.
     */
    protected Runnable pendingRunnable;
    /**
     * Created lazily on first use and then reused, so repeated taps never stack dialogs.
     */
    private AlertDialog learnMoreDialog;

    /**
     * Holds the last setup task, so startSetupTask can refuse to start another while it is pending
     * or running, and onDestroy can cancel it.
     */
    private ProvisioningTask<byte[], Void, Void> setupTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_keyphrase_setup_newonboarding, null);
        bindViews(root);
        return root;
    }

    @Override
    protected View findLoadingBar(View root) {
        return root.findViewById(R.id.loading_view);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);

        fingerprintToggle = (Switch) rootView.findViewById(R.id.fingerprint_toggle_button);
        // Turning the toggle off resets the fingerprint keys straight away, while turning it on
        // only takes effect when Next is pressed.
        fingerprintToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                FingerprintKeyHelper.resetKeys();
            }
        });

        confirmPasswordField = (EditText) rootView.findViewById(R.id.confirm_password);
        // On Done, an invalid form returns true and so consumes the action; a valid form submits
        // through onNextClicked and then returns false, so the default IME handling still runs.
        confirmPasswordField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (!isFormValid()) {
                    return true;
                } else {
                    onNextClicked();
                }
            }
            return false;
        });

        confirmPasswordLayout = (TextInputLayout) rootView.findViewById(R.id.text_input_confirm_password);
        showConfirmPasswordIcon = (ImageView) rootView.findViewById(R.id.icShowConfirmPassword);

        setupListeners(rootView);
        addInformationSpan(rootView);
        addLearnMoreSpan(rootView);
    }

    /**
     * Turns the "Learn More" phrase inside the banner text into a styled link. For example, with
     * the text "Back up your phrase. Learn More", linkStart is 21 and linkEnd is 31.
     */
    private void addLearnMoreSpan(View rootView) {
        final String linkPhrase = "Learn More";

        TextView banner = (TextView) rootView.findViewById(R.id.banner_description);
        final String bannerText = banner.getText().toString();
        int linkStart = bannerText.indexOf(linkPhrase);
        int linkEnd = bannerText.indexOf(linkPhrase) + linkPhrase.length();

        Typeface typeface = Typeface.create(ResourcesCompat.getFont(rootView.getContext(),
                com.renratro.pwm.android.sprint.R.font.font_header_medium), Typeface.NORMAL);

        SpannableString ss = new SpannableString(bannerText);
        ss.setSpan(new ActionLinkSpan(this), linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new CustomTypefaceSpan("font_button", typeface), linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        banner.setText(ss);
        // LinkMovementMethod is what lets the TextView pass taps to the span; without it, the
        // styled text is not clickable.
        banner.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Unlike the banner, the whole information text becomes the link, from offset 0 to its full
     * length.
     */
    private void addInformationSpan(View rootView) {
        TextView information = (TextView) rootView.findViewById(R.id.information);

        final String linkPhrase = information.getText().toString();
        int linkStart = 0;
        int linkEnd = linkPhrase.length();

        Typeface typeface = Typeface.create(ResourcesCompat.getFont(rootView.getContext(),
                com.renratro.pwm.android.sprint.R.font.font_header_medium), Typeface.NORMAL);

        SpannableString ss = new SpannableString(linkPhrase);
        ss.setSpan(new DialogLinkSpan(this, rootView), linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new CustomTypefaceSpan("font_button", typeface), linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        information.setText(ss);
        information.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupListeners(View rootView) {
        ConfirmPasswordTextWatcher confirmPasswordTextWatcher = new ConfirmPasswordTextWatcher(this);
        KeyPhraseTextWatcher2 keyPhraseTextWatcher = new KeyPhraseTextWatcher2(this);
        editField.addTextWatcher(keyPhraseTextWatcher);
        confirmPasswordField.addTextChangedListener(confirmPasswordTextWatcher);
        editField.setOnFocusChangeListener(this);
        confirmPasswordField.setOnFocusChangeListener(this);
        showConfirmPasswordIcon.setOnClickListener(new PasswordToggleListener(this));

        // A back press in either field hides the banner, which also clears focus and hides the
        // keyboard through toggleBanner.
        BackPressEditText.OnBackPressListener backPressListener = () -> setBannerVisible(false);
        ((BackPressEditText) confirmPasswordField).setOnBackPressListener(backPressListener);
        ((BackPressEditText) rootView.findViewById(R.id.text_input)).setOnBackPressListener(backPressListener);
    }

    /**
     * Hiding passes no delay; the delay only matters when the banner is shown.
     */
    private void setBannerVisible(boolean visible) {
        toggleBanner(visible, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // showForm runs here, after bindViews in onCreateView, because it uses the views that
        // bindViews found.
        showForm(getContext());
        logViewEvent();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Records that onboarding has reached step 4 every time the fragment becomes visible.
        VaultSettings.onboardingStep.set(4);
    }

    protected void showLearnMoreDialog() {
        if (learnMoreDialog != null && learnMoreDialog.isShowing()) {
            return;
        }
        if (learnMoreDialog == null) {
            learnMoreDialog = DialogFactory.createKeyphraseLearnMoreDialog(context, (dialog, which) -> dialog.dismiss());
        }
        learnMoreDialog.show();
    }

    protected void scrollToField(int id) {
        if (id == R.id.confirm_password) {
            // The target is the bottom of the confirm layout plus the Next button's height, so
            // both the field and the button end up on screen; any other id does not scroll.
            scrollView.smoothScrollTo(0, confirmPasswordLayout.getBottom() + nextButton.getHeight());
        }
    }

    protected Runnable getFocusRunnable(final int id) {
        Runnable runnable = pendingRunnable != null ? pendingRunnable : new Runnable() {
            @Override
            public void run() {
                scrollToField(id);
            }
        };
        return runnable;
    }

    /**
     * Gaining focus shows the banner after 100 ms and posts a scroll to the field. Losing focus
     * validates the field that was left, but the confirm field is checked only when the main
     * phrase is non-empty.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if (hasFocus) {
            if (id == R.id.text_input) {
                editField.showStrength();
                toggleBanner(true, 100);
            } else if (id == confirmPasswordField.getId()) {
                toggleBanner(true, 100);
            }
            // The scroll is posted rather than run at once, so it takes place after the layout
            // changes from toggleBanner.
            scrollView.post(getFocusRunnable(id));

        } else {
            if (id == R.id.confirm_password && editField.getText().length() > 0) {
                validateConfirmPassword();
            } else if (id == R.id.text_input) {
                editField.hideStrength();
                validateInput();
            }
        }
    }

    /**
     * The parent check runs first, and the stricter KeyPhraseValidator.isValid check is applied
     * only if it passes. On failure the confirm field is cleared, because a confirmation of a
     * rejected phrase has no use.
     */
    @Override
    protected boolean validateInput() {
        boolean valid = super.validateInput();
        if (valid && !KeyPhraseValidator.isValid(editField.getText())) {
            confirmPasswordField.setText("");
            editField.setErrorText(minLengthMessage);
            valid = false;
        }
        return valid;
    }

    /**
     * Empty confirmation gives the required error. A mismatch clears the field and gives the
     * mismatch error. Only an exact content match clears the error and returns true.
     */
    protected boolean validateConfirmPassword() {
        if (confirmPasswordField.length() == 0) {
            confirmPasswordLayout.setErrorEnabled(true);
            confirmPasswordLayout.setError(getString(R.string.error_confirm_key_phrase_required));
            return false;
        } else if (!StringUtils.contentEquals(editField.getText(), confirmPasswordField.getText())) {
            confirmPasswordField.setText("");
            confirmPasswordLayout.setErrorEnabled(true);
            confirmPasswordLayout.setError(getString(R.string.error_keyphrase_mismatch));
            return false;
        }
        confirmPasswordLayout.setError(null);
        confirmPasswordLayout.setErrorEnabled(false);
        return true;
    }

    protected void clearConfirmError() {
        confirmPasswordLayout.setError(null);
        confirmPasswordLayout.setErrorEnabled(false);
    }

    /**
     * The && short-circuits, so the confirmation is not checked, and its error is not shown, while
     * the main phrase is invalid.
     */
    protected boolean isFormValid() {
        return validateInput() && validateConfirmPassword();
    }

    @Override
    protected void showLoading() {
        super.showLoading();
        confirmPasswordField.setEnabled(false);
    }

    /**
     * Next is turned on whatever the argument is; only the fields follow enabled.
     */
    @Override
    protected void setInputEnabled(boolean enabled) {
        super.setInputEnabled(enabled);
        confirmPasswordField.setEnabled(enabled);
        setNextEnabled(true);
    }

    /**
     * A call made while the previous task has not reached FINISHED is dropped, so a double submit
     * starts only one setup.
     */
    protected void startSetupTask(final char[] keyphrase, final String salt, final byte[] record) {
        if (setupTask != null && setupTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        setupTask = new SetupKeyphraseTask(getActivity(), keyphrase, salt, record);
        setupTask.execute();
    }

    private class SetupKeyphraseTask extends ProvisioningTask<byte[], Void, Void> {
        private LoginResult result;
        private byte[] record;
        private char[] keyphrase;
        private String salt;

        SetupKeyphraseTask(Context context, char[] keyphrase, String salt, byte[] record) {
            super(context);
            this.salt = salt;
            this.record = record;
            this.keyphrase = keyphrase;
        }

        /**
         * With a non-empty salt and a record already derived (the fingerprint path), it only
         * completes the setup; otherwise it derives the record from the raw phrase here. In both
         * cases the phrase array is then zero-filled.
         */
        @Override
        protected byte[] doInBackground(Void... params) {
            try {
                if (!TextUtils.isEmpty(salt) && record != null) {
                    KeyPhraseManager.completeKeyPhraseSetup(salt, record);
                } else {
                    record = KeyPhraseManager.setupKeyPhrase(keyphrase);
                }
                // Wipe the keyphrase from memory once the record exists
                Arrays.fill(keyphrase, '\0');
                // A null record is reported as OTHER_ERROR through a StandardException, not as a
                // silent success.
                if (record == null) {
                    throw new StandardException(context, StatusCode.OTHER_ERROR,
                            null, "Error during keyphrase setup.");
                }
                result = new LoginResult(context, null);
                return record;
            } catch (IOException e) {
                LOG.error("Error Setting up KeyPhrase...", e);
                result = LoginResult.fromException(context, e);
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            // The failure message is set before the work starts, and it is read again in
            // onPostExecute through result.getMessage(message).
            setMessage(SetupKeyPhraseFragment.this.getString(R.string.error_key_account_keyphrase_setup_failed));
            SetupKeyPhraseFragment.this.showLoading();
        }

        @Override
        protected void onPostExecute(byte[] r) {
            // Success hands the record returned by doInBackground to completeSetup. Failure
            // re-enables input, shows the message and dispatches the failure analytics event.
            if (result.getStatusCode() == StatusCode.OK) {
                SetupKeyPhraseFragment.this.completeSetup(r);
            } else {
                SetupKeyPhraseFragment.this.setInputEnabled(true);
                SetupKeyPhraseFragment.this.showError(result.getMessage(message));
                SetupKeyPhraseFragment.this.showFailure(result);
            }
        }
    }

    /**
     * The label comes from this method and not a fixed resource, so the Next button text can be
     * swapped by overriding it.
     */
    protected int getSaveButtonLabel() {
        return R.string.save;
    }


    @Override
    protected void onNextClicked() {
        // Next is disabled before validation, so a failed check leaves it off until a watcher or
        // setInputEnabled turns it back on.
        setNextEnabled(false);
        if (!isFormValid()) {
            return;
        }
        // The phrase is copied into a char array so it can be zero-filled after use.
        final char[] keyphrase = StringUtils.toCharArray(editField.getText());
        if (fingerprintToggle.isChecked()) {
            setBannerVisible(false);
            final String salt = CryptoUtil.generateSalt();
            // The salted record is derived before the dialog opens, and the plain phrase is wiped
            // straight away. Later, startSetupTask gets the salt and record, so the task takes its
            // completeKeyPhraseSetup path and does not read the wiped array.
            final byte[] record = CryptoUtil.deriveKeyWithSalt(keyphrase, salt);
            Arrays.fill(keyphrase, '\0');

            // After 300 ms on the main thread, the fingerprint dialog opens. Cancelling it
            // re-enables Next and unchecks the toggle, and confirming it starts the setup task.
            new Handler(Looper.getMainLooper()).postDelayed(() -> FingerprintDialogs.showDialog(getActivity(),
                    "SetupKeyphrase", (dialog) -> {
                        setNextEnabled(true);
                        fingerprintToggle.setChecked(false);
                    }, () -> {
                        LOG.debug("Setting up Keyphrase Record.");
                        startSetupTask(keyphrase, salt, record);
                    }, record), 300);

        } else {
            LOG.debug("Setting up Keyphrase Record.");
            // Without fingerprint, salt and record are null, so the task derives the record from
            // the phrase and then wipes it.
            startSetupTask(keyphrase, null, null);
        }
    }



    protected void logViewEvent() {
        AnalyticsEvent.RegisterKeyphraseView.create().dispatch();
    }

    @Override
    public void onSetupDone() {
        // A cancel event, not a done event, is dispatched here, along with the keyphrase window
        // attribute.
        AnalyticsEvent.RegisterKeyphraseCancel.create().withKeyphraseWindow().dispatch();
    }

    @Override
    protected void onBeforeComplete() {
        AnalyticsEvent.RegisterKeyphraseDone.create().dispatch();
    }

    /**
     * This checks only that the main phrase is valid and that the confirm field is non-empty; the
     * two texts are not compared.
     */
    protected boolean isConfirmMatching() {
        return KeyPhraseValidator.isValid(editField.getText())
                && (confirmPasswordField.length() > 0);
    }

    /**
     * Shows the banner or hides it, and flips the title, header, header image, description and
     * information views to the opposite state. It does nothing once the view is gone.
     */
    private void toggleBanner(boolean show, long startDelay) {

        View root = getView();
        if (root == null) {
            return;
        }

        View container = root.findViewById(R.id.container_banner);
        if (show) {
            //show container banner with animation
            if (container.getVisibility() != View.VISIBLE) {
                Animation slideAnim = AnimationUtils.loadAnimation(root.getContext(),
                        R.anim.slide_down);
                if (startDelay > 0) {
                    slideAnim.setStartOffset(slideAnim.getStartOffset() + startDelay);
                }
                container.startAnimation(slideAnim);
            }
        } else {
            //hide container banner
            Activity activity = getActivity();
            // When the activity is missing or finishing, it returns before any visibility changes,
            // so the layout is left as it was.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            root.findViewById(R.id.text_input).clearFocus();
            confirmPasswordField.clearFocus();
            KeyboardUtils.hideKeyboard(activity);
        }
        container.setVisibility(show ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.title).setVisibility(show ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.header).setVisibility(show ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.header_image).setVisibility(show ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.description).setVisibility(show ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.information).setVisibility(show ? View.GONE : View.VISIBLE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any running setup task, so its callbacks do not touch a destroyed fragment.
        TaskUtils.cancel(setupTask);
    }

    protected void showFailure(LoginResult result) {
        AnalyticsEvent.dispatchFeatureFailEvent(AnalyticsEvent.RegisterKeyphraseFail,
                result.getStatusCode(), "Register Keyphrase");
    }

    /**
     * The parent completion runs first, and then the account creation notification is scheduled.
     */
    @Override
    protected void completeSetup(byte[] record) {
        super.completeSetup(record);
        PostLaunchNotifications.CREATE_ACCOUNT.schedule();
    }

    void setPasswordTransformation(PasswordTransformationMethod m) {
        confirmPasswordField.setTransformationMethod(m);
        // After the transformation changes, the cursor is moved back to the end of the confirm
        // text.
        confirmPasswordField.setSelection(confirmPasswordField.length());
    }

    void showPassword() {
        confirmPasswordField.setTransformationMethod(null);
        confirmPasswordField.setSelection(confirmPasswordField.length());
    }

    /**
     * Makes both fields and their show-password icons visible, and sets the button label from
     * getSaveButtonLabel. Focus is moved to the scroll view, so neither field starts focused and
     * the banner stays hidden.
     */
    protected void showForm(Context context) {
        confirmPasswordLayout.setVisibility(View.VISIBLE);
        showConfirmPasswordIcon.setVisibility(View.VISIBLE);

        showPasswordIcon.setVisibility(View.VISIBLE);

        editField.setVisibility(View.VISIBLE);
        editField.setMaxShowLength(5);
        editField.setupKeyboard(context);

        nextButton.setText(getSaveButtonLabel());
        scrollView.requestFocus();

        setupFingerprintToggle();
    }
}
