/*
 * Parcelable creator for AutoFillButton.SavedState: createFromParcel leaves the reading to the
 * SavedState constructor, and newArray builds the typed array Android needs for parcelled arrays.
 */
package com.renratro.passwordvault.ui.views;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an AutoFillButton's saved progress from a parcel.
 */
class AutoFillButtonSavedStateCreator implements Parcelable.Creator<AutoFillButton.SavedState>
{
	@Override
	public AutoFillButton.SavedState createFromParcel(Parcel in)
	{
		return new AutoFillButton.SavedState(in);
	}

	@Override
	public AutoFillButton.SavedState[] newArray(int size)
	{
		return new AutoFillButton.SavedState[size];
	}
}
