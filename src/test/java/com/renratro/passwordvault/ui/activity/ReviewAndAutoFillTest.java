/*
 * Robolectric tests of the incomplete-record review screen and the autofill picker, run against a
 * vault opened before each test. The review test expands the incomplete row, opens the editor from
 * it, saves a password and hands the editor's result back to the review screen. The autofill tests
 * lay out the picker's list at a fixed size so that its rows exist, then click the first row or
 * that row's add button.
 */
package com.renratro.passwordvault.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginInfoStore;
import com.renratro.passwordvault.util.SessionManager;
import com.renratro.pwm.android.sprint.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReviewAndAutoFillTest {

    private static final String EXTRA = "com.renratro.android.password.vault.activity.extra.";

    @Before
    public void vault() throws Exception {
        VaultScreens.openVault();
    }

    @Test
    public void anIncompleteRecordIsReviewedAndCompleted() {
        // A login saved without a password is what the review screen lists. After completion, no
        // login of type TYPE_PARTIAL may remain.
        VaultScreens.addLogin("Bank", "me", null, null, null);
        IncompleteRecordActivity review = Robolectric.buildActivity(IncompleteRecordActivity.class).setup().get();
        RecyclerView list = review.findViewById(R.id.rv_list);
        // MainActivityTest.row lays out the list on each call, so it also finds rows in this
        // screen's RecyclerView.
        VaultScreens.waitFor(() -> MainActivityTest.row(list, "Bank") != null);

        MainActivityTest.row(list, "Bank").findViewById(R.id.view_login_info_item).performClick();
        VaultScreens.waitFor(() -> MainActivityTest.row(list, "Bank").findViewById(R.id.view_login_info_item_details).getVisibility() == View.VISIBLE);
        MainActivityTest.row(list, "Bank").findViewById(R.id.button_edit_record).performClick();
        Intent edit = shadowOf(review).getNextStartedActivity();
        assertEquals(EditLoginAccountActivity.class.getName(), edit.getComponent().getClassName());

        EditLoginAccountActivity editor = Robolectric.buildActivity(EditLoginAccountActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.view_login_account_password)).setText("pw-2");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        // Robolectric does not carry an activity's result back by itself, so the editor's result
        // intent is delivered to the review screen here with RESULT_OK. The review screen is then
        // expected to finish.
        shadowOf(review).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        assertTrue(new LoginInfoStore().getLoginsByType(SessionManager.getSessionKey(), LoginInfo.TYPE_PARTIAL).isEmpty());
        assertTrue(review.isFinishing());
    }

    private static ActivityController<AutoFillActivity> openPicker() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AutoFillActivity.class)
                .putExtra(EXTRA + "PackageName", "com.example.shop");
        return Robolectric.buildActivity(AutoFillActivity.class, intent).setup();
    }

    @Test
    public void autoFillListsTheAppsLoginsAndFillsTheChosenOne() {
        VaultScreens.installApp("com.example.shop", "Shop");
        VaultScreens.addLogin("Shop", "buyer", "pw-1", null, null);
        VaultScreens.addLogin("Shop", "seller", "pw-2", null, null);
        VaultScreens.addLogin("Mail", "me", "pw-3", null, null);
        AutoFillActivity picker = openPicker().get();
        // The picker must hold three items before its list is used. At this point none of the
        // logins has a package name.
        VaultScreens.waitFor(() -> picker.adapter.getItemCount() == 3);
        assertEquals("Choose a login, or add a new one", ((TextView) picker.findViewById(R.id.activity_header)).getText().toString());
        RecyclerView list = picker.findViewById(R.id.activity_main_list);
        // Measure and layout are needed so that the RecyclerView creates its child rows, the same
        // reason as in MainActivityTest.layOut.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);

        // The first row is clicked, and afterwards the adapter's item at position 0 is read as the
        // chosen login.
        list.getChildAt(0).performClick();

        // One fill is counted and the picker closes.
        assertEquals(1, VaultSettings.autoFillCount.getValue());
        assertTrue(picker.isFinishing());
        LoginInfo chosen = picker.adapter.getItem(0);
        for (LoginInfo login : new LoginInfoStore().getLoginsByType(SessionManager.getSessionKey(), LoginInfo.TYPE_COMPLETE)) {
            // Only the chosen login gains the package com.example.shop, and every other complete
            // login keeps no package. A null package is compared as "". For example, if "buyer" is
            // chosen, "seller" and "me" must still compare equal to "".
            assertEquals(login.id.equals(chosen.id) ? "com.example.shop" : "", String.valueOf(login.packageName == null ? "" : login.packageName));
        }
    }

    @Test
    public void autoFillOffersToAddANewLogin() {
        VaultScreens.installApp("com.example.shop", "Shop");
        AutoFillActivity picker = openPicker().get();
        // With no logins saved, the picker holds a single item, and that row's add-account button
        // is clicked below.
        VaultScreens.waitFor(() -> picker.adapter.getItemCount() == 1);
        RecyclerView list = picker.findViewById(R.id.activity_main_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);

        list.getChildAt(0).findViewById(R.id.button_add_account).performClick();

        Intent add = shadowOf(picker).getNextStartedActivity();
        assertEquals(AddNewLoginAccountActivity.class.getName(), add.getComponent().getClassName());
        // The picker forwards its package name to the add-login form.
        assertEquals("com.example.shop", add.getStringExtra(EXTRA + "PackageName"));
    }
}
