/*
 * Click handler for the checkbox in the take-me-there note dialog. Ticking the box turns the note
 * setting off, so later take-me-there taps launch directly without the dialog.
 */
package com.renratro.passwordvault.ui.records.events;

import android.view.View;
import android.widget.CheckBox;

import com.renratro.passwordvault.VaultSettings;

class BlacklistCheckListener implements View.OnClickListener {

	private final LoginRecordViewHolder owner;

	BlacklistCheckListener(LoginRecordViewHolder owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		CheckBox dialogCheckbox = (CheckBox)view;
		// Only a ticked state writes the setting; unticking the box again leaves it false.
		if (dialogCheckbox.isChecked()) {
			VaultSettings.takeMeThereNoteShow.set(false);
		}

	}
}
