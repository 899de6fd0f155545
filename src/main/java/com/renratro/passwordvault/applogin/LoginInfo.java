/*
 * Parcelable login record with integer record type constants and a rule for deriving a type from
 * its credentials. An explicitly set record type wins; otherwise a record is complete when both
 * username and password are non-empty and partial in every other case. writeToParcel and the
 * parcel constructor must handle fields in the same order. On read, an unknown record type is
 * replaced by the derived one. The icon, expanded and selected fields are transient and are not
 * written to the parcel.
 */
package com.renratro.passwordvault.applogin;

import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class LoginInfo implements Parcelable {
    public static final int TYPE_UNDEFINED = 0;
    public static final int TYPE_COMPLETE = 1;
    public static final int TYPE_PARTIAL = 2;
    public static final int TYPE_SCANNED = 3;
    /**
     * Booleans travel through the parcel as an int, with this value meaning true.
     */
    private static final int TRUE = 1;

    public String id; // mapped to lId
    public String displayName;
    public String fuzzwrd;
    public String username;
    public String url;
    public String packageName;
    public String appName;
    public int colorScheme;
    public int recordType = TYPE_UNDEFINED;

    public String scannedFromId; // id of the parent login info record that led to
    // this record's discovery.

    public boolean isBreached;

    // transient properties used only at runtime.

    // icon associated with the app.
    public transient Drawable icon;

    // set to true if this item should appear "expanded".
    public transient boolean isExpanded;

    // set to true if this item should appear as "selected".
    public transient boolean isSelected;

    // the list of signatures for the login's package.
    public Signature[] signatures;

    public LoginInfo() {
    }

    /**
     * Example: a record with type TYPE_UNDEFINED, username "bob" and an empty password resolves to
     * TYPE_PARTIAL, while a record already marked TYPE_SCANNED keeps that type.
     */
    public static int getInitialType(LoginInfo loginInfo) {
        if (loginInfo == null) {
            return TYPE_UNDEFINED;
        }
        if (loginInfo.recordType != TYPE_UNDEFINED) {
            return loginInfo.recordType;
        }
        return getInitialType(loginInfo.username, loginInfo.fuzzwrd);
    }

    /**
     * Parcel values outside 1 to 3, including TYPE_UNDEFINED, are replaced by a type derived from
     * username and fuzzwrd. That derivation only works because the constructor reads both fields
     * before this call.
     */
    private int getRecordType(int value)
    {
        switch(value)
        {
            case TYPE_COMPLETE:
            case TYPE_PARTIAL:
            case TYPE_SCANNED:
                return value;
            default:
                return getInitialType(username, fuzzwrd);
        }
    }

    public String toString() {
        return "name: " + displayName + ", id: " + id + ", recordType: " + getRecordTypeName(recordType) + ", scannedId: " + scannedFromId + ", appName: " + appName + ", username: " + username + ", fuzzwrd: " + fuzzwrd + ", url: " + url + ", packageName: " + packageName + ", isBreached: " + isBreached + ", signatureSize: " + (signatures != null ? signatures.length : 0);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here must stay in step with a read of the same type in the parcel
        // constructor; reordering one side misreads every later field.
        dest.writeString(this.id);
        dest.writeString(this.displayName);
        dest.writeString(this.fuzzwrd);
        dest.writeString(this.username);
        dest.writeString(this.url);
        dest.writeString(this.packageName);
        dest.writeString(this.appName);
        dest.writeInt(this.colorScheme);
        dest.writeInt(this.recordType);
        dest.writeString(this.scannedFromId);
        dest.writeInt(this.isBreached ? TRUE : 0);
        dest.writeTypedArray(this.signatures, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }

    protected LoginInfo(Parcel in) {
        this.id = in.readString();
        this.displayName = in.readString();
        this.fuzzwrd = in.readString();
        this.username = in.readString();
        this.url = in.readString();
        this.packageName = in.readString();
        this.appName = in.readString();
        this.colorScheme = in.readInt();
        // Normalizes the stored type as it is read, so a parceled TYPE_UNDEFINED comes back as
        // complete or partial.
        this.recordType = getRecordType(in.readInt());
        this.scannedFromId = in.readString();
        // Any value other than 1 reads back as false.
        this.isBreached = ((in.readInt()) == TRUE);
        this.signatures = in.createTypedArray(Signature.CREATOR);
    }

    /**
     * Android looks up this static field to rebuild LoginInfo objects from parcels; the work is
     * delegated to LoginInfoCreator.
     */
    public static final Parcelable.Creator<LoginInfo> CREATOR = new LoginInfoCreator();

    // initial type is complete or partial.
    public static int getInitialType(String username, String fuzzwrd) {
        // Never returns TYPE_SCANNED; for example, a username with no password gives TYPE_PARTIAL.
        boolean hasPassword = !TextUtils.isEmpty(fuzzwrd);
        boolean hasUsername = !TextUtils.isEmpty(username);
        return hasPassword && hasUsername ? TYPE_COMPLETE : TYPE_PARTIAL;
    }

    /**
     * TYPE_UNDEFINED and any unknown value both print as "Undefined".
     */
    public static String getRecordTypeName(int recordType) {
        switch (recordType) {
            case TYPE_COMPLETE:
                return "TYPE_COMPLETE";
            case TYPE_PARTIAL:
                return "TYPE_PARTIAL";
            case TYPE_SCANNED:
                return "TYPE_SCANNED";
            default:
                return "Undefined";
        }
    }
}
