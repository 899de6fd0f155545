/*
 * Tests importing accounts found in a mailbox. setUp fills the mailbox that ServicesEndpoints
 * serves and gives the device Play services, the GET_ACCOUNTS permission and a Google account
 * holding a read-only mail token. connectAndScan drives ImportAccountsActivity through the account
 * picker to EmailScanActivity and waits for the scan to finish. The tests then choose a result,
 * choose none, or set AppConfiguration2 flags that stop the screen early. They check the logins
 * stored under the test's session key.
 */
package com.renratro.passwordvault.emailscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.renratro.android.lib.common.configuration.AppConfiguration2;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginInfoStore;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.util.SessionManager;
import com.renratro.pwm.android.sprint.R;
import com.renratro.stub.backend.ServicesEndpoints;
import com.renratro.stub.backend.StubBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImportAccountsActivityTest
{
    /**
     * Used both as the device account's mail token and as the mailbox key, which ties the two
     * together.
     */
    private static final String TOKEN = "inbox-token";
    private static final String EMAIL = "ann@example.com";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One key both opens the session and reads the stored logins, so reads see what the import
     * saved.
     */
    private final byte[] sessionKey = new byte[32];

    @Before
    public void setUp()
    {
        StubBackend.start();
        // Clears mailboxes and mail left by earlier tests before this one is added.
        ServicesEndpoints.reset();
        ServicesEndpoints.addMailbox(TOKEN, EMAIL);
        // Shop Team's mail is added first, and the first result asserted is Shop Team.
        ServicesEndpoints.addMail(TOKEN, "Shop Team <hello@shop.example>", EMAIL, "Welcome to Shop", "<https://shop.example/unsubscribe>");
        ServicesEndpoints.addMail(TOKEN, "Cloud Notes <no-reply@notes.example>", EMAIL, "Verify your email", null);
        ServicesEndpoints.addMail(TOKEN, "Bob <bob@friends.example>", EMAIL, "Lunch tomorrow?", null);
        // The same account again, and a mail to several people: neither adds a result.
        ServicesEndpoints.addMail(TOKEN, "Shop Team <news@shop.example>", EMAIL, "Your account this week", null);
        ServicesEndpoints.addMail(TOKEN, "Promo <deals@promo.example>", EMAIL + ", joe@example.com", "Confirm your prize", null);

        // The device: Play services installed, and the inbox's account with its mail token.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        Account account = new Account(EMAIL, "com.google");
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAccount(account);
        // Cached for the read-only mail scope on the account added above.
        accounts.setAuthToken(account, "oauth2: https://www.googleapis.com/auth/gmail.readonly", TOKEN);

        // An open vault, without the logins an earlier test imported under the same key.
        VaultSettings.appVersion.set("1");
        SessionManager.updateSession(sessionKey);
        new LoginStore().deleteAllLogins();
    }

    @After
    public void tearDown()
    {
        // Ends the session so the next test opens its own.
        SessionManager.endSession();
    }

    /** Runs the main looper until the activity has started another one, or the wait is over. */
    private static ShadowActivity.IntentForResult awaitStarted(Activity activity) throws InterruptedException
    {
        // Up to 200 rounds of idling the main looper and sleeping 50 ms, about 10 s; returns null
        // on timeout, and the caller then fails on that null.
        for (int i = 0; i < 200; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null)
            {
                return started;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void awaitResults(EmailScanActivity activity) throws InterruptedException
    {
        // Waits while the progress view is visible, for up to about 10 s; there is no assertion
        // here, so a scan that never ends is caught by the test's own checks.
        for (int i = 0; i < 200 && activity.findViewById(R.id.scan_progress).getVisibility() == View.VISIBLE; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle delivers UI work posted as the progress view was hidden.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EmailScanActivity connectAndScan() throws InterruptedException
    {
        ImportAccountsActivity importScreen = Robolectric.buildActivity(ImportAccountsActivity.class).setup().get();
        // The connect button opens the account picker for a result.
        importScreen.findViewById(R.id.button_connect_inbox).performClick();

        ShadowActivity.IntentForResult picker = awaitStarted(importScreen);
        // The screen starts the picker with request code 1000.
        assertEquals(1000, picker.requestCode);
        // Answers the picker with the test's account name, as if the user had chosen it.
        shadowOf(importScreen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, EMAIL));

        // The chosen account leads to the scan screen, with the address passed as an extra.
        Intent scan = awaitStarted(importScreen).intent;
        assertEquals(EmailScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(EMAIL, scan.getStringExtra("com.renratro.android.password.vault.activity.extra.Email"));

        // Builds the scan screen from the started intent, since Robolectric only records the start
        // and launches nothing.
        EmailScanActivity scanScreen = Robolectric.buildActivity(EmailScanActivity.class, scan).setup().get();
        awaitResults(scanScreen);
        return scanScreen;
    }

    private List<LoginInfo> storedLogins()
    {
        // All logins stored under the session key, with a null filter.
        return new LoginInfoStore().getFilteredLogins(sessionKey, null);
    }

    @Test
    public void accountsFoundInTheInboxAreAddedAsChosen() throws Exception
    {
        EmailScanActivity scanScreen = connectAndScan();

        // Five mails give two results, and the first is the shop's.
        assertEquals(2, scanScreen.resultsAdapter.getItemCount());
        EmailScanResult shop = scanScreen.resultsAdapter.getItem(0);
        assertEquals("Shop Team", shop.appName);
        assertEquals(EMAIL, shop.username);

        ((android.view.ViewGroup) scanScreen.findViewById(R.id.scan_results)).getChildAt(0).performClick();
        // Tapping the first row above opened action mode, which holds the selection.
        assertNotNull(scanScreen.actionMode);
        // The callback's action for item id 0 imports the selected result and closes the screen.
        new EmailScanActionModeCallback(scanScreen).onActionItemClicked(scanScreen.actionMode, new RoboMenuItem(0));

        List<LoginInfo> logins = storedLogins();
        assertEquals(1, logins.size());
        assertEquals("Shop Team", logins.get(0).appName);
        assertEquals(EMAIL, logins.get(0).username);
        // The import saves the login as a partial record.
        assertEquals(LoginInfo.TYPE_PARTIAL, logins.get(0).recordType);
        assertTrue(scanScreen.isFinishing());
    }

    @Test
    public void nothingIsImportedWithoutAChoice() throws Exception
    {
        EmailScanActivity scanScreen = connectAndScan();
        // Finishing without any selection must store nothing.
        scanScreen.finish();

        assertTrue(storedLogins().isEmpty());
    }

    @Test
    public void nothingIsImportedWithTheFeatureOff()
    {
        // With the feature off, the screen builds without its connect button.
        AppConfiguration2.getInstance().put("Feature.EmailScan", "false");
        try
        {
            // Only create runs, which is enough for the layout and the saved state.
            ActivityController<ImportAccountsActivity> importScreen = Robolectric.buildActivity(ImportAccountsActivity.class).create();
            assertEquals(null, importScreen.get().findViewById(R.id.button_connect_inbox));
            // sent to the background, the screen saves its state
            Bundle state = new Bundle();
            importScreen.saveInstanceState(state);
            // The saved grantContactScreen flag is false.
            assertFalse(state.getBoolean("grantContactScreen"));
        }
        finally
        {
            // Restored even when an assertion fails, because AppConfiguration2 is shared with
            // later tests.
            AppConfiguration2.getInstance().put("Feature.EmailScan", "true");
        }
    }

    @Test
    public void aScreenRedirectedAtItsStartClosesWithoutASource()
    {
        // With this flag set, the screen finishes during create.
        AppConfiguration2.getInstance().put("Feature.UpgradeRequired", "true");
        try
        {
            ActivityController<ImportAccountsActivity> importScreen = Robolectric.buildActivity(ImportAccountsActivity.class).create();
            assertTrue(importScreen.get().isFinishing());
            // Destroying the screen right after create is part of the check: the test fails if it
            // throws.
            importScreen.destroy();
        }
        finally
        {
            AppConfiguration2.getInstance().put("Feature.UpgradeRequired", "false");
        }
    }
}
