/*
 * Shared by both buttons of the smart-login setup dialog: every press dismisses the dialog, and
 * only the positive button then opens the tutorial through the owner holder.
 */
package com.renratro.passwordvault.ui.records.events;

import android.content.DialogInterface;

class TutorialDialogListener implements DialogInterface.OnClickListener {

	private final LoginRecordViewHolder owner;

	TutorialDialogListener(LoginRecordViewHolder owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			owner.openTutorial();
		}

	}
}
