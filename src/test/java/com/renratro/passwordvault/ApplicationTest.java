/*
 * Checks what the app has set up once Robolectric has created the Application: the context is
 * stored under "AppContext" and configuration values are loaded. HttpRetryService is registered in
 * ClassRegistry and an HttpRetryConfigListener is registered for configuration changes. The
 * network and battery receivers are registered and HttpRetryService is started.
 */
package com.renratro.passwordvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.configuration.ClassRegistry;
import com.renratro.android.lib.common.configuration.ConfigurationHandlers;
import com.renratro.android.lib.common.configuration.TypedConfiguration;
import com.renratro.android.lib.common.http.retry.HttpRetryConfigListener;
import com.renratro.android.lib.common.http.retry.HttpRetryService;
import com.renratro.android.lib.common.receivers.BatteryChangedReceiver;
import com.renratro.android.lib.common.receivers.NetworkChangedReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    @Test
    public void startingTheAppStoresTheContextLoadsTheConfigurationAndRegistersTheFoundation() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        assertSame(app, AppConfiguration.getInstance().get("AppContext"));
        assertTrue(TypedConfiguration.getInstance().get("EnableHttpRetry", Boolean.class, false));
        // The loaded authenticate URL points at the loopback address.
        assertEquals("http://127.0.0.1:48080/unified/authenticate", TypedConfiguration.getInstance().get("UnifiedAuthenticateUrl", String.class, null));
        assertEquals(Long.valueOf(10), TypedConfiguration.getInstance().get("AnalyticsBatchSize", Long.class, 0L));
        assertSame(HttpRetryService.class, ClassRegistry.getInstance().getServiceClass("HttpRetryService"));
        // The retry listener must be the first handler registered for configuration changes.
        assertTrue(ConfigurationHandlers.getInstance().getHandlers("ConfigurationChangedHandler").get(0) instanceof HttpRetryConfigListener);

        List<Class<?>> receivers = new ArrayList<Class<?>>();
        // Collects the classes of the receivers registered at runtime, as recorded by the
        // application's shadow.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            receivers.add(wrapper.getBroadcastReceiver().getClass());
        }
        assertTrue(receivers.toString(), receivers.contains(NetworkChangedReceiver.class) && receivers.contains(BatteryChangedReceiver.class));
        // The first service started and not yet taken from the shadow must be HttpRetryService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HttpRetryService.class.getName(), started.getComponent().getClassName());
    }
}
