/*
 * Tests AdvertisingIdProxy against a local Binder that plays the advertising id service. This
 * checks the proxy's transaction codes, interface token and parcel layout without the real
 * service. The fake stores the opt-out flag it is sent, so a set followed by a read shows whether
 * the value round-trips.
 */
package ads.identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdProxyTest {
    static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /** Answers as the advertising id service does: 1 = id, 2 = set opt-out, 6 = opt-out. */
    static class IdService extends Binder {
        boolean optOut;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Throws if the proxy writes a different interface token, which fails the test.
            data.enforceInterface(DESCRIPTOR);
            // Each reply starts with the no-exception header that the proxy reads before the
            // value.
            reply.writeNoException();
            if (code == 1) {
                reply.writeString("ad-id-1");
            } else if (code == 2) {
                // Any nonzero int counts as opted out.
                optOut = data.readInt() != 0;
                reply.writeInt(0);
            } else if (code == 6) {
                reply.writeInt(optOut ? 1 : 0);
            }
            return true;
        }
    }

    @Test
    public void readsTheIdAndOptOutAndWritesTheOptOutItIsGiven() throws Exception {
        IdService service = new IdService();
        AdvertisingIdProxy proxy = new AdvertisingIdProxy(service);
        assertEquals("ad-id-1", proxy.getId());
        proxy.setAdvertisingOptOut(true);
        assertTrue(proxy.isAdvertisingOptOut());
        proxy.setAdvertisingOptOut(false);
        // Reads the service's own field, so false must have reached the service, not just a value
        // held in the proxy.
        assertFalse(service.optOut);
        assertFalse(proxy.isAdvertisingOptOut());
    }
}
