/*
 * Robolectric tests of the vault's home screen: its login list, the copy and open actions on each
 * row, the to-do cards of a signed-in account, the header link to incomplete logins, and closing
 * on the exit broadcast. The static helpers lay the RecyclerView out at a fixed size so that rows
 * exist as child views, then search those rows by their label; ReviewAndAutoFillTest reuses row.
 * The card tests start a stub backend and create an account before opening the vault, then poll
 * until a card button appears.
 */
package com.renratro.passwordvault.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.passwordvault.HomeStackExit;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.accessibility.VaultAccessibilityService;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.emailscanner.ImportAccountsActivity;
import com.renratro.passwordvault.ui.adapter.models.IntegerListItem;
import com.renratro.pwm.android.sprint.R;
import com.renratro.stub.backend.Accounts;
import com.renratro.stub.backend.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Lays the list out at a phone's size, so its rows (and the card pager's pages) exist as views. */
    static void layOut(RecyclerView list) {
        // A RecyclerView creates child views only after measure and layout, and these tests attach
        // no window that would run them. Without this call getChildCount stays 0 and row returns
        // null. The 4000-pixel height leaves room for many rows at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /**
     * Returns the row whose name label matches exactly, or null when no laid-out row has that
     * label, for example before the data has loaded. Callers poll it inside waitFor. The list is
     * laid out again on every call, so rows bound since the previous call are found.
     */
    static View row(RecyclerView list, String name) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView label = child.findViewById(R.id.login_info_item_name);
            // Children without a name label, such as headers or cards, are skipped by the null
            // check. contentEquals compares against the label's CharSequence without converting it
            // to a String first.
            if (label != null && name.contentEquals(label.getText())) {
                return child;
            }
        }
        return null;
    }

    static View cardButton(RecyclerView list) {
        layOut(list);
        // findViewById searches the whole laid-out list, so this returns the first activate button
        // in any card, or null while no card is shown.
        return list.findViewById(R.id.button_activate);
    }

    /** The home screen of a signed-in account, once its to-do cards are shown. */
    private static ActivityController<MainActivity> signedInHomeWithCards(String email) throws Exception {
        // Order matters: the backend runs and the account exists before its email is saved as the
        // username and the vault is opened, so the home screen built next belongs to a signed-in
        // user.
        StubBackend.start();
        Accounts.create(email, "Correct-Horse-42", null);
        VaultSettings.username.set(email);
        VaultScreens.openVault();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = home.get().findViewById(R.id.activity_main_list);
        // Cards arrive asynchronously, so the method waits until an activate button is laid out.
        // The controller is returned so that callers can pause and resume the activity.
        VaultScreens.waitFor(() -> cardButton(list) != null);
        return home;
    }

    /**
     * Finds the section header whose text begins with "My logins". Unlike row, it does not lay the
     * list out itself, so it relies on an earlier layout.
     */
    static TextView reviewHeader(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView header = list.getChildAt(i).findViewById(R.id.text_header);
            if (header != null && header.getText().toString().startsWith("My logins")) {
                return header;
            }
        }
        return null;
    }

    @Test
    public void homeListsTheLoginsAndARowCopiesAndOpensItsSite() throws Exception {
        VaultScreens.openVault();
        VaultScreens.addLogin("Mail", "me@example.com", "s3cret", "https://mail.example.com", null);
        VaultScreens.addLogin("Bank", "me", null, null, null);
        Context app = RuntimeEnvironment.getApplication();
        // Registers the app's own accessibility service as enabled and turns off the take-me-there
        // note. Under these conditions the test expects take-me-there to start a view intent at
        // once.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + VaultAccessibilityService.class.getName());
        VaultSettings.takeMeThereNoteShow.set(false);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_main_list);
        // Each later step calls row again instead of keeping a View, because the list may rebind
        // its views between steps.
        VaultScreens.waitFor(() -> row(list, "Mail") != null && row(list, "Bank") != null);

        row(list, "Mail").findViewById(R.id.view_login_info_item).performClick();
        // Tapping the row expands it. The copy buttons are pressed only once the details panel is
        // visible.
        VaultScreens.waitFor(() -> row(list, "Mail").findViewById(R.id.view_login_info_item_details).getVisibility() == View.VISIBLE);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        row(list, "Mail").findViewById(R.id.button_copy_username).performClick();
        // Each copy replaces the primary clip, so the second check sees the password rather than
        // the username.
        assertEquals("me@example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        row(list, "Mail").findViewById(R.id.button_copy_password).performClick();
        assertEquals("s3cret", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(list, "Mail").findViewById(R.id.button_take_me_there).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The login's stored URL becomes the data of the started view intent.
        assertEquals("https://mail.example.com", opened.getDataString());
    }

    @Test
    public void homeStackExitClosesTheOpenScreens() throws Exception {
        VaultScreens.openVault();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The exit broadcast is delivered on the main looper, so the looper must be idled before
        // the activity reports finishing.
        HomeStackExit.sendExitBroadcast(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void signedInHomeShowsTheEmailScanCardWhichOpensTheImport() throws Exception {
        MainActivity activity = signedInHomeWithCards("cards.user@example.com").get();
        RecyclerView list = activity.findViewById(R.id.activity_main_list);

        // In this test the first activate button belongs to the email-scan card, and it starts
        // ImportAccountsActivity.
        cardButton(list).performClick();

        assertEquals(ImportAccountsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmailVerifiedPushKeepsOneRowOfCardsUnderItsHeader() throws Exception {
        MainActivity activity = signedInHomeWithCards("push.user@example.com").get();

        // The verification event is passed straight into the activity. Idling the looper runs the
        // list rebuild that follows from it.
        activity.onPushEvent("EMAIL_VERIFICATION");
        shadowOf(Looper.getMainLooper()).idle();

        int cardRows = 0;
        // Counts the adapter items that are IntegerListItem, which this test treats as card rows.
        // Exactly one must remain after the push, and position 0 must keep view type 304.
        for (int i = 0; i < activity.adapter.getItemCount(); i++) {
            cardRows += activity.adapter.getItem(i) instanceof IntegerListItem ? 1 : 0;
        }
        assertEquals(1, cardRows);
        assertEquals(304, activity.adapter.getItemViewType(0));
    }

    @Test
    public void cardsStayAfterTheAppListReportsNoAppsLeft() throws Exception {
        ActivityController<MainActivity> home = signedInHomeWithCards("apps.user@example.com");
        RecyclerView list = home.get().findViewById(R.id.activity_main_list);

        // Opens the recommended-apps screen from home and builds it from the very intent home
        // started. Finishing it fixes its result code and result intent.
        home.get().openRecommendedApps();
        Intent sent = shadowOf(home.get()).getNextStartedActivity();
        RecommendedAppActivity apps = Robolectric.buildActivity(RecommendedAppActivity.class, sent).setup().get();
        apps.finish();
        // The current first item is kept so that the wait below can detect when the adapter has
        // rebuilt its list after the result.
        Object first = home.get().adapter.getItem(0);
        // Home is paused before the result is delivered and resumed after it, the same order
        // Android uses when returning a result to an activity.
        home.pause();
        shadowOf(home.get()).receiveResult(sent, shadowOf(apps).getResultCode(), shadowOf(apps).getResultIntent());
        home.resume();
        VaultScreens.waitFor(() -> home.get().adapter.getItem(0) != first);

        // The cards must still be present after the rebuild.
        assertNotNull(cardButton(list));
    }

    @Test
    public void theHeaderLinksTheIncompleteLoginsToTheirReview() throws Exception {
        VaultScreens.openVault();
        VaultScreens.addLogin("Mail", "me@example.com", "s3cret", null, null);
        LoginInfo bank = VaultScreens.addLogin("Bank", "me", null, null, null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_main_list);
        VaultScreens.waitFor(() -> row(list, "Bank") != null);

        TextView header = reviewHeader(list);
        // Of the two logins only "Bank" lacks a password, hence "1 of 2". Characters 11 to 12
        // cover the "1" right after "My logins (", because "My logins (" is 11 characters long,
        // and the clickable span found there is clicked directly.
        assertEquals("My logins (1 of 2 incomplete: review)", header.getText().toString());
        ((Spanned) header.getText()).getSpans(11, 12, ClickableSpan.class)[0].onClick(header);

        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(IncompleteRecordActivity.class.getName(), review.getComponent().getClassName());
        // The review intent carries the incomplete logins as a parcelable list, and its first
        // entry must be Bank.
        ArrayList<LoginInfo> logins = review.getParcelableArrayListExtra("com.renratro.android.password.vault.activity.extra.LoginInfos");
        assertEquals(bank.id, logins.get(0).id);
    }
}
