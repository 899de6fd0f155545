/*
 * TextInputLayout that adds an empty drawable state, switches the floating label's collapsed and
 * expanded typefaces to app fonts, and rebuilds the edit text background after an error on API 21
 * and 22. Every constructor finds the private collapsing text helper by reflection, along with its
 * typeface fields and recalculate method. onAttachedToWindow then writes the fonts into that
 * helper, sets the empty state from the current text and registers an EmptyStateTextWatcher bound
 * to this layout. If any reflective lookup fails, the font change is skipped and the rest still
 * works.
 */
package com.renratro.passwordvault.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.core.content.res.ResourcesCompat;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.pwm.android.sprint.R;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CustomTextInputLayout extends TextInputLayout
{

	/**
	 * The one extra state merged into the drawable state while showEmptyState is true.
	 */
	private static final int[] emptyStateColors = { R.attr.state_empty };
	private Logger logger = LoggerFactory.getLogger(CustomTextInputLayout.class.getSimpleName());
	private Object collapsingTextHelper;
	private Method recalculateMethod;
	private Field collapsedTypefaceField;
	private Field expandedTypefaceField;
	/**
	 * Kept from the constructor so onAttachedToWindow can load the fonts.
	 */
	private Context context;
	private boolean showEmptyState = true;

	public CustomTextInputLayout(Context context)
	{
		super(context);
		initTypefaceFields(context);
	}

	public CustomTextInputLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initTypefaceFields(context);
	}

	public CustomTextInputLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initTypefaceFields(context);
	}

	/**
	 * On API 21 and 22 the edit text background is rebuilt from its constant state
	 * after the call.
	 */
	@Override public void setError(CharSequence error)
	{
		super.setError(error);
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)
		{
			// Both the edit text and its background must exist, otherwise the background is left
			// alone.
			if (getEditText() != null && getEditText().getBackground() != null)
			{
				final Drawable background = getEditText().getBackground().getConstantState().newDrawable();
				getEditText().setBackgroundDrawable(background);
			}
		}
	}

	void setShowEmptyState(boolean showEmptyState)
	{
		// Skips an unneeded drawable-state refresh when the flag is unchanged.
		if (this.showEmptyState == showEmptyState)
		{
			return;
		}
		this.showEmptyState = showEmptyState;
		refreshDrawableState();
	}

	@Override protected int[] onCreateDrawableState(int extraSpace)
	{
		// Reserves one extra slot so mergeDrawableStates has a free zero entry for state_empty.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (showEmptyState)
		{
			mergeDrawableStates(drawableState, emptyStateColors);
		}
		return drawableState;
	}

	@Override protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		// If either font fails to load or apply, the error is logged and the default typefaces
		// stay.
		try
		{
			applyCollapsedTypeface(ResourcesCompat.getFont(context, R.font.font_label));
			applyExpandedTypeface(ResourcesCompat.getFont(context, R.font.font_hints));
		}
		catch (Exception e)
		{
			logger.error("Unable to change typeface for Expanded/Collapsed State");
		}

		EditText editText = getEditText();

		if (editText != null)
		{
			// Text set before the first attach never passed through the watcher, which is only
			// added below, so the state is read directly here.
			setShowEmptyState(editText.getText().length() == 0);
			// Removing first keeps a repeated attach from registering the same watcher twice.
			editText.removeTextChangedListener(textWatcher);
			editText.addTextChangedListener(textWatcher);
		}
	}

	private void initTypefaceFields(Context context)
	{
		this.context = context;

		try
		{
			// The helper and its members are found by their private names, so every later
			// reflective call depends on these lookups.
			Field collapsingTextHelperField = TextInputLayout.class.getDeclaredField("mCollapsingTextHelper");
			collapsingTextHelperField.setAccessible(true);

			collapsingTextHelper = collapsingTextHelperField.get(this);

			collapsedTypefaceField = collapsingTextHelper.getClass().getDeclaredField("mCollapsedTypeface");
			collapsedTypefaceField.setAccessible(true);

			expandedTypefaceField = collapsingTextHelper.getClass().getDeclaredField("mExpandedTypeface");
			expandedTypefaceField.setAccessible(true);

			recalculateMethod = collapsingTextHelper.getClass().getDeclaredMethod("recalculate");
		}
		catch (NoSuchFieldException | IllegalAccessException | NoSuchMethodException e)
		{
			// A null helper makes both apply methods return without doing anything.
			collapsingTextHelper = null;
			logger.warn("Cannot continue with Expanded/Collapsed Font Change.");
		}
	}

	private void applyExpandedTypeface(Typeface typeface)
	{
		// A missing helper or a null font leaves the current typeface in place.
		if (collapsingTextHelper != null && typeface != null)
		{
			try
			{
				expandedTypefaceField.set(collapsingTextHelper, typeface);
				// Makes the helper measure again with the new typeface. Each apply method calls
				// it, so it runs twice on attach.
				recalculateMethod.invoke(collapsingTextHelper);
			}
			catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
			{
				logger.error("Unable to change typeface for Expanded State", e);
			}
		}
	}

	private void applyCollapsedTypeface(Typeface typeface)
	{
		if (collapsingTextHelper != null && typeface != null)
		{
			try
			{
				collapsedTypefaceField.set(collapsingTextHelper, typeface);
				recalculateMethod.invoke(collapsingTextHelper);
			}
			catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
			{
				logger.error("Unable to change typeface for Collapsed State", e);
			}
		}
	}

	/**
	 * Created during field initialization, before the constructor body runs, so remove and add in
	 * onAttachedToWindow always refer to this same instance.
	 */
	private final TextWatcher textWatcher = new EmptyStateTextWatcher(this);

}
