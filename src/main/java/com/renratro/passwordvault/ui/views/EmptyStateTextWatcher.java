/*
 * Watches the edit text of a CustomTextInputLayout and tells the layout after each change whether
 * the text is now empty.
 */
package com.renratro.passwordvault.ui.views;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the layout's empty state in step with its edit text.
 */
class EmptyStateTextWatcher implements TextWatcher
{
	final CustomTextInputLayout layout;

	EmptyStateTextWatcher(CustomTextInputLayout layout)
	{
		this.layout = layout;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Clearing the field turns the empty state on; typing one character turns it off.
		layout.setShowEmptyState(s.length() == 0);
	}
}
