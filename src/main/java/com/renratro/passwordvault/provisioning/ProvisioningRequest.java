/*
 * User input for one provisioning step, passed between Android components as a Parcelable. Only
 * username, password, mdn and otp go into the parcel, so account is null in any copy rebuilt from
 * a parcel.
 */
package com.renratro.passwordvault.provisioning;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class ProvisioningRequest implements Parcelable {
    public String username;
    public char[] password;
    public String mdn;
    public String otp;
    public Account account;

    public ProvisioningRequest() {
    }

    /**
     * Overwrites the password in place with NUL characters, keeping the array's length; a null
     * password is skipped.
     */
    public void clearPassword() {
        if (password != null)
            Arrays.fill(password, '\0');
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeCharArray(password);
        dest.writeString(mdn);
        dest.writeString(otp);
    }

    public static final Parcelable.Creator<ProvisioningRequest> CREATOR = new ProvisioningRequestCreator();

    /**
     * Copies the password into a new array, so clearing one request leaves the other intact; the
     * source password must be non-null, and account is not copied.
     */
    public ProvisioningRequest(ProvisioningRequest provisioningRequest) {
        this.username = provisioningRequest.username;
        this.password = Arrays.copyOf(provisioningRequest.password, provisioningRequest.password.length);
        this.mdn = provisioningRequest.mdn;
        this.otp = provisioningRequest.otp;
    }

    public ProvisioningRequest(Parcel in) {
        username = in.readString();
        password = in.createCharArray();
        mdn = in.readString();
        otp = in.readString();
    }

}
