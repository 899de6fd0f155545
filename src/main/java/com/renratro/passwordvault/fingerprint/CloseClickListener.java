/*
 * Closes the fingerprint setup screen when the toolbar back button, which FingerprintSetupActivity
 * wires it to, is clicked.
 */
package com.renratro.passwordvault.fingerprint;

import android.view.View;

class CloseClickListener implements View.OnClickListener
{

	final FingerprintSetupActivity activity;

	CloseClickListener(final FingerprintSetupActivity activity) {this.activity = activity;}

	//@formatter:off
	@Override
	public void onClick(View v){ activity.finish(); }
	//@formatter:on
}
