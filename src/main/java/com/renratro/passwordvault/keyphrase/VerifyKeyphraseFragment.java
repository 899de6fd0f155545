package com.renratro.passwordvault.keyphrase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.fingerprint.FingerprintDialogs;
import com.renratro.passwordvault.fingerprint.FingerprintKeyHelper;
import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.keyphrase.exception.InvalidKeyPhraseException;
import com.renratro.passwordvault.provisioning.KeyPhraseManager;
import com.renratro.passwordvault.sync.EncryptedLogin;
import com.renratro.passwordvault.sync.SyncManager;
import com.renratro.passwordvault.util.KeyboardUtils;
import com.renratro.passwordvault.util.LoginAttemptTracker;
import com.renratro.passwordvault.util.StringUtils;
import com.renratro.pwm.android.sprint.R;

import java.util.Arrays;

public class VerifyKeyphraseFragment extends KeyPhraseSetupFragment
{
    private final Logger logger = LoggerFactory.getLogger(VerifyKeyphraseFragment.class);

    private LoginAttemptTracker attemptTracker;
    private EncryptedLogin login;
    private EncryptedLogin existingLogin;

	@Override
    protected boolean validateInput()
    {
        String inputVal = editField.getText().toString();
        return (inputVal.length() > 0);
    }

    public void setLogin(EncryptedLogin login)
    {
        this.login = login;
    }

    public void setExistingLogin(EncryptedLogin existingLogin)
    {
        this.existingLogin = existingLogin;
    }

    /**
	 * Verifies the entered key phrase. On success, completes setup, enrolling
	 * a fingerprint first when requested. On failure, shows an error and
	 * counts the failed attempt.
	 */
    @Override
	protected void onNextClicked()
	{
        if (!attemptTracker.checkLoginAllowed())
        {
            return;
        }

		char[] keyPhraseComponent;
        
		try
		{
            keyPhraseComponent = StringUtils.toCharArray(editField.getText().toString());
            final byte[] key = KeyPhraseManager.verifyKeyPhrase(keyPhraseComponent, existingLogin, login);
            Arrays.fill(keyPhraseComponent, '\u0000');

            if (fingerprintToggle.isChecked())
            {
                FingerprintDialogs.showDialog(getActivity(), "VerifyKeyphrase",
                                              (d) -> {
                                                  fingerprintToggle.setChecked(false);
                                              },
                                              () -> {
                                                  logger.debug("Verify Keyphrase Record.");
                                                  finishWithKey(key);
                                              }, key);
            }
            else
            {
                FingerprintKeyHelper.resetKeys();
                finishWithKey(key);
            }
		}
		catch (InvalidKeyPhraseException e)
		{
			logger.error("KeyPhrase is Invalid.");
            trackSigninFail(null);
            editField.setText( "" );
			showError(getString(R.string.error_keyphrase_incorrect));
            attemptTracker.incrementAttempts();
            attemptTracker.checkLoginAllowed();
		}
	}

    private void finishWithKey(final byte[] key)
    {
        KeyPhraseManager.saveVerifiedKeyPhrase(key, login);
        completeSetup(key);
    }

    @Override
    protected void completeSetup(byte[] key)
    {
        attemptTracker.resetLockout();
        super.completeSetup(key);

        SyncManager.getInstance().requestDefaultSync();
    }

    protected void trackSigninFail(LoginResult result)
    {
        AnalyticsEvent.SigninKeyphraseFail
                .create()
                .withKeyphraseWindow()
                .dispatch();
    }

    @Override
    public void onSetupDone()
    {
        AnalyticsEvent.SigninKeyphraseCancel
                .create()
                .withKeyphraseWindow()
                .dispatch();
    }

    @Override
    protected void onBeforeComplete()
    {
        AnalyticsEvent.SigninKeyphraseDone
                .create()
                .withKeyphraseWindow()
                .dispatch();
    }

	/**
	 * Opens the reset key phrase screen.
	 */
    protected void openResetKeyPhrase()
	{
		Intent reset_key_phrase_Intent = new Intent(getContext(), ResetKeyPhraseActivity.class);
		startActivity(reset_key_phrase_Intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
    {
        final View v = super.onCreateView(inflater, container, state);
        attemptTracker = new LoginAttemptTracker(getContext(), 0);
        attemptTracker.setInflater(inflater);
        attemptTracker.setDialogsEnabled(true);
        attemptTracker.setLockoutCallback(new ValidationCallbackHandler(this));
        return v;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        attemptTracker = null;
    }

    @Override
    public void onActivityCreated(Bundle icicle)
	{
        super.onActivityCreated(icicle);
        resetKeyphraseForm(getContext());
        trackKeyphraseView();
	}

    @Override
    public void onPause()
    {
        super.onPause();
        attemptTracker.saveAttempts();
    }

    @Override
    protected void bindViews(View v)
    {
        super.bindViews(v);
        Button forgotkeytBtn = (Button) v.findViewById(R.id.forgot_keyphrase);
        if (getResources().getBoolean(R.bool.ForgetKeyPhraseSupported))
        {
            forgotkeytBtn.setVisibility(View.VISIBLE);
            forgotkeytBtn.setOnClickListener(new ForgotKeyphraseClickListener(this));
        }
        else
        {
            forgotkeytBtn.setVisibility(View.GONE);
        }

        ResetKeyphraseWatcher rkWatcher = new ResetKeyphraseWatcher(this);
        EditorDoneListener rkeditorListener = new EditorDoneListener(this);
        editField.addTextWatcher( rkWatcher );
        editField.setEditorActionListener(rkeditorListener);
    }

    protected void trackKeyphraseView()
    {
        AnalyticsEvent.SigninKeyphraseView
                .create()
                .withKeyphraseWindow()
                .dispatch();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // checkLockout() returns false when the user is locked out (after showing the lockout
        // dialog), so this runs only while locked out.
        if (!attemptTracker.checkLockout())
        {
            editField.requestTextFocus();
            KeyboardUtils.hideKeyboard(getActivity());
        }
    }

    private void resetKeyphraseForm(Context context)
    {
        editField.setText("");
        editField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        errorText.setText("");
        errorText.setVisibility(View.GONE);
        editField.setupKeyboard(context);
        nextButton.setText(R.string.verify);
        toolbarTitle.setText(R.string.existing_keyphrase_title);
        if (descriptionText != null)
        {
            descriptionText.setText(Html.fromHtml(getString(R.string.verify_keyphrase, VaultSettings.username.get())));
        }
        if (declarationText != null)
        {
            declarationText.setVisibility(View.GONE);
        }

        setupFingerprintToggle();
    }
}
