/*
 * Lets the user edit a stored login record passed in the launching intent. setupContent reads the
 * record, and populateFields copies it into the edit fields. saveLogin then writes the edited
 * values back, reclassifies the record as complete or partial, adjusts the stored counters and
 * persists it with a sync request. When the username or password changed and isBreachCheckNeeded
 * agrees, a breach-check dialog takes over with an EditLoginCallback; otherwise finishWithResult
 * returns the record to the caller. The delete menu item opens a confirmation dialog.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.applogin.LoginFilter;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginInfoStore;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.notification.PostLaunchNotifications;
import com.renratro.passwordvault.sync.SyncManager;
import com.renratro.passwordvault.util.AppUtils;
import com.renratro.passwordvault.util.ColorUtil;
import com.renratro.passwordvault.util.KeyboardUtils;
import com.renratro.passwordvault.util.SessionManager;
import com.renratro.pwm.android.sprint.R;

import java.util.List;

public class EditLoginAccountActivity extends BaseLoginAccountActivity {
    /**
     * The record under edit, set from the intent in setupContent and changed in place by
     * saveLogin; finishWithResult returns this same object in the result intent.
     */
    LoginInfo loginInfo;
    /**
     * When true, finishWithResult dispatches the EditStolenPasswordDone analytics event.
     */
    boolean isStolenPassword;
    /**
     * Copied from the intent's Csid_Breached_Screen boolean extra, false when the extra is absent.
     */
    boolean breachedScreen;
    /**
     * Set to true by populateFields when the stored password is null or empty; TextUtils.isEmpty
     * treats both alike.
     */
    private boolean passwordEmpty;

    /**
     * Asks the store, with the current session key, for records of TYPE_PARTIAL, and reports true
     * only for a non-null, non-empty result. saveLogin uses it to decide whether the
     * incomplete-records notification can be cancelled.
     */
    static boolean hasIncompleteRecords() {
        List<LoginInfo> loginInfos = new LoginInfoStore().getFilteredLogins(SessionManager.getSessionKey(), new LoginFilter.Builder()
                .withRecordType(LoginInfo.TYPE_PARTIAL));
        return loginInfos != null && !loginInfos.isEmpty();
    }

    private void showDeleteConfirmation() {
        KeyboardUtils.hideKeyboard(this);
        // One DeleteLoginListener serves both buttons, so it receives the button index to tell
        // Cancel from Delete; setCancelable(false) leaves those buttons as the only way to close
        // the dialog.
        DeleteLoginListener listener = new DeleteLoginListener(this);
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.prompt_confirm_delete))
                .setNegativeButton(R.string.cancel, listener)
                .setPositiveButton(R.string.delete, listener)
                .setCancelable(false)
                .show();
    }

    /**
     * Writes the record through LoginStore and then asks SyncManager for a sync; both saveLogin
     * and finishWithResult call it.
     */
    private void persistLogin() {
        LoginStore store = new LoginStore();
        store.updateLogin(loginInfo);
        SyncManager.getInstance().requestSync();
    }

    private void populateFields() {
        // Records without a package name get an icon colour derived from their display name.
        if (loginInfo.packageName == null)
            ColorUtil.applyColorFromName(accountIcon, loginInfo.displayName);
        if (TextUtils.isEmpty(loginInfo.fuzzwrd))
            passwordEmpty = true;
        urlEditText.setText(loginInfo.url);
        nameEditText.setText(loginInfo.displayName);
        usernameEditText.setText(loginInfo.username);
        passwordEditText.setText(loginInfo.fuzzwrd);
        // Puts the cursor after the last character of the name.
        nameEditText.setSelection(nameEditText.length());
        // The caller supplies this list; IncompleteRecordActivity passes its adapter's item ids
        // under this key.
        setSuggestions(getIntent().getStringArrayListExtra("com.renratro.android.password.vault.activity.extra.LoginInfos"), true);

        if (loginInfo.isBreached)
            setCsidWarningVisible(true);
        setAppIconBackground();
    }

    final void showPasswordUpdatedDialog() {
        new AlertDialog.Builder(this, R.style.Dialog_Info)
                .setTitle(R.string.csid_password_updated)
                .setMessage(R.string.csid_password_updated_visit_website)
                .setPositiveButton(R.string.okay, new DismissDialogListener(this))
                .show();
    }

    @Override
    protected void setupContent() {
        // The record must arrive as a parcelable extra; without it the activity fails at once
        // instead of editing nothing. url and packageName are copied for the base class.
        loginInfo = getIntent().getParcelableExtra("com.renratro.android.password.vault.activity.extra.LoginInfo");
        if (loginInfo == null)
            throw new IllegalArgumentException("LoginInfo instance is null");

        url = loginInfo.url;
        packageName = loginInfo.packageName;
        breachedScreen = getIntent().getBooleanExtra("com.renratro.android.password.vault.activity.action.Csid_Breached_Screen", false);
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.app_bar_edit_login_title);
    }

    @Override
    protected void saveLogin() {
        // Nothing is changed when validation fails.
        if (!allFieldsValid())
            return;

        KeyboardUtils.hideKeyboard(this);

        // Both change flags compare the stored values with the typed text before the fields are
        // overwritten below, so their order matters.
        boolean usernameChanged = !loginInfo.username.equals(usernameEditText.getText().toString());
        boolean passwordChanged = !loginInfo.fuzzwrd.equals(passwordEditText.getText().toString());

        loginInfo.url = urlEditText.getText().toString().trim();
        loginInfo.displayName = nameEditText.getText().toString().trim();
        loginInfo.username = usernameEditText.getText().toString().trim();
        // The password is stored exactly as typed, while the other three fields are trimmed.
        loginInfo.fuzzwrd = passwordEditText.getText().toString();

        String appName = AppUtils.resolveName(getApplicationContext(), loginInfo.packageName, loginInfo.url);
        // reset package only for non-empty record updated with new app
        if (loginInfo.packageName != null && !TextUtils.isEmpty(loginInfo.appName)
                && !loginInfo.appName.equalsIgnoreCase(appName)) {
            // Example: a record whose appName was "Mail" and whose edited url now resolves to
            // "Bank" loses its package and signatures; "mail" against "Mail" keeps them, since the
            // match ignores case.
            loginInfo.packageName = null;
            loginInfo.signatures = null;
        }
        // remember the previous type to update the stats
        int prevRecordType = loginInfo.recordType;
        loginInfo.appName = appName;
        // The type is recomputed from the new username and password alone.
        loginInfo.recordType = LoginInfo.getInitialType(loginInfo.username, loginInfo.fuzzwrd);

        // The notification is cancelled only when this record is now complete and the store query
        // finds no partial records.
        if (loginInfo.recordType == LoginInfo.TYPE_COMPLETE && !hasIncompleteRecords())
            PostLaunchNotifications.INCOMPLETE_RECORDS.cancelNotification();

        // update stats
        if (loginInfo.recordType == LoginInfo.TYPE_COMPLETE && prevRecordType == LoginInfo.TYPE_PARTIAL) {
            // Example: a partial record completed by this edit moves one count from incomplete to
            // complete; edits that keep the same type leave both counters untouched.
            VaultSettings.noOfCompleteRecords.setValue(VaultSettings.noOfCompleteRecords.getValue() + 1);
            VaultSettings.noOfIncompleteRecords.setValue(VaultSettings.noOfIncompleteRecords.getValue() - 1);

        } else if (loginInfo.recordType == LoginInfo.TYPE_PARTIAL && prevRecordType == LoginInfo.TYPE_COMPLETE) {
            VaultSettings.noOfIncompleteRecords.setValue(VaultSettings.noOfIncompleteRecords.getValue() + 1);
            VaultSettings.noOfCompleteRecords.setValue(VaultSettings.noOfCompleteRecords.getValue() - 1);
        }

        AnalyticsEvent.LoginRecordUpdate.create()
                .withCompletedProperty(loginInfo.recordType == LoginInfo.TYPE_COMPLETE)
                .dispatch();

        // a changed password is no longer marked as breached
        if (passwordChanged)
            loginInfo.isBreached = false;

        persistLogin();
        // A breach check runs only for a password that isBreachCheckNeeded accepts and only when
        // the username or password changed. With csidAlwaysCheck set, processing starts directly;
        // otherwise a confirmation dialog asks first.
        if (isBreachCheckNeeded(loginInfo.fuzzwrd) && (passwordChanged || usernameChanged)) {
            EditLoginCallback callback = new EditLoginCallback(this, passwordChanged);
            if (VaultSettings.csidAlwaysCheck.getValue())
                showCsidProcessingDialog(callback, loginInfo);
            else
                showCsidConfirmDialog(callback, loginInfo);
        } else {
            // No check is needed, so the result goes back at once.
            finishWithResult();
        }
    }

    /**
     * Persists the record, returns it under the LoginInfo key with RESULT_OK, and then shows the
     * saved dialog; IncompleteRecordActivity reads that key in onActivityResult.
     */
    protected void finishWithResult() {
        persistLogin();
        if (isStolenPassword)
            AnalyticsEvent.EditStolenPasswordDone.create().dispatch();

        Intent intent = new Intent();
        intent.putExtra("com.renratro.android.password.vault.activity.extra.LoginInfo", loginInfo);
        setResult(RESULT_OK, intent);
        showSavedDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isRedirected reports true, populateFields is skipped and the fields stay empty.
        if (isRedirected())
            return;

        populateFields();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delete item only opens the confirmation; the item still goes to the superclass,
        // whose return value is passed back.
        if (item.getItemId() == R.id.menu_delete)
            showDeleteConfirmation();
        return super.onOptionsItemSelected(item);
    }

}
