package ads.identifier;

import android.os.Parcel;

/**
 * Booleans in a Parcel as the int 0 or 1.
 */
final class ParcelUtils {
    static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
