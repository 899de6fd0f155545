package com.renratro.passwordvault.util;

import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.ui.activity.RecommendedAppActivity;

import java.util.Comparator;

/**
 * Class for sorting
 * 
 */
public class Comparators
{
	/** Compares two ApplicationInfo based on their appNames */
	public static Comparator<RecommendedAppActivity.ApplicationInfo> APP_NAME_COMPARATOR = new AppNameComparator();

	/** Compares two loginInfo objects based on displayname */
	public static Comparator<LoginInfo> LOGIN_NAME_COMPARATOR = new LoginDisplayNameComparator();

}
