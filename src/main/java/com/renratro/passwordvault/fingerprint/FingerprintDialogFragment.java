/*
 * Runs fingerprint registration as a retained dialog that back presses cannot cancel. onAttach
 * creates the FingerprintAuthenticator, and onCreateView binds its views, generates the keystore
 * key and builds an encrypt cipher. onResume starts listening with that cipher and onPause cancels
 * it. When the authenticator reports success, onAuthenticated encrypts the current session key, or
 * the caller's credentials if there is none, through FingerprintKeyHelper.encryptAndStore. It then
 * refreshes FingerprintState and shows a confirmation whose OK button runs the caller's callback.
 * The authenticated flag decides whether onDestroy tells the dismiss listener that registration
 * was abandoned.
 */
package com.renratro.passwordvault.fingerprint;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.notification.PostLaunchNotifications;
import com.renratro.passwordvault.util.SessionManager;
import com.renratro.pwm.android.sprint.R;

import java.security.InvalidKeyException;

import javax.crypto.Cipher;

/**
 * Registers a fingerprint. It generates the key, builds an encrypt cipher and, from onAuthenticated,
 * encrypts and stores the session key or the given credentials.
 */
@TargetApi(23)
public class FingerprintDialogFragment extends DialogFragment implements FingerprintAuthenticator.FingerprintListener
{
	private static final Logger LOG = LoggerFactory.getLogger(FingerprintDialogFragment.class);
	/**
	 * Encrypt-mode cipher built in onCreateView. If key setup fails it stays null, and then
	 * onResume and onPause neither start nor cancel the authenticator.
	 */
	private Cipher cipher;
	private Button cancelButton;
	private View fingerprintContainer;
	private Switch toggle;
	/**
	 * Set only from encryptAndStore's result in onAuthenticated; onDestroy calls dismissListener
	 * only while this is false.
	 */
	private boolean authenticated;
	/**
	 * Bytes to encrypt when no session key exists; if both are null, onAuthenticated dismisses
	 * without storing anything.
	 */
	private byte[] credentials;
	private DialogInterface.OnDismissListener dismissListener;
	private FingerprintAuthenticator authenticator;
	/**
	 * Package-private because FingerprintDismissListener reads it directly after the user confirms
	 * the success dialog.
	 */
	FingerprintCallback callback;
	/**
	 * Source tag for the view, cancel and done analytics events; it must be set before onCreate
	 * runs, or the view event is sent without it.
	 */
	String analyticsSource;

	@Override
	public void onCancelled()
	{
		dismissAllowingStateLoss();
	}

	@Override
	public void onAuthenticated()
	{
		// Uses the cipher the authenticator hands back after the scan. The key was generated to
		// need user authentication, so encryption happens with this cipher, not before the scan.
		Cipher cipher = authenticator.getCipher();
		// Continues only with a cipher and something to encrypt. When both a session key and
		// credentials exist, the session key is the one stored.
		if (cipher != null && (SessionManager.getSessionKey() != null || credentials != null))
		{
			authenticated = FingerprintKeyHelper.encryptAndStore(cipher, SessionManager.getSessionKey() != null ? SessionManager.getSessionKey() : credentials);
			if(toggle != null)
			{
				toggle.setChecked(authenticated);
			}
			if(authenticated)
			{
				// On success it clears the pending enable-fingerprint reminder and records the
				// done event. It then reruns FingerprintState.refreshState, which builds its
				// decrypt cipher from the IV just stored.
				PostLaunchNotifications.ENABLE_FINGERPRINT.cancelNotification();

				AnalyticsEvent.RegisterFingerprintDone.create().withSource(analyticsSource).dispatch();
				FingerprintState.refreshState(getActivity());

				// The confirmation cannot be cancelled, so only its OK button, through
				// FingerprintDismissListener, reaches the caller's callback.
				DialogInterface.OnClickListener dialogListener = new FingerprintDismissListener(this);

				new AlertDialog.Builder(getContext(), R.style.Dialog_Info)
						.setPositiveButton(R.string.ok, dialogListener)
						.setTitle(getContext().getString(R.string.fingerprint_added_title))
						.setMessage(getContext().getString(R.string.fingerprint_added_desc))
						.setCancelable(false)
						.show();
			}
			else
			{
				Toast.makeText(getContext(), "Unable to turn-on FingerPrint Authentication feature, Try again later", Toast.LENGTH_SHORT).show();
			}
			// Dismissed whether or not storing worked; because authenticated was just set,
			// onDestroy skips the dismiss listener only on success.
			dismissAllowingStateLoss();
		}
		else
		{
			dismissAllowingStateLoss();
		}
	}

	@Override
	public void onFailure()
	{
		// A rejected finger is only logged; this method does not dismiss, so the dialog keeps
		// waiting for another try.
		AnalyticsEvent.RegisterFingerprintFail.create().withFailMessage("InvalidTry", "InvalidTry").dispatch();
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Created here because onCreateView, which runs later, binds views to it. After a
		// configuration change onAttach runs again and builds a new one.
		authenticator = new FingerprintAuthenticator(context, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps fields such as credentials, callback and listeners across
		// configuration changes. Back presses and outside taps cannot close the dialog; the cancel
		// button and the authenticator's callbacks can.
		setRetainInstance(true);
		setStyle(STYLE_NO_TITLE, R.style.Dialog_FingerPrint);
		AnalyticsEvent.RegisterFingerprintView.create().withSource(analyticsSource).dispatch();
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fingerprint_dialog_container, container, false);

		cancelButton = (Button) view.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new FingerprintCancelListener(this));
		fingerprintContainer = view.findViewById(R.id.fingerprint_container);

		authenticator.bindViews((ImageView) view.findViewById(R.id.fingerprint_icon),
				(TextView) view.findViewById(R.id.fingerprint_status));

		showCancelButton();

		if(!authenticator.isFingerprintReady())
		{
			if (toggle != null)
				toggle.setChecked(false);
		}

		// A key is generated each time the view is built, before the encrypt cipher is made from
		// it. If the key is rejected, cipher stays null and scanning never starts.
		FingerprintKeyHelper.generateKey();
		try
		{
			cipher = FingerprintKeyHelper.createCipher(Cipher.ENCRYPT_MODE);
		}
		catch (InvalidKeyException keyEx)
		{
			LOG.error("key invalidate exception occured , disable finger print feature temporarily");
		}

		return view;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Reports a registration that was cancelled or failed to store; a successful one skips
		// this call.
		if(dismissListener != null && !authenticated)
			dismissListener.onDismiss(getDialog());
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if(cipher != null)
			authenticator.cancel();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Scanning is tied to the resumed state: it starts here with the encrypt cipher, and
		// onPause cancels it.
		if(cipher != null)
			authenticator.authenticate(cipher);

	}

	@Override
	public boolean isListening(boolean listening)
	{
		return true;
	}

	public void setAnalyticsSource(final String analyticsSource)
	{
		this.analyticsSource = analyticsSource;
	}

	/**
	 * Keeps the caller's array reference, not a copy, so later changes to that array affect what
	 * gets encrypted.
	 */
	public void setCredentials(byte[] credentials)
	{
		this.credentials = credentials;
	}

	private void showCancelButton()
	{
		cancelButton.setText(R.string.cancel);
		fingerprintContainer.setVisibility(View.VISIBLE);
	}

	public void setDismissListener(DialogInterface.OnDismissListener dismissListener)
	{
		this.dismissListener = dismissListener;
	}

	public void setCallback(final FingerprintCallback callback)
	{
		this.callback = callback;
	}

	@Override
	public void onError(String errorName, CharSequence errorMessage)
	{
		// Only logs; a null errorMessage is sent as null.
		AnalyticsEvent.RegisterFingerprintFail.create().withFailMessage(errorName, errorMessage != null ? errorMessage.toString() : null).dispatch();
	}
}
