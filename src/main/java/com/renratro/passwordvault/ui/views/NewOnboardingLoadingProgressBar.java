/*
 * Loading progress bar for onboarding that supplies its own layout through getLayoutId and can
 * consume key events while blockKeys is true.
 */
package com.renratro.passwordvault.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renratro.pwm.android.sprint.R;

public class NewOnboardingLoadingProgressBar extends CustomContentLoadingProgressBar
{

	boolean blockKeys;

	public NewOnboardingLoadingProgressBar(Context context)
	{
		super(context);
		setupKeyBlocking();
	}

	public NewOnboardingLoadingProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setupKeyBlocking();
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.loading_progress_newonboarding;
	}

	public void setBlockKeys(boolean block)
	{
		blockKeys = block;
	}

	private void setupKeyBlocking()
	{
		// Returning blockKeys consumes every key event while it is true and lets events pass while
		// it is false.
		this.setOnKeyListener((v, keyCode, event) -> blockKeys);
	}

	public void setHeaderText(int text)
	{
		((TextView) this.findViewById(R.id.loading_view_header)).setText(text);
	}
}
