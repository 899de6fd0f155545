package com.renratro.passwordvault.ui.views;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows the clear icon while clearing is enabled, the field has focus and holds text.
 */
class ClearableAutoCompleteTextWatcher implements TextWatcher
{
	final ClearableAutoCompleteTextView view;

	ClearableAutoCompleteTextWatcher(ClearableAutoCompleteTextView view)
	{
		this.view = view;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		if (view.clearEnabled && view.hasFocus() && s.length() > 0)
		{
			view.showClearIcon();
		}
		else
		{
			view.hideClearIcon();
		}
	}

	@Override
	public void afterTextChanged(Editable s)
	{
	}
}
