/*
 * Collects an email address and checks it against a breach service on a background AsyncTask. The
 * submit button or the keyboard's Done key calls startCheck, which runs an EmailBreachCheckTask.
 * If no HMAC key is stored, the task fetches one, hashes the address with it and asks
 * BreachCheckClient about the hash. Back on the main thread, the task reports to an
 * EmailCheckFragmentListener, which drives this fragment's loading state and the host's
 * EmailCheckCallback. The fragment shares state with other screens through VaultSettings, mainly
 * the stored check address and the flag saying the user came back from the results screen.
 */
package com.renratro.passwordvault.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.renratro.android.lib.common.configuration.ConfigurationManager;
import com.renratro.android.lib.common.util.NetworkUtils;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.csid.ClientKeysRestClient;
import com.renratro.passwordvault.csid.BreachCheckClient;
import com.renratro.passwordvault.csid.HashUtils;
import com.renratro.passwordvault.ui.CustomTypefaceSpan;
import com.renratro.passwordvault.ui.views.BackPressEditText;
import com.renratro.passwordvault.ui.views.NewOnboardingLoadingProgressBar;
import com.renratro.passwordvault.util.AppUtils;
import com.renratro.passwordvault.util.DialogFactory;
import com.renratro.passwordvault.util.KeyboardUtils;
import com.renratro.passwordvault.util.TaskUtils;
import com.renratro.pwm.android.sprint.R;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class EmailCheckFragment extends Fragment {
	/**
	 * The host activity must implement this: onAttach casts the context to it and throws
	 * ClassCastException otherwise.
	 */
	public interface EmailCheckCallback {
		void onEmailChecked(String emailAddress, boolean isCompromised);
	}

	/**
	 * Called on the main thread: start before the background work, then result or failure from
	 * onPostExecute, or cancel if the task is cancelled.
	 */
	interface EmailCheckListener {
		void onCheckStarted();

		void onCheckResult(String email, int result);

		void onCheckCancelled();

		void onCheckFailed();
	}

	/**
	 * The activity is held through a WeakReference, so a pending task does not keep it reachable.
	 * Every failure returns -1, and any other value is the lookup result.
	 */
	private static class EmailBreachCheckTask extends AsyncTask<Void, String, Integer> {
		private WeakReference<Activity> activityRef;
		private EmailCheckListener listener;
		private String email;

		@Override
		protected Integer doInBackground(Void... params) {
			Activity activity = activityRef.get();
			// Both the key client and the breach client are built from the activity, so no network
			// work is tried once it is gone or finishing.
			if (activity == null || activity.isFinishing())
				return -1;

			try {
				// check if need to retrieve hmacKey from server
				if (TextUtils.isEmpty(VaultSettings.hmac.get())) new ClientKeysRestClient(activity).fetchClientKey();

				// if hmacKey is still null after retrieving from server, do not proceed.
				if (TextUtils.isEmpty(VaultSettings.hmac.get())) {
					// write to log and log analytics
					String message = "Error in email breach check: hmac key is null.";
					AnalyticsEvent.EmailCheckFail.create()
							.withFailMessage("OtherError", message)
							.dispatch();
					log.error(message);
					return -1;
				}

				// Only the derived hash from getEmailHash is passed to the client, not the address
				// itself.
				return BreachCheckClient.getInstance(activity).checkUsername(getEmailHash(email));
			} catch (IOException e) {
				// log exceptions
				LoginResult exception =
						LoginResult.fromException(activity, e);
				// The I/O error is mapped to a status code so the failure event and the log name
				// the cause. The task still reports failure with -1.
				StatusCode code = exception.getStatusCode();
				AnalyticsEvent.dispatchFeatureFailEvent(AnalyticsEvent.EmailCheckFail, code, "Email Breach Check");
				log.error("Email Breach Check throws " + code.name());
				return -1;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// AsyncTask runs this instead of onPostExecute after cancellation, so the listener can
			// end the loading state.
			listener.onCheckCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			listener.onCheckStarted();
		}

		private EmailBreachCheckTask(Activity activity, EmailCheckListener listener,
		                             String email) {
			this.activityRef = new WeakReference<>(activity);
			this.listener = listener;
			this.email = email;
		}

		private String getEmailHash(String email) {
			String encryptedEmail;
			if (!TextUtils.isEmpty(email))
				encryptedEmail = email.trim().toLowerCase();
			else
				encryptedEmail = email;
			encryptedEmail = HashUtils.sha1Hex(encryptedEmail);
			encryptedEmail = HashUtils.hmacSha256Hex(encryptedEmail, VaultSettings.hmac.get());
			encryptedEmail = HashUtils.pbkdf2Hex(encryptedEmail, encryptedEmail);
			return encryptedEmail;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Activity activity = activityRef.get();
			// If the activity has been collected, the listener is not called at all.
			if (activity == null) {
				return;
			}

			// -1 marks every failure path in doInBackground. Any other value goes to
			// onCheckResult, where 1 means compromised.
			if (result == -1)
				listener.onCheckFailed();
			else
				listener.onCheckResult(email, result);
		}
	}

	private static final Logger log = LoggerFactory.getLogger(EmailCheckFragment.class);
	/**
	 * These fields are package-private so that EmailCheckFragmentListener can reach them.
	 */
	Button submitButton;
	EditText emailField;
	EmailCheckCallback callback;
	private AlertDialog noNetworkDialog;
	/**
	 * Kept so that startCheck can refuse to start a second check while this one is not FINISHED.
	 */
	private EmailBreachCheckTask checkTask;
	private NewOnboardingLoadingProgressBar loadingView;

	private void highlightBannerDescription(View fragmentView) {
		String fontColorTag = "font_button";

		TextView tv = (TextView) fragmentView.findViewById(R.id.banner_description);
		Typeface headerTypeface = Typeface.create(ResourcesCompat.getFont(fragmentView.getContext(), R.font.font_header_medium), Typeface.NORMAL);
		int start = tv.getText().toString().indexOf("1 in 3 Americans");
		// The span runs 16 characters from where "1 in 3 Americans" starts, which is that phrase's
		// length.
		int end = start + 16;
		Spannable strSpan = new SpannableString(tv.getText());
		strSpan.setSpan(new CustomTypefaceSpan(fontColorTag, headerTypeface), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(strSpan);
	}

	private void highlightEmailAddress(View fragmentView) {
		String fontColorTag = "font_button";

		TextView tv = (TextView) fragmentView.findViewById(R.id.description);
		Typeface headerTypeface = Typeface.create(ResourcesCompat.getFont(fragmentView.getContext(), R.font.font_header_medium), Typeface.NORMAL);
		int start = tv.getText().toString().indexOf("email address");
		// 13 is the length of "email address", so exactly that phrase gets the header font.
		int end = start + 13;
		Spannable strSpan = new SpannableString(tv.getText());
		strSpan.setSpan(new CustomTypefaceSpan(fontColorTag, headerTypeface), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(strSpan);
	}

	/**
	 * Formats the disclaimer resource with two HTML links whose targets come from
	 * ConfigurationManager. Each parsed URLSpan is then replaced by one that logs which link was
	 * tapped and draws without an underline, and the same range gets the bold header font.
	 */
	private void setupDisclaimer(View fragmentView) {
		final String fontColorTag = "font_button";

		TextView tv = (TextView) fragmentView.findViewById(R.id.disclaimer);
		final ConfigurationManager config = ConfigurationManager.getInstance();
		final String EULA = config.get("EULAUrl", String.class, null);
		String PrivacyPolicy = config.get("PrivacyPolicyUrl", String.class, null);
		Typeface headerTypeface = Typeface.create(ResourcesCompat.getFont(fragmentView.getContext(), R.font.font_header_bold), Typeface.NORMAL);
		String linkEULA = "<a href=\"" + EULA + "\">" + getString(R.string.newonboarding_emailcheck_eula) + "</a>";
		String linkPP = "<a href=\"" + PrivacyPolicy + "\">" + getString(R.string.newonboarding_emailcheck_privacy) + ".</a>";
		String mHTML = getString(R.string.newonboarding_emailcheck_disclaimer, linkEULA, linkPP);
		Spannable strSpan = (Spannable) Html.fromHtml(mHTML);
		URLSpan[] urls = strSpan.getSpans(0, strSpan.length(), URLSpan.class);
		for (URLSpan span : urls) {
			int start = strSpan.getSpanStart(span);
			int end = strSpan.getSpanEnd(span);
			// The parsed span is removed before its replacement is added over the same start and
			// end, so a tap reaches only the replacement's onClick.
			strSpan.removeSpan(span);
			URLSpan mSpan = new URLSpan(span.getURL()) {
				@Override
				public void onClick(View view) {
					// A link whose URL equals the EULA setting counts as a EULA click; any other
					// link counts as a privacy policy click.
					if (EULA.equals(getURL())) {
						AnalyticsEvent.EmailCheckEULAClick.create().dispatch();
					} else {
						AnalyticsEvent.EmailCheckPrivacyPolicyClick.create().dispatch();
					}
					super.onClick(view);
				}

				@Override
				public void updateDrawState(TextPaint ds) { // disable underlines
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
				}
			};
			strSpan.setSpan(mSpan, start, end, 0);
			strSpan.setSpan(new CustomTypefaceSpan(fontColorTag, headerTypeface), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(strSpan);
		tv.invalidate();
		// LinkMovementMethod makes the URLSpans respond to taps inside the TextView.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void setupEmailField(View fragmentView) {
		emailField = (EditText) fragmentView.findViewById(R.id.email);
		emailField.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				setBannerVisible(true);
			}
		});
		((BackPressEditText) emailField).setOnBackPressListener(() -> setBannerVisible(false));
		emailField.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				// An invalid address returns true, consuming the Done action without starting a
				// check. After a valid check starts, false lets the default Done handling run.
				if (AppUtils.isValidEmail(emailField.getText().toString())) {
					startCheck();
				} else {
					return true;
				}
			}
			return false;
		});

		emailField.addTextChangedListener(new AccountNameWatcher(this));
	}

	private void setupViews(View fragmentView) {
		submitButton = (Button) fragmentView.findViewById(R.id.submit);
		submitButton.setOnClickListener(v -> {
			// Stored so onResume() can refill the field later. The Done-key path does not store it here.
			VaultSettings.emailCheckAddress.set(emailField.getText().toString());
			EmailCheckFragment.this.startCheck();
		});

		loadingView = (NewOnboardingLoadingProgressBar) fragmentView.findViewById(R.id.loading_view);
		loadingView.setHeaderText(R.string.newonboarding_emailcheck_loading_header);

		setupEmailField(fragmentView);
		highlightEmailAddress(fragmentView);
		highlightBannerDescription(fragmentView);
		setupDisclaimer(fragmentView);
	}

	/**
	 * Showing the banner hides the title, header and header image and slides the banner in. Hiding
	 * it clears the field's focus and the keyboard, but only while the activity is alive.
	 */
	private void setBannerVisible(boolean show) {
		// When getView() gives null there is nothing to change.
		View parentView = getView();
		if (parentView == null) {
			return;
		}

		parentView.findViewById(R.id.title).setVisibility(show ? View.GONE : View.VISIBLE);
		parentView.findViewById(R.id.header).setVisibility(show ? View.GONE : View.VISIBLE);
		parentView.findViewById(R.id.header_image).setVisibility(show ? View.GONE : View.VISIBLE);
		View bannerView = parentView.findViewById(R.id.container_banner);
		bannerView.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show) {
			Animation slideDown = AnimationUtils.loadAnimation(parentView.getContext(), R.anim.slide_down);
			bannerView.startAnimation(slideDown);
			final Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(() -> {
				ScrollView scrollView = (ScrollView) parentView
						.findViewById(R.id.scrollview);
				// The target is the email input's bottom plus the submit button's height. With a
				// bottom at 600 px and a button 120 px tall, it scrolls to y = 720.
				scrollView.smoothScrollTo(0,
						parentView.findViewById(R.id.text_input_email).getBottom()
								+ submitButton.getHeight()
				);

			}, 200);
		} else {
			Activity activity = getActivity();
			if (null != activity && !activity.isFinishing()) {
				emailField.clearFocus();
				KeyboardUtils.hideKeyboard(activity);
			}
		}
	}

	void setLoading(boolean loading) {
		if (loading) {
			loadingView.show();
		} else {
			loadingView.hide();
		}
		// Submit stays disabled while a check is loading, so the button cannot start another
		// check.
		submitButton.setEnabled(!loading);
	}

	private void startCheck() {
		Activity activity = getActivity();
		if (null == activity || activity.isFinishing())
			return;
		// A task that has not reached FINISHED blocks new ones, so repeated taps or Done presses
		// start no second check.
		if (checkTask != null && checkTask.getStatus() != AsyncTask.Status.FINISHED)
			return;
		setBannerVisible(false);
		KeyboardUtils.hideKeyboard(activity);

		AnalyticsEvent.EmailCheckCheck.create().dispatch();

		EmailCheckListener listener = new EmailCheckFragmentListener(this);
		// The field text is read once here; later edits do not change the running check.
		checkTask = new EmailBreachCheckTask(activity, listener, emailField
				.getText().toString());
		checkTask.execute();
	}

	final void showError() {
		Activity activity = getActivity();
		if (null == activity || activity.isFinishing())
			return;
		// Network state is read when the failure is reported: offline gets the dialog, online gets
		// a generic toast.
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			// no network, show dialog instead
			showNoNetworkDialog();
		} else {
			Toast.makeText(activity, getString(R.string.error_generic), Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void showNoNetworkDialog() {
		Activity activity = getActivity();
		if (null == activity || activity.isFinishing())
			return;
		// A dialog still on screen is dismissed before the field is replaced, so at most one is
		// shown.
		if (noNetworkDialog != null && noNetworkDialog.isShowing()) {
			noNetworkDialog.dismiss();
		}

		noNetworkDialog =
				DialogFactory.createInfoDialog(
						activity,
						getString(R.string.error_no_network_dialog_title),
						getString(R.string.error_no_network_dialog_description),
						R.string.got_it, 0,
						(dlg, arg1) -> dlg.dismiss());

		noNetworkDialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here stops a check whose fragment is being destroyed, and the reference is
		// dropped.
		if (checkTask != null) {
			TaskUtils.cancel(checkTask);
			checkTask = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Set again in onAttach(Context).
		callback = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		Activity activity = getActivity();
		// check if activity is finishing
		if (null != activity && activity.isFinishing()) {
			TaskUtils.cancel(checkTask);
			checkTask = null;

			if (noNetworkDialog != null) {
				noNetworkDialog.dismiss();
				noNetworkDialog = null;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		View parentView = getView();
		if (null == parentView)
			return;
		final Activity activity = getActivity();
		if (null == activity || activity.isFinishing())
			return;

		boolean fromEmailCheckResults = VaultSettings.fromEmailCheckResults.get();
		// The focus and keyboard are restored after returning from the results screen or when
		// resuming with the banner open. The flag is reset so this happens once per return.
		if (fromEmailCheckResults || parentView.findViewById(R.id.container_banner).getVisibility() == View.VISIBLE) {
			final Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(() -> {

				KeyboardUtils.showKeyboard(activity);
			}, 200);
			VaultSettings.fromEmailCheckResults.set(false);
			emailField.requestFocus();
		}

		String email = VaultSettings.emailCheckAddress.get();
		// The field is refilled from the stored address every time, and submit is enabled only if
		// that address is non-empty.
		emailField.setText(email);
		if (!TextUtils.isEmpty(email)) {
			submitButton.setEnabled(true);
		}
	}

	@Override
	public void onStart() {
		// Records onboarding step 30; the results screen records 31.
		VaultSettings.onboardingStep.set(30);
		AnalyticsEvent.EmailCheckView.create().dispatch();
		super.onStart();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			callback = (EmailCheckCallback) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString()
					+ "must implement EmailCheckCallback.");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	              Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_emailcheck_newonboarding, null, false);
		setupViews(fragmentView);
		return fragmentView;
	}
}
