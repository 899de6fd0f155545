/*
 * One-time process setup. initialize stores the application context and registers named service
 * classes and a configuration handler. registerReceivers attaches network and battery broadcast
 * receivers and may start the HTTP retry service. Each method is synchronized and guarded by its
 * own static flag, so repeat calls do nothing.
 */
package app.startup;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.configuration.ConfigurationHandlers;
import com.renratro.android.lib.common.configuration.ConfigurationValues;
import com.renratro.android.lib.common.configuration.ServiceConfiguration;
import com.renratro.android.lib.common.gcm.GcmRegistrationService;
import com.renratro.android.lib.common.http.retry.HttpRetryConfigListener;
import com.renratro.android.lib.common.http.retry.HttpRetryService;
import com.renratro.android.lib.common.http.retry.HttpRetryServiceControl;
import com.renratro.android.lib.common.receivers.BatteryChangedReceiver;
import com.renratro.android.lib.common.receivers.NetworkChangedReceiver;

public class AppStartup {
    private static boolean initialized;

    private static boolean receiversRegistered;

    public static synchronized void initialize(Context context) {
		if (initialized) {
            return;
        }
		// The flag is set before the work, so if a later step throws, later calls still return
		// early rather than retrying.
		initialized = true;
		// Stores the application context, not the caller's context, so an Activity passed in is
		// not kept alive by the shared configuration.
		AppConfiguration.getInstance().put("AppContext", context.getApplicationContext());

		//Setup dynamic configuration
		ServiceConfiguration.getInstance().registerService("GcmRegistrationService", GcmRegistrationService.class);
		ServiceConfiguration.getInstance().registerService("HttpRetryService", HttpRetryService.class);

        //Setup configuration listeners
        ConfigurationHandlers.getInstance().registerHandler("ConfigurationChangedHandler", HttpRetryConfigListener.class);
	}

    public static synchronized void registerReceivers(Context context) {
        if (receiversRegistered) {
            return;
        }

        receiversRegistered = true;

        // From API 24, manifest-declared receivers no longer get CONNECTIVITY_ACTION, so the
        // receiver is registered at runtime only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.getApplicationContext().registerReceiver(new NetworkChangedReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        registerBatteryReceiver(context);
        // When EnableHttpRetry is absent it reads as false, so the retry service starts only when
        // it is explicitly enabled.
        if (ConfigurationValues.getInstance().getValue("EnableHttpRetry", Boolean.class, false)) {
            HttpRetryServiceControl.start(context);
        }
    }

    private static void registerBatteryReceiver(Context context) {
        IntentFilter batteryIntentFilter = new IntentFilter();
        batteryIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // From API 26, manifest receivers stop getting these power and battery-level broadcasts,
        // so they are added to the runtime filter only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            batteryIntentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            batteryIntentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            batteryIntentFilter.addAction(Intent.ACTION_BATTERY_LOW);
            batteryIntentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        }
        context.getApplicationContext().registerReceiver(new BatteryChangedReceiver(), batteryIntentFilter);
    }
}
