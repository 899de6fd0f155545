/*
 * Base for hand-written Binder client proxies. A subclass takes a request from newRequestParcel,
 * writes its arguments, then passes it to transactAndRead. That call sends the request and returns
 * the reply for the subclass to read and then recycle.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Minimal client-side Binder proxy: writes the interface token into requests
 * and runs transactions against the remote binder.
 */
public class BinderProxy implements IInterface {
    private final String descriptor;
    private final IBinder binder;

    protected BinderProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    protected final Parcel newRequestParcel() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(descriptor);
        return request;
    }

    protected final Parcel transactAndRead(int code, Parcel request) throws RemoteException {
        Parcel response = Parcel.obtain();
        try {
            binder.transact(code, request, response, 0);
            // Rethrows any exception the remote side wrote into the reply, before the caller reads
            // any results.
            response.readException();
            return response;
        } catch (RuntimeException | RemoteException e) {
            // On failure the reply is recycled here, because the caller never receives it.
            response.recycle();
            throw e;
        } finally {
            // The request is recycled in every case, so passing it in hands over ownership.
            request.recycle();
        }
    }
}
