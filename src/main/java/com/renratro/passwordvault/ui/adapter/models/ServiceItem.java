/*
 * Describes a service with display names, description, web and image URLs and a fallback image id.
 * Instances sort by name with the OTHER service last, and they can pass between Android components
 * as Parcels. writeToParcel and the Parcel constructor move the fields in one fixed order, and
 * ServiceItemCreator calls that constructor when a Parcel is unpacked.
 */
package com.renratro.passwordvault.ui.adapter.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sorts by serviceName ignoring case, except that an item whose serviceId is OTHER always compares
 * as greater than any item that is not OTHER, so it sorts after the rest.
 */
public class ServiceItem implements Comparable<ServiceItem>, Parcelable {
    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ServiceItem> CREATOR = new ServiceItemCreator();
    public static final int OTHER = 1;
    public int serviceId;
    public String serviceName;
    public String name;
    public String desc;
    public String webUrl;
    public String imageUrl;
    public int defaultImageId;

    @Override
    public int compareTo(ServiceItem o) {
        // Example: OTHER against a non-OTHER item gives 1 - 0 = 1, the reverse gives -1, and two
        // OTHER items give 0, whatever their names.
        if (this.serviceId == ServiceItem.OTHER || o.serviceId == ServiceItem.OTHER) {
            return (this.serviceId == ServiceItem.OTHER ? 1 : 0) - (o.serviceId == ServiceItem.OTHER ? 1 : 0);
        }
        // Throws NullPointerException if either serviceName is null.
        return this.serviceName.compareToIgnoreCase(o.serviceName);
    }

    @Override
    public String toString() {
        return serviceName + " : " + desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.serviceId);
        dest.writeString(this.serviceName);
        dest.writeString(this.name);
        dest.writeString(this.desc);
        dest.writeString(this.webUrl);
        dest.writeString(this.imageUrl);
        dest.writeInt(this.defaultImageId);
    }

    public ServiceItem() {
    }

    public ServiceItem(Parcel in) {
        // Reads in exactly the order writeToParcel writes.
        this.serviceId = in.readInt();
        this.serviceName = in.readString();
        this.name = in.readString();
        this.desc = in.readString();
        this.webUrl = in.readString();
        this.imageUrl = in.readString();
        this.defaultImageId = in.readInt();
    }
}
