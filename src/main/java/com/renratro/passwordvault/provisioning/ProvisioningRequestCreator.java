/*
 * Parcelable creator that rebuilds a ProvisioningRequest through its Parcel constructor and
 * allocates ProvisioningRequest arrays of the requested size for Android parceling.
 */
package com.renratro.passwordvault.provisioning;

import android.os.Parcel;
import android.os.Parcelable;

final class ProvisioningRequestCreator implements Parcelable.Creator<ProvisioningRequest> {
    @Override
    public ProvisioningRequest createFromParcel(Parcel parcel) {
        return new ProvisioningRequest(parcel);
    }

    @Override
    public ProvisioningRequest[] newArray(int size) {
        return new ProvisioningRequest[size];
    }
}
