/*
 * Client proxy for a remote advertising ID service reached over Binder. Each method gets a request
 * already holding the interface token, runs one transaction with a fixed code, reads a single
 * value from the reply and recycles the reply itself.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Partial client-side implementation of the Google Play Services internal
 * advertising ID interface.
 */
public final class AdvertisingIdProxy extends BinderProxy implements AdvertisingIdService {
    AdvertisingIdProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean setAdvertisingOptOut(boolean optOut) throws RemoteException {
        Parcel request = newRequestParcel();
        ParcelUtils.writeBoolean(request, optOut);
        // Transaction code 2. transactAndRead recycles the request, so it must not be touched
        // after this call.
        Parcel response = transactAndRead(2, request);
        boolean error = ParcelUtils.readBoolean(response);
        response.recycle();
        return error;
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel response = transactAndRead(1, newRequestParcel());
        String id = response.readString();
        response.recycle();
        return id;
    }

    @Override
    public final boolean isAdvertisingOptOut() throws RemoteException {
        Parcel response = transactAndRead(6, newRequestParcel());
        boolean optOut = ParcelUtils.readBoolean(response);
        response.recycle();
        return optOut;
    }
}
