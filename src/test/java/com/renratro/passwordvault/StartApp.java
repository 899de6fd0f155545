package com.renratro.passwordvault;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.stub.backend.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): `mvn -B test -Dtest=StartApp`. Robolectric is the Android host; it
 * starts the manifest's Application, and this launcher starts the stand-in backend and says what
 * started.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        StubBackend.start();
        android.app.Application app = RuntimeEnvironment.getApplication();
        System.out.println("Started " + app.getClass().getName() + " (context stored: "
                + (AppConfiguration.getInstance().get("AppContext") == app) + "), stand-in backend at " + StubBackend.BASE_URL);
    }
}
