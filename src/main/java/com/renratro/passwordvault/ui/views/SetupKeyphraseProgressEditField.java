/*
 * ProgressEditField for keyphrase setup. Each constructor gives the inherited edit text a clear
 * icon once the parent's init has inflated the layout and assigned editText.
 */
package com.renratro.passwordvault.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.renratro.pwm.android.sprint.R;

public class SetupKeyphraseProgressEditField extends ProgressEditField
{
	public SetupKeyphraseProgressEditField(Context context) {
		super(context);
		setClearButton(context);
	}

	public SetupKeyphraseProgressEditField(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClearButton(context);
	}

	public SetupKeyphraseProgressEditField(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setClearButton(context);
	}

	public SetupKeyphraseProgressEditField(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setClearButton(context);
	}

	private void setClearButton(Context context) {
		// editText is already set here because the parent's init runs inside super().
		// Context.getDrawable(int) needs API 21.
		editText.setClearIcon(context.getDrawable(R.drawable.right_margin_clear_button_drawable));
	}
}
