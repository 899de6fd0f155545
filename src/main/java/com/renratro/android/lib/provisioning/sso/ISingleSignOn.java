/*
 * Carries requestSingleSignOn across processes. An implementation extends Stub, whose onTransact
 * unpacks the API key and writes back the result. A client calls asInterface on the IBinder it got
 * and receives either the Stub itself or a Proxy that packs the call into Parcels. Both sides must
 * agree on the DESCRIPTOR token, the transaction code and the reply layout: an exception header, a
 * 0/1 presence flag, then the parcelled SingleSignOn.
 */
package com.renratro.android.lib.provisioning.sso;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of {@link SingleSignOnService}, written by hand in the shape that the AIDL
 * tool would generate (there is no AIDL tool in this build).
 */
public interface ISingleSignOn extends IInterface {
    /**
     * @return the session for a caller that presents the known API key, or null
     */
    SingleSignOn requestSingleSignOn(String apiKey) throws RemoteException;

    abstract class Stub extends Binder implements ISingleSignOn {
        private static final String DESCRIPTOR = "com.renratro.android.lib.provisioning.sso.ISingleSignOn";
        static final int TRANSACTION_requestSingleSignOn = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // attachInterface lets queryLocalInterface find this object within the same process,
            // which is how asInterface skips the proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object inside this process, else a proxy that marshals the call.
         */
        public static ISingleSignOn asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISingleSignOn) {
                return (ISingleSignOn) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_requestSingleSignOn) {
                // enforceInterface throws if the caller's interface token differs from DESCRIPTOR,
                // so a parcel meant for another interface is refused before its string is read.
                data.enforceInterface(DESCRIPTOR);
                SingleSignOn result = requestSingleSignOn(data.readString());
                // The exception header comes first because the proxy calls readException before
                // anything else. The int flag that follows tells the proxy whether a SingleSignOn
                // comes next.
                reply.writeNoException();
                if (result != null) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            // Any other code, including the interface-descriptor query, gets Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISingleSignOn {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public SingleSignOn requestSingleSignOn(String apiKey) throws RemoteException {
                // Parcels come from a pool and are recycled in the finally block, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(apiKey);
                    // Flags of 0 make the call synchronous, so transact blocks until the other
                    // process replies.
                    remote.transact(TRANSACTION_requestSingleSignOn, data, reply, 0);
                    // Rethrows here any exception that the service side wrote into the reply.
                    reply.readException();
                    // Reads in the order onTransact wrote: a flag of 1 is followed by the object,
                    // rebuilt through CREATOR, and a flag of 0 gives null.
                    return reply.readInt() != 0 ? SingleSignOn.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
