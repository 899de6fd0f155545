/*
 * Launch screen that decides where the app opens. onCreate turns the intent into a route name
 * ("EmailOtp", "AddPassword", "PasswordCheck" or "Default") through getLaunchScreen and hands it
 * to LaunchTask. LaunchTask runs identity, session, subscription and breach-key setup on a
 * background thread and keeps the splash up for at least two seconds. Its onPostExecute then runs
 * on the main thread: it sets up analytics and picks the next activity from, in order, root
 * status, stored vault state, account session, the route, the SSO email and the saved onboarding
 * step. It starts that activity and finishes the splash. The email found by loadSsoSession in the
 * background is read later during routing.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.renratro.android.lib.analytics.AnalyticsRestClient;
import com.renratro.android.lib.common.configuration.ObjectFactory;
import com.renratro.android.lib.common.configuration.ObjectRegistry;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.lib.provisioning.sso.SingleSignOn;
import com.renratro.passwordvault.accessibility.AccessibilityController;
import com.renratro.passwordvault.accountrecovery.ChangePasswordActivity;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.analytics.EventForwarderRestClient;
import com.renratro.passwordvault.analytics.IdentifyMeRestClient;
import com.renratro.passwordvault.analytics.MixpanelAnalytics;
import com.renratro.passwordvault.csid.CSIDCredentialCheckActivity;
import com.renratro.passwordvault.csid.BreachCheckClient;
import com.renratro.passwordvault.csid.HashUtils;
import com.renratro.passwordvault.subscription.SubscriptionService;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.notification.NotificationHelper;
import com.renratro.passwordvault.notification.NotificationTextUtils;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.passwordvault.provisioning.SsoAuthenticator;
import com.renratro.passwordvault.pushnotification.PushNotificationUtils;
import com.renratro.passwordvault.pushnotification.PushPayload;
import com.renratro.passwordvault.rootdetection.DeviceRootedActivity;
import com.renratro.passwordvault.rootdetection.RootDetectionCache;
import com.renratro.passwordvault.util.TaskUtils;
import com.renratro.passwordvault.util.CryptoUtil;
import com.renratro.passwordvault.util.AccessibilityUtils;
import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.FeatureFlags;
import com.renratro.passwordvault.analytics.AnalyticsProperties;
import com.renratro.pwm.android.sprint.R;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.IOException;

public class SplashActivity extends AppCompatActivity
{
    private Logger logger = LoggerFactory.getLogger(SplashActivity.class);

    /**
     * Kept so onDestroy can hand the running task to TaskUtils.cancel.
     */
    private LaunchTask launchTask;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When the DisableScreenshots resource is true, FLAG_SECURE keeps the window out of
        // screenshots and the recent-apps preview.
        if (getResources().getBoolean(R.bool.DisableScreenshots)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_splash_newonboarding);

        // The route is computed here on the main thread, so the task only carries a string.
        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queueing on
        // the default serial executor.
        launchTask = new LaunchTask(getLaunchScreen());
        launchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        FeatureFlags.init(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        TaskUtils.cancel(launchTask);
    }

    /**
     * Checks three sources in order and returns on the first match: an email-OTP deep link, a push
     * payload in the "content" extra, then a local notification marked by the Source and Type
     * extras. Anything else, including a null intent, gives "Default". The OTP branches also store
     * the code in VaultSettings.emailOtp as a side effect.
     */
    private String getLaunchScreen()
    {
        Intent intent =  getIntent();

        if(intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                // The deep link counts only when its host matches the EmailOtpDeeplinkHost
                // resource and a username is stored, because the digest check below needs that
                // username.
                if (getString(R.string.EmailOtpDeeplinkHost).equals(uri.getHost()) && VaultSettings.username.get() != null) {
                    String encodedHash = uri.getQueryParameter("d");
                    String digest = HashUtils.md5Hex(VaultSettings.username.get());
                    // The "d" query parameter must equal the MD5 hex digest of the stored
                    // username, so a link built for another account falls through to the
                    // notification checks. On a match, the pending push notification is cleared
                    // and the "t" parameter is saved as the email OTP.
                    if (digest.equals(encodedHash)) {
                        NotificationHelper.cancelNotification(this, PushNotificationUtils.class.getSimpleName(), PushNotificationUtils.NOTIFICATION_ID);
                        VaultSettings.emailOtp.set(uri.getQueryParameter("t"));
                        return "EmailOtp";
                    }
                }
            }

            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey("content")) {
                // the intent launched as a result of notification
                String content = extras.getString("content");

                PushPayload pushPayload = PushPayload.parse(content, null);
                // Payloads flagged by shouldIgnore and LOGIN_ALERT payloads are skipped without
                // analytics. Otherwise both a view and a click event are sent, tagged with
                // whichever of type and subtype firstNonEmpty picks.
                if (!PushNotificationUtils.shouldIgnore(pushPayload) &&
                        !"LOGIN_ALERT".equals(pushPayload.type)) {
                    String notificationType = NotificationTextUtils.firstNonEmpty(pushPayload.type, pushPayload.subtype);
                    AnalyticsEvent.NotificationView.create().withNotificationType(notificationType).dispatch();
                    AnalyticsEvent.NotificationClick.create().withNotificationType(notificationType).dispatch();
                    // For example, a payload of type ADD_PASSWORD returns "AddPassword".
                    // NONCE_TOKEN_VERIFICATION saves its token as the email OTP, like the deep
                    // link. Any other type falls through to the local-notification check.
                    if ("NONCE_TOKEN_VERIFICATION".equals(pushPayload.type)) {
                        VaultSettings.emailOtp.set(pushPayload.token);
                        return "EmailOtp";
                    } else if ("ADD_PASSWORD".equals(pushPayload.type)) {
                        return "AddPassword";
                    } else if ("PASSWORD_CHECKUP".equals(pushPayload.type)) {
                        return "PasswordCheck";
                    }
                }
            }

            // intent launched from a local notification
            String notificationType = intent.getStringExtra("com.renratro.android.password.vault.activity.extra.Type");
            // Local notifications carry Source "Notification" and a non-empty Type. Only a click
            // event is sent here, and a Type outside the three known names still ends in
            // "Default".
            if ("Notification".equals(intent.getStringExtra("com.renratro.android.password.vault.activity.extra.Source")) && !TextUtils.isEmpty(notificationType)) {
                AnalyticsEvent.NotificationClick.create().withNotificationType(notificationType).dispatch();
                if ("EmailOtpVerification".equals(notificationType)) {
                    return "EmailOtp";
                } else if ("AddPassword".equals(notificationType)) {
                    return "AddPassword";
                } else if ("PasswordCheck".equals(notificationType)) {
                    return "PasswordCheck";
                }
            }

        }
        return "Default";
    }

    /**
     * Runs on the main thread from onPostExecute, after checkIdentifyMe has run in the background.
     * If distinctId is still empty at this point, the app instance id becomes the distinct id
     * before the analytics client identifies the user.
     */
    private void initAnalytics()
    {
        if (TextUtils.isEmpty(VaultSettings.distinctId.get()))
        {
            Context context = (Context) ObjectRegistry.getInstance().get("AppContext");
            VaultSettings.distinctId.set(AnalyticsProperties.getAppInstanceId(context));
        }

        // The configured AnalyticsRestClient implementation decides which identify call runs; a
        // client of neither type gets no identify call.
        AnalyticsRestClient analyticsRestClient = (AnalyticsRestClient) ObjectFactory.getInstance().create("AnalyticsRestClient", new Class[] { Context.class }, this);
        if ((analyticsRestClient instanceof MixpanelAnalytics))
            MixpanelAnalytics.identify();
        else if ((analyticsRestClient instanceof EventForwarderRestClient))
            EventForwarderRestClient.identifyUser();

        MixpanelAPI.People mixpanelPeople = MixpanelAPI.getInstance(this, getResources().getString(R.string.MixpanelToken)).getPeople();

        // Register the splash tracking callback with Mixpanel
        mixpanelPeople.addOnMixpanelUpdatesReceivedListener(new SplashTrackingCallback(this, mixpanelPeople));

        // Checking the accessibility enabled or not
        AccessibilityController.getInstance(this)
                .checkAccessibility(null, 1);

        // A firstLaunchTime of 0 marks a first run: the time is recorded and upgradedToNewApp is
        // set to 0. On later runs a stored 2 is moved to 1, so a launch that reads 2 leaves 1 for
        // the next launch.
        if (VaultSettings.firstLaunchTime.get() == 0)
        {
            VaultSettings.firstLaunchTime.set(System.currentTimeMillis());
            VaultSettings.upgradedToNewApp.set(0);
        } else if (VaultSettings.upgradedToNewApp.get() == 2) {
            VaultSettings.upgradedToNewApp.set(1);
        }

        // AppLaunch carries firstLaunch true only once. The flag is read before the dispatch and
        // set after it, so every later launch reports false.
        boolean firstLaunchSent = VaultSettings.firstLaunchSent.get();
        AnalyticsEvent.AppLaunch.create().withFirstLaunch(!firstLaunchSent).dispatch();
        if (!firstLaunchSent)
            VaultSettings.firstLaunchSent.set(true);

        // The hardware keystore result is reported once. If the probe throws, the method returns
        // before secureHardwareSent is set, so the probe and its event run again on the next
        // launch; nothing else in this method is skipped by that return.
        if (!VaultSettings.secureHardwareSent.get())
        {
            try
            {
                if (CryptoUtil.isHardwareKeystoreSupported())
                    AnalyticsEvent.SecureHardWareOk.create().dispatch();
                else
                    AnalyticsEvent.SecureHardWareNone.create().dispatch();
            }
            catch (Exception e)
            {
                logger.error("An error occured while creating key to determine if encryption has hardware support", e);
                return;
            }

            VaultSettings.secureHardwareSent.set(true);
        }
    }


    /**
     * Background half of the launch. The constructor receives the route from getLaunchScreen,
     * doInBackground does the blocking setup, and onPostExecute routes on the main thread. The
     * email field is written by loadSsoSession on the worker thread and read only in
     * onPostExecute.
     */
    private class LaunchTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Minimum time the splash stays on screen, in milliseconds, whether setup succeeds or
         * fails.
         */
        private final long minimumDelayMillis = 2000L;
        private String email;
        private String nextScreen;


        public LaunchTask(String launchScreen)
        {
            nextScreen = launchScreen;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // The steps run in order: identity lookup; the SSO session, only with Cognito enabled
            // and no account id yet; then the subscription fetch, which reads the mdn that the SSO
            // step may have just stored; then the breach-check key refresh. A subscription
            // IOException is logged and launch continues. Any other exception skips the remaining
            // steps and returns false. Both paths wait out the minimum splash time.
            long startTime = System.currentTimeMillis();

            try
            {
                checkIdentifyMe();

                if (getResources().getBoolean(R.bool.UseCognito) && !AccountSession.getInstance().hasAccountId()) {
                    loadSsoSession();
                }
                try {
                    if(getResources().getBoolean(R.bool.isSubscriptionApiSupported) && (AccountSession.getInstance().hasAccountId() || AccessibilityUtils.hasStoredValue())){
                        SubscriptionService.getInstance().fetchMdnResponse(VaultSettings.mdn.get());
                    }
                }catch (IOException e)
                {
                    logger.error("Error in Getting Subs." + e);
                }
                BreachCheckClient.getInstance(SplashActivity.this).refreshClientKeys();
                waitForMinimumTime(startTime);
                return true;
            }
            catch(Exception exception)
            {
                logger.error("Error during launch setup", exception);
                waitForMinimumTime(startTime);
            }
            return false;
        }

        /**
         * Skipped once a distinct id is stored. A found or not-found identity sends its own event.
         * An IOException becomes a LoginResult so its status code can go out with the
         * FindDistinctIdFail event; it is not rethrown, so launch continues.
         */
        private void checkIdentifyMe()
        {
            if (!TextUtils.isEmpty(VaultSettings.distinctId.get())) {
                return;
            }

            try {
                if(IdentifyMeRestClient.getInstance().fetchIdentity().isFound()){
                    AnalyticsEvent.FindDistinctIdDone.create().withIdentifyMeProperty().dispatch();
                }else {
                    AnalyticsEvent.FindDistinctIdNotFound.create().dispatch();
                }
            }
            catch(IOException e)
            {
                LoginResult result = LoginResult.fromException(SplashActivity.this, e);
                AnalyticsEvent.dispatchFeatureFailEvent(AnalyticsEvent.FindDistinctIdFail, result.getStatusCode(), "IdentifyMe");
                logger.error("Error in IdentifyMe." + e);
            }
        }

        /**
         * mdn and mdnHash are cleared first, so a failed lookup leaves no value from an earlier
         * run. When an SSO entry with extras exists, its mdn and the SHA-1 hex of it are stored,
         * and its email is kept in the field for the SSO route in onPostExecute.
         */
        private void loadSsoSession()
        {
            VaultSettings.mdn.set(null);
            VaultSettings.mdnHash.set(null);

            SingleSignOn sso = new SsoAuthenticator().findSingleSignOn(getApplicationContext());
            if (sso != null && sso.extras != null)
            {
                String mdn = (String) sso.extras.get("mdn");
                email = (String) sso.extras.get("email");

                VaultSettings.mdn.set(mdn);
                VaultSettings.mdnHash.set(HashUtils.sha1Hex(mdn));
            }
        }

        /**
         * Sleeps until minimumDelayMillis has passed since startTime, rechecking after each sleep
         * because an interrupted sleep returns early. Example: setup took 1500 ms, so remaining is
         * 500 and the thread sleeps 500 ms; the next pass sees elapsed of 2000 or more and breaks.
         * If setup took 2500 ms, remaining is -500 and the method returns at once.
         */
        private void waitForMinimumTime(long startTime)
        {
            long remaining = 0;
            long elapsed = 0;

            do {
                elapsed = System.currentTimeMillis() - startTime;
                remaining = minimumDelayMillis - elapsed;
                if (remaining <= 0) {
                    break;
                }

                try {
                    Thread.sleep(remaining);
                } catch (InterruptedException e) {
                    logger.error("Error in Thread. " + e);
                }
            } while (elapsed < minimumDelayMillis);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // Analytics setup runs on the main thread before every routing decision, whether or
            // not doInBackground succeeded.
            initAnalytics();
            Intent intent;
            boolean skipTransition = true;  // Cleared for screens that keep the default transition animation.

            // The checks run in priority order and the first match wins. A rooted device always
            // goes to DeviceRootedActivity, even with a stored vault or a pending OTP route.
            if (RootDetectionCache.isRooted())
            {
                intent = new Intent(SplashActivity.this, DeviceRootedActivity.class);
                skipTransition = false;
            }
            else if (AccessibilityUtils.hasStoredValue())
            {
                // With a stored value, saved onboarding steps 32 to 35 resume in
                // SetupAccountActivity and ignore the route. Otherwise MainActivity gets the
                // launch intent's extras plus the routed screen as the NextActivity extra.
                int lastOnboardingScreen = VaultSettings.lastOnboardingScreen.get();
                if (lastOnboardingScreen == 32 || lastOnboardingScreen == 33 || lastOnboardingScreen == 34 || lastOnboardingScreen == 35)
                {
                    intent = new Intent(SplashActivity.this, SetupAccountActivity.class);
                    intent.putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", lastOnboardingScreen);
                } else {
                    intent = new Intent(SplashActivity.this, MainActivity.class);
                    intent.putExtras(getIntent());
                    // The EmailOtp route replaces the MainActivity intent entirely, dropping the
                    // copied extras, and opens SetupAccountActivity at fragment 14 with CLEAR_TOP.
                    // By contrast, a route of "AddPassword" keeps MainActivity, with NextActivity
                    // holding an AddNewLoginAccountActivity intent.
                    if("EmailOtp".equals(nextScreen)) {
                        intent = new Intent(SplashActivity.this, SetupAccountActivity.class);
                        intent.putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 14);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        intent.putExtra("NextActivity", createScreenIntent(nextScreen));
                    }
                }
                skipTransition = false;
            }
            else if (AccountSession.getInstance().hasAccountId())
            {
                // With an account id but no stored value, SetupKeyPhraseRequired chooses between
                // MainActivity with the routed screen and SetupAccountActivity at fragment 4.
                // EmailOtp gets no special handling here, so createScreenIntent returns null for
                // it.
                if(!getResources().getBoolean(R.bool.SetupKeyPhraseRequired)){
                    intent = new Intent(SplashActivity.this, MainActivity.class);
                    intent.putExtras(getIntent());
                    intent.putExtra("NextActivity", createScreenIntent(nextScreen));
                }
                else{
                    intent = new Intent(SplashActivity.this, SetupAccountActivity.class);
                    intent.putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 4);
                }
                skipTransition = false;
            }
            else if ("EmailOtp".equals(nextScreen)) {
                intent = new Intent(SplashActivity.this, SetupAccountActivity.class);
                intent.putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 14);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                skipTransition = false;
            }
            else if (getResources().getBoolean(R.bool.isSsoSupported) && !TextUtils.isEmpty(email))
            {
                intent = new Intent(SplashActivity.this, SsoActivity.class);
                intent.putExtra("com.renratro.android.password.vault.activity.extra.Email", email);
                skipTransition = false;
            }
            else if(VaultSettings.lastOnboardingScreen.get() <= 0){
                intent = createOnboardingIntent();
            } else {
                // Each known saved step resumes its activity with the step as FragmentKey. Steps
                // 12 and 4 both go to SetupAccountActivity, but with different SetupAccountSource
                // values.
                int lastOnboardingScreen = VaultSettings.lastOnboardingScreen.get();
                if (lastOnboardingScreen == 30 || lastOnboardingScreen == 31)
                {
                    intent = new Intent(SplashActivity.this, OnboardingEmailCheckActivity.class);
                    intent.putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", lastOnboardingScreen);
                    skipTransition = false;
                }
                else if (lastOnboardingScreen == 22 || lastOnboardingScreen == 24 ||
                        lastOnboardingScreen == 25 || lastOnboardingScreen == 23)
                {
                    intent = new Intent(SplashActivity.this, MdnActivity.class);
                    intent.putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", lastOnboardingScreen);
                    skipTransition = false;
                }
                else if (lastOnboardingScreen == 12)
                {
                    intent = new Intent(SplashActivity.this, SetupAccountActivity.class);
                    intent.putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", lastOnboardingScreen);
                    intent.putExtra("com.renratro.android.password.vault.activity.extra.SetupAccountSource", "MdnSetup");
                    skipTransition = false;
                }
                else if (lastOnboardingScreen == 4)
                {
                    intent = new Intent(SplashActivity.this, SetupAccountActivity.class);
                    intent.putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", lastOnboardingScreen);
                    intent.putExtra("com.renratro.android.password.vault.activity.extra.SetupAccountSource", "OnBoarding");
                    skipTransition = false;
                }
                else
                {
                    // An unrecognised step, such as 7, is reset to 0 so the next launch takes the
                    // fresh-onboarding branch directly.
                    VaultSettings.lastOnboardingScreen.set(0);
                    intent = createOnboardingIntent();
                }
            }

            startActivity(intent);
            // Only the two onboarding branches leave skipTransition true. For them the window
            // animation is replaced with none, matching the FLAG_ACTIVITY_NO_ANIMATION set on
            // their intent.
            if (skipTransition) {
                overridePendingTransition(0, 0);
            }
            // The splash finishes so that back navigation from the next screen doesn't return to
            // it.
            finish();
        }

        private Intent createOnboardingIntent() {
            Intent intent = new Intent(SplashActivity.this, OnBoardingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("com.renratro.android.password.vault.activity.extra.AnimateOnboardingScreen", true);
            return intent;
        }

        /**
         * Maps a route name to the intent stored as NextActivity. "ChangePassword" passes the
         * stored username as Email. Any other name, including "Default" and "EmailOtp", gives
         * null.
         */
        private Intent createScreenIntent(String screen) {
            Intent screenIntent = null;
            if("ChangePassword".equals(screen)) {
                screenIntent = new Intent(SplashActivity.this, ChangePasswordActivity.class);
                screenIntent.putExtra("com.renratro.android.password.vault.activity.extra.Email", VaultSettings.username.get());
            } else if("AddPassword".equals(screen)) {
                screenIntent = new Intent(SplashActivity.this, AddNewLoginAccountActivity.class);
                screenIntent.putExtra("com.renratro.android.password.vault.activity.extra.AddMethod", "manual");
            } else if("PasswordCheck".equals(screen)) {
                screenIntent = new Intent(SplashActivity.this, CSIDCredentialCheckActivity.class);
                screenIntent.putExtra("com.renratro.android.password.vault.activity.action.Csid_Mode",true);
            }
            return screenIntent;
        }
    }
}
