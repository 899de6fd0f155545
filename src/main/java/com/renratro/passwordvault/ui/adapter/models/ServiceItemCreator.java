/*
 * Rebuilds ServiceItem objects from a Parcel through its Parcel constructor and allocates
 * ServiceItem arrays on request.
 */
package com.renratro.passwordvault.ui.adapter.models;

import android.os.Parcel;
import android.os.Parcelable;

final class ServiceItemCreator implements Parcelable.Creator<ServiceItem> {
    @Override
    public ServiceItem createFromParcel(Parcel source) {
        return new ServiceItem(source);
    }

    @Override
    public ServiceItem[] newArray(int i) {
        return new ServiceItem[i];
    }
}
