/*
 * Holds one unified account session in public fields and flattens it into a Parcel for the binder
 * call. The Parcel constructor must read the fields in exactly the order writeToParcel writes
 * them. The proxy uses CREATOR to rebuild the object on the receiving side.
 */
package com.renratro.android.lib.provisioning.sso;

import android.os.Parcel;
import android.os.Parcelable;

import com.renratro.android.lib.provisioning.UnifiedAccountContract;

import java.util.HashMap;
import java.util.Map;

/**
 * A unified account session handed from one app to another through {@link ISingleSignOn}.
 */
public class SingleSignOn implements Parcelable {
    public String idToken;
    public long idTokenExpiration;
    public String refreshToken;
    public long refreshTokenExpiration;
    public String applicationId;
    public String customerId;
    public String assetId;
    public String reportingId;
    public String accountId;
    public UnifiedAccountContract contract;
    /**
     * Starts empty for objects built with new; the Parcel constructor replaces it with whatever
     * map readHashMap returns.
     */
    public Map<String, Object> extras = new HashMap<>();

    public SingleSignOn() {
    }

    protected SingleSignOn(Parcel in) {
        idToken = in.readString();
        idTokenExpiration = in.readLong();
        refreshToken = in.readString();
        refreshTokenExpiration = in.readLong();
        applicationId = in.readString();
        customerId = in.readString();
        assetId = in.readString();
        reportingId = in.readString();
        accountId = in.readString();
        // The contract travels by Java serialization, so both processes need a compatible
        // UnifiedAccountContract class. A null contract comes back as null.
        contract = (UnifiedAccountContract) in.readSerializable();
        // The map's values are written with Parcel's value encoding and read back with this
        // class's loader. writeMap throws if a value is of a type that encoding cannot handle.
        extras = in.readHashMap(SingleSignOn.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idToken);
        dest.writeLong(idTokenExpiration);
        dest.writeString(refreshToken);
        dest.writeLong(refreshTokenExpiration);
        dest.writeString(applicationId);
        dest.writeString(customerId);
        dest.writeString(assetId);
        dest.writeString(reportingId);
        dest.writeString(accountId);
        dest.writeSerializable(contract);
        dest.writeMap(extras);
    }

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are written.
        return 0;
    }

    public static final Creator<SingleSignOn> CREATOR = new Creator<SingleSignOn>() {
        @Override
        public SingleSignOn createFromParcel(Parcel in) {
            return new SingleSignOn(in);
        }

        @Override
        public SingleSignOn[] newArray(int size) {
            return new SingleSignOn[size];
        }
    };
}
