/*
 * Turns EmailBreachCheckTask events into EmailCheckFragment updates: start clears focus and shows
 * loading, while cancel and failure hide it, and failure also shows an error. A result passes the
 * address and whether the result equals 1 to the host callback. It also notifies EmailCheckHelper
 * and stores the address.
 */
package com.renratro.passwordvault.ui.fragment;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.util.EmailCheckHelper;

class EmailCheckFragmentListener implements EmailCheckFragment.EmailCheckListener {
	final EmailCheckFragment fragment;

	EmailCheckFragmentListener(EmailCheckFragment emailCheckFragment) {
		fragment = emailCheckFragment;
	}

	@Override
	public void onCheckResult(String email, int result) {
		AnalyticsEvent.EmailCheckSuccess.create().dispatch();
		fragment.callback.onEmailChecked(email, result == 1);
		EmailCheckHelper.onEmailChecked(email);
		VaultSettings.emailCheckAddress.set(email);
	}

	@Override
	public void onCheckCancelled() {
		fragment.setLoading(false);
	}

	@Override
	public void onCheckFailed() {
		fragment.setLoading(false);
		fragment.showError();
	}

	@Override
	public void onCheckStarted() {
		fragment.emailField.clearFocus();
		fragment.setLoading(true);
	}
}
