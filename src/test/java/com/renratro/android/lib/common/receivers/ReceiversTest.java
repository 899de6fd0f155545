/*
 * Tests that NetworkChangedReceiver and BatteryChangedReceiver pass broadcasts to the handlers
 * registered with ConfigurationHandlers under "NetworkChangedHandler" and "BatteryChangedHandler".
 * Each handler adds its name to calls, and the failing one throws after adding. The test checks
 * that handlers run in registration order, that a throwing handler does not stop the ones after
 * it, and that an unregistered handler is no longer called. After each test every handler is
 * unregistered so that it does not remain in the instance returned by getInstance for other tests.
 */
package com.renratro.android.lib.common.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.renratro.android.lib.common.configuration.ConfigurationHandlers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final List<String> calls = new ArrayList<String>();
    /**
     * Records the call before throwing, so the test can see it ran even though it failed.
     */
    private final NetworkChangedReceiver.NetworkChangeHandler failing = context -> {
        calls.add("failing");
        throw new IllegalStateException("handler failed");
    };
    private final NetworkChangedReceiver.NetworkChangeHandler network = context -> calls.add("network");
    private final BatteryChangedReceiver.BatteryListener battery = new BatteryChangedReceiver.BatteryListener() {
        @Override
        public void onPowerConnected(Context context, Intent intent) {
            calls.add("power");
        }

        @Override
        public void onBatteryLow(Context context, Intent intent) {
            calls.add("low");
        }
    };

    @After
    public void unregister() {
        ConfigurationHandlers.getInstance().unregister("NetworkChangedHandler", failing);
        ConfigurationHandlers.getInstance().unregister("NetworkChangedHandler", network);
        ConfigurationHandlers.getInstance().unregister("BatteryChangedHandler", battery);
    }

    @Test
    public void broadcastsReachTheHandlersRegisteredUnderTheirNames() {
        ConfigurationHandlers.getInstance().register("NetworkChangedHandler", failing);
        // Registered through registerHandler rather than register; the test expects both calls to
        // add to the same list for the name.
        ConfigurationHandlers.getInstance().registerHandler("NetworkChangedHandler", network);
        ConfigurationHandlers.getInstance().register("BatteryChangedHandler", battery);
        Context context = RuntimeEnvironment.getApplication();

        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        context.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        // The broadcasts are delivered on the main looper, so idling it runs the receivers before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(calls.toString(), calls.contains("failing") && calls.contains("network"));
        // The failing handler was registered first and runs first; the network handler must still
        // be called after the exception.
        assertTrue(calls.indexOf("failing") < calls.indexOf("network"));
        assertTrue(calls.contains("power") && calls.contains("low"));

        calls.clear();
        ConfigurationHandlers.getInstance().unregister("NetworkChangedHandler", failing);
        // Calls onReceive directly, so no looper step is needed; only the network handler remains
        // registered.
        new NetworkChangedReceiver().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("[network]", calls.toString());
    }
}
