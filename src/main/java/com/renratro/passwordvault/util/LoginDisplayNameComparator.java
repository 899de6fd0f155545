package com.renratro.passwordvault.util;

import com.renratro.passwordvault.applogin.LoginInfo;

import java.util.Comparator;

/**
 * Helper class for sorting
 * 
 */
final class LoginDisplayNameComparator implements Comparator<LoginInfo>
{
	@Override
	public int compare(final LoginInfo lhs, final LoginInfo rhs)
	{
		// Ordering is case-insensitive by displayName. Null entries and entries without a
		// displayName sort before named ones and compare equal to each other.
		if (lhs == null && rhs == null)
		{
			return 0;
		}

		if (lhs != null && lhs.displayName != null)
		{
			if (rhs != null && rhs.displayName != null)
			{
				return lhs.displayName.toLowerCase().compareTo(rhs.displayName.toLowerCase());
			}
			return 1;
		}

		return (rhs != null && rhs.displayName != null) ? -1 : 0;
	}
}
