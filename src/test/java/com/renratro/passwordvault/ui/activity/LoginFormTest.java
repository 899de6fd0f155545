/*
 * Robolectric tests of the add and edit login forms, against a vault that is unlocked before each
 * test. Each test fills the form's fields and fires the save or delete menu item through the
 * shadow activity. It then reads back what LoginInfoStore holds under the current session key and
 * checks the stored fields, the result code or the error shown.
 */
package com.renratro.passwordvault.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {

    /**
     * Prefix shared by every intent extra key these screens read, for example EXTRA + "AddMethod".
     */
    private static final String EXTRA = "com.renratro.android.password.vault.activity.extra.";

    @Before
    public void vault() throws Exception {
        // Every test needs an open session, because stored() reads the logins with the session
        // key.
        VaultScreens.openVault();
    }

    private static List<LoginInfo> stored() {
        // The tests expect this to return every saved login, so a fresh vault yields an empty
        // list.
        return new LoginInfoStore().getFilteredLogins(SessionManager.getSessionKey(), null);
    }

    /**
     * Sets the text directly, with no key events, so only the final contents of the field reach
     * the form.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static AddNewLoginAccountActivity openAdd(Intent intent) {
        return Robolectric.buildActivity(AddNewLoginAccountActivity.class, intent).setup().get();
    }

    @Test
    public void addsALoginTypedByHand() {
        AddNewLoginAccountActivity activity = openAdd(new Intent(RuntimeEnvironment.getApplication(), AddNewLoginAccountActivity.class)
                .putExtra(EXTRA + "AddMethod", "manual"));
        type(activity, R.id.view_login_account_name, "Shop");
        type(activity, R.id.view_login_account_username, "buyer");
        type(activity, R.id.view_login_account_password, "pw-1");

        // Fires the options menu's save item, which validates the fields and stores the login.
        shadowOf(activity).clickMenuItem(R.id.menu_save);

        List<LoginInfo> logins = stored();
        assertEquals(1, logins.size());
        assertEquals("Shop", logins.get(0).displayName);
        assertEquals("buyer", logins.get(0).username);
        // The stored password is read from the fuzzwrd field.
        assertEquals("pw-1", logins.get(0).fuzzwrd);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void addsALoginForAnInstalledApp() {
        VaultScreens.installApp("com.example.shop", "Shop App");
        AddNewLoginAccountActivity activity = openAdd(new Intent(RuntimeEnvironment.getApplication(), AddNewLoginAccountActivity.class)
                .putExtra(EXTRA + "AddMethod", "app").putExtra(EXTRA + "PackageName", "com.example.shop"));
        // In "app" mode with a package name, the form fills in that package's registered label
        // ("Shop App") as the account name, so only the username and password are typed.
        assertEquals("Shop App", ((EditText) activity.findViewById(R.id.view_login_account_name)).getText().toString());
        type(activity, R.id.view_login_account_username, "buyer");
        type(activity, R.id.view_login_account_password, "pw-1");

        shadowOf(activity).clickMenuItem(R.id.menu_save);

        // The package name taken from the intent extra is saved with the login.
        assertEquals("com.example.shop", stored().get(0).packageName);
    }

    @Test
    public void aLoginWithoutANameIsRefused() {
        // No AddMethod extra is given, and the name is left empty, so saving must fail validation.
        AddNewLoginAccountActivity activity = openAdd(new Intent(RuntimeEnvironment.getApplication(), AddNewLoginAccountActivity.class));
        type(activity, R.id.view_login_account_username, "buyer");
        type(activity, R.id.view_login_account_password, "pw-1");

        shadowOf(activity).clickMenuItem(R.id.menu_save);

        assertTrue(stored().isEmpty());
        TextInputLayout name = activity.findViewById(R.id.view_parent_login_account_name);
        // Nothing is stored, and the error on the name's TextInputLayout matches the app's
        // invalid-name string.
        assertEquals(activity.getString(R.string.error_account_name_invalid), String.valueOf(name.getError()));
    }

    private static EditLoginAccountActivity openEdit(LoginInfo login) {
        // The editor receives the login it changes through the LoginInfo extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditLoginAccountActivity.class).putExtra(EXTRA + "LoginInfo", login);
        return Robolectric.buildActivity(EditLoginAccountActivity.class, intent).setup().get();
    }

    @Test
    public void editsAndDeletesALogin() {
        LoginInfo login = VaultScreens.addLogin("Shop", "buyer", "pw-1", null, null);
        EditLoginAccountActivity editor = openEdit(login);
        type(editor, R.id.view_login_account_username, "buyer2");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        assertEquals("buyer2", stored().get(0).username);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // The deleter is opened with the record just read back from the store, so it carries the
        // edited username.
        EditLoginAccountActivity deleter = openEdit(stored().get(0));
        // Delete asks for confirmation in an AlertDialog. The test clicks the positive button and
        // idles the main looper, so the queued deletion and finish run before the assertions.
        shadowOf(deleter).clickMenuItem(R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(stored().isEmpty());
        // isFinishing shows that the editor closed itself after deleting.
        assertTrue(deleter.isFinishing());
    }
}
