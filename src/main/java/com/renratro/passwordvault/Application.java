package com.renratro.passwordvault;

import com.renratro.android.lib.common.configuration.AppConfiguration2;

import java.io.IOException;

import app.startup.AppStartup;

/**
 * The app's Application: starts the foundation before any screen runs, loads the configuration and
 * fills the registries that the code looks names up in.
 */
public class Application extends android.app.Application
{
    private static volatile boolean backPressed;
    private static volatile boolean exiting;

    public static void setBackPressed(boolean value)
    {
        backPressed = value;
    }

    public static void setExiting(boolean value)
    {
        exiting = value;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // foundation: AppStartup.initialize(this) and the configuration, before anything reads "AppContext"
        AppStartup.initialize(this);
        try {
            AppConfiguration2.getInstance().load(getAssets().open("configuration.properties"));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read configuration.properties", e);
        }
        AppStartup.registerReceivers(this);

        // account library
        com.renratro.android.lib.provisioning.UnifiedProvisioning.init(this);
        // Other apps' single sign-on requests get the stored session with this app's mdn and email.
        com.renratro.android.lib.common.configuration.AppClassRegistry.getInstance().register(
                "UnifiedSingleSignOnProvider", com.renratro.passwordvault.provisioning.SsoAuthenticator.class);

        // vault core
        // The vault itself is never among the apps it recommends.
        com.renratro.passwordvault.recommended.PackageWhitelist.addOwnPackage(this);

        // breach services
        // Reminders and breach-check results post to the "id_general" channel; pending reminders are scheduled again.
        com.renratro.passwordvault.notification.NotificationHelper.createChannel(this, "id_general",
                getString(com.renratro.pwm.android.sprint.R.string.notification_channel_general),
                getString(com.renratro.pwm.android.sprint.R.string.notification_channel_general_description));
        com.renratro.passwordvault.notification.PostLaunchNotificationScheduler.reschedulePending();

        // email import, analytics, accessibility
        // Analytics events go to the forwarder; failed sends and login-page uploads retry through HttpRetry.
        com.renratro.android.lib.common.configuration.ObjectFactory.getInstance()
                .register("AnalyticsRestClient", com.renratro.passwordvault.analytics.EventForwarderRestClient.class);
        com.renratro.android.lib.common.configuration.ClassRegistry.getInstance()
                .registerService("AnalyticsService", com.renratro.passwordvault.analytics.AnalyticsService.class);
        com.renratro.android.lib.common.configuration.ClassRegistry.getInstance().registerProcessor(
                com.renratro.android.lib.analytics.AnalyticsManager.RETRY_PROCESSOR, new com.renratro.passwordvault.analytics.AnalyticsRetryHandler());
        com.renratro.android.lib.common.configuration.ClassRegistry.getInstance().registerProcessor(
                "LoginPageRetryProcessor", new com.renratro.passwordvault.loginpage.LoginPageRetryListener());
    }
}
