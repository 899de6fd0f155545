/*
 * Dialog button handler that only dismisses the dialog; the take-me-there note dialog uses it for
 * its cancel button.
 */
package com.renratro.passwordvault.ui.records.events;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

	private final LoginRecordViewHolder owner;

	DismissDialogListener(LoginRecordViewHolder owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
