/*
 * Orders recommended-app entries case-insensitively by appName text, with null entries and unnamed
 * entries sorting before named ones.
 */
package com.renratro.passwordvault.util;

import com.renratro.passwordvault.ui.activity.RecommendedAppActivity;

import java.util.Comparator;

final class AppNameComparator implements Comparator<RecommendedAppActivity.ApplicationInfo>
{
	@Override
	public int compare(final RecommendedAppActivity.ApplicationInfo lhs, final RecommendedAppActivity.ApplicationInfo rhs)
	{
		if (lhs == null && rhs == null)
		{
			return 0;
		}

		if (lhs != null && lhs.appName != null)
		{
			if (rhs != null && rhs.appName != null)
			{
				return lhs.appName.toString().toLowerCase().compareTo(rhs.appName.toString().toLowerCase());
			}
			return 1;
		}

		// A null or unnamed left side comes first against a named right side; otherwise both count
		// as equal.
		return (rhs != null && rhs.appName != null) ? -1 : 0;
	}
}
