package ads.identifier;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Partial client view of the Google Play Services internal advertising ID interface.
 */
public interface AdvertisingIdService extends IInterface {
    /**
     * Each call is a blocking Binder transaction to another process.
     */
    String getId() throws RemoteException;
    boolean setAdvertisingOptOut(boolean optOut) throws RemoteException;
    boolean isAdvertisingOptOut() throws RemoteException;
}
