package com.renratro.passwordvault.util;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.renratro.pwm.android.sprint.R;

public final class ColorUtil
{
	/**
	 * Order matters: getColorForName picks entries by index, so inserting, removing or reordering
	 * entries changes the color of existing names.
	 */
	public static final int[] COLORS =
			{
					R.color.red,
					R.color.pink,
					R.color.purple,
					R.color.deepPurple,
					R.color.indigo,
					R.color.blue,
					R.color.blueLight,
					R.color.cyan,
					R.color.teal,
					R.color.green,
					R.color.greenLight,
					R.color.lime,
					R.color.yellow,
					R.color.amber,
					R.color.orange,
					R.color.deepOrange,
					R.color.brown,
					R.color.greyNormal,
					R.color.blueGrey
			};

	/**
	 * Returns a color from the app's color pallet based on the textName. We do
	 * this by taking the sum of all the characters in the string, taking that sum
	 * modulo the number of colors, and returning the corresponding color.
	 *
	 * @param nameText text to be colored
	 * @return color resource int
	 */
	public static int getColorForName(String nameText)
	{
		// Fallback for null or empty text.
		int color = R.color.greyLight;

		if (nameText != null && nameText.length() > 0)
		{
			// The sum ignores character order, so anagrams share a color. Example: "AB" is 65 + 66
			// = 131, and 131 % 19 = 17, which picks greyNormal.
			long sum = 0;

			for (int i = 0, len = nameText.length(); i < len; i++)
			{
				sum += nameText.charAt(i);
			}

			int index = (int) sum % COLORS.length;
			if (index < COLORS.length)
			{
				color = COLORS[index];
			}
		}

		return color;
	}

	public static void applyColorFromName(final TextView textName, final String name)
	{
		if (textName != null && textName.getBackground() != null)
		{
			int color = getColorForName(name);
			// Precondition: the background must be a GradientDrawable, or this cast throws.
			GradientDrawable gradientDrawable = (GradientDrawable) textName.getBackground();
			// mutate() keeps the color change from reaching other views that share the same
			// drawable state.
			gradientDrawable.mutate();
			gradientDrawable.setColor(textName.getResources().getColor(color));
		}
	}

	public static void applyColorResource(final TextView textName, final int colorResource)
	{
		if (textName != null && textName.getBackground() != null)
		{
			GradientDrawable gradientDrawable = (GradientDrawable) textName.getBackground();
			gradientDrawable.mutate();
			gradientDrawable.setColor(textName.getResources().getColor(colorResource));
		}
	}

}
