/*
 * Shows the outcome of an email breach check. setResult supplies the address and compromised flag,
 * which onCreateView uses to pick the image, header and three descriptions. The address appears in
 * a bold font inside the first description. The address, the flag and the try-another option
 * survive recreation through the saved-instance bundle. The host activity must implement
 * EmailCheckResultListener, whose two methods are called by the verify and try-another buttons.
 */
package com.renratro.passwordvault.ui.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.ui.CustomTypefaceSpan;
import com.renratro.pwm.android.sprint.R;

public class EmailCheckResultFragment extends Fragment {
	public interface EmailCheckResultListener {
		void onVerifyAccount();

		void onTryAnotherEmail();
	}

	private String email;
	private boolean compromised;
	private EmailCheckResultListener listener;
	/**
	 * Defaults to true. onCreateView reads it once, so it has to be set before the view is
	 * created.
	 */
	private boolean showTryAnotherEmail = true;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			listener = (EmailCheckResultListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString()
					+ "must implement OnMdnFragmentInteractionListener.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On first creation the fields keep what setResult and setShowTryAnotherEmail set
		// beforehand. After recreation they come from the bundle.
		if (null != savedInstanceState) {
			email = savedInstanceState.getString("mEmail");
			compromised = savedInstanceState.getBoolean("mIsCompromised");
			showTryAnotherEmail = savedInstanceState.getBoolean("mShowTryAnotherEmail");
		}

		VaultSettings.onboardingStep.set(31);
		// The compromised flag is stored globally at creation, so it reflects setResult only if
		// setResult was called before onCreate.
		VaultSettings.emailCheckCompromised.set(compromised);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate(Bundle).
		outState.putString("mEmail", email);
		outState.putBoolean("mIsCompromised", compromised);
		outState.putBoolean("mShowTryAnotherEmail", showTryAnotherEmail);
	}

	public void setShowTryAnotherEmail(boolean value) {
		showTryAnotherEmail = value;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Dispatched each time the view is created, not once per result.
		AnalyticsEvent.EmailCheckResultView.create()
				.withEmailBreachScanResult(compromised ? "compromised" : "safe")
				.withShowTryAnother(showTryAnotherEmail)
				.dispatch();
		View fragmentView = inflater.inflate(R.layout.fragment_emailcheck_results_newonboarding, null, false);
		((ImageView) fragmentView.findViewById(R.id.emailcheck_result_image))
				.setImageResource(compromised ? R.drawable.ic_emailcheck_compromised : R.drawable.ic_emailcheck_safe);
		((TextView) fragmentView.findViewById(R.id.emailcheck_result_header))
				.setText(compromised ? R.string.newonboarding_emailcheck_compromised_header
						: R.string.newonboarding_emailcheck_safe_header);

		setResultDescription(fragmentView);

		((TextView) fragmentView.findViewById(R.id.emailcheck_result_description2))
				.setText(compromised ? R.string.newonboarding_emailcheck_compromised_description2
						: R.string.newonboarding_emailcheck_safe_description2);
		((TextView) fragmentView.findViewById(R.id.emailcheck_result_description3))
				.setText(compromised ? R.string.newonboarding_emailcheck_compromised_description3
						: R.string.newonboarding_emailcheck_safe_description3);
		// One listener serves both buttons: the verify button's id is checked, and any other view
		// is treated as try-another.
		View.OnClickListener onClickListener = v -> {
			if (v.getId() == R.id.emailcheck_verify_account) {
				AnalyticsEvent.EmailCheckResultDone.create().dispatch();
				listener.onVerifyAccount();
			} else {
				// Clearing the stored address means EmailCheckFragment.onResume refills an empty
				// field and leaves submit as it is.
				VaultSettings.emailCheckAddress.set(null);
				AnalyticsEvent.EmailCheckResultTryAnother.create().dispatch();
				listener.onTryAnotherEmail();
			}
		};
		fragmentView.findViewById(R.id.emailcheck_verify_account).setOnClickListener(onClickListener);
		final View tryAnotherEmail = fragmentView.findViewById(R.id.emailcheck_another_email);
		// Visible only for a safe result with the option on: compromised false and
		// showTryAnotherEmail true. Every other combination hides it.
		tryAnotherEmail.setVisibility((compromised || !showTryAnotherEmail) ? View.GONE : View.VISIBLE);
		tryAnotherEmail.setOnClickListener(onClickListener);
		return fragmentView;
	}

	private void setResultDescription(View fragmentView) {
		FragmentActivity activity = getActivity();
		if (null == activity) {
			return;
		}
		String description = getString(compromised ? R.string.newonboarding_emailcheck_compromised_description
						: R.string.newonboarding_emailcheck_safe_description,
				email);

		int startIndex = description.indexOf(email);
		int endIndex = startIndex + email.length();

		Typeface font = Typeface.create(ResourcesCompat.getFont(activity, R.font.font_header_bold), Typeface.NORMAL);
		SpannableString spannableString = new SpannableString(description);
		spannableString.setSpan(new CustomTypefaceSpan("font_button", font), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		((TextView) fragmentView.findViewById(R.id.emailcheck_result_description)).setText(spannableString);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.fragment_view_parent).requestFocus();
	}

	/**
	 * Only assigns the fields and does not refresh an existing view, so it must run before the
	 * view is created for the result to be shown.
	 */
	public void setResult(String emailAddress, boolean isAccountCompromised) {
		email = emailAddress;
		compromised = isAccountCompromised;
	}
}
