/*
 * Parcelable factory behind LoginInfo.CREATOR: it rebuilds one login through the protected parcel
 * constructor and allocates login arrays.
 */
package com.renratro.passwordvault.applogin;

import android.os.Parcel;
import android.os.Parcelable;

final class LoginInfoCreator implements Parcelable.Creator<LoginInfo>
{
    public LoginInfo createFromParcel(Parcel source)
    {
        return new LoginInfo(source);
    }

    public LoginInfo[] newArray(int size)
    {
        return new LoginInfo[size];
    }
}
