/*
 * Collects a login record from the user, saves it through LoginStore and hands it back to the
 * caller as the activity result. setupContent reads the Url, PackageName, Source and AddMethod
 * extras, and onCreate uses them to prefill the URL and display name. saveLogin validates the form
 * and checks for a stored value, then persists the record at once, before any breach check. It
 * next either opens a breach dialog with an AddLoginCallback or calls finishSave directly. A
 * background load of AppItem entries runs while the screen is visible; onPause cancels it and
 * onResume restarts it. The breach result, completion, add-new, password-changed and edit-id
 * fields survive recreation through onSaveInstanceState and onCreate.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.FeatureFlags;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.notification.PostLaunchNotifications;
import com.renratro.passwordvault.sync.SyncManager;
import com.renratro.passwordvault.ui.home.AppItem;
import com.renratro.passwordvault.util.AccessibilityUtils;
import com.renratro.passwordvault.util.AppUtils;
import com.renratro.passwordvault.util.KeyboardUtils;
import com.renratro.passwordvault.util.TaskUtils;
import com.renratro.pwm.android.sprint.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AddNewLoginAccountActivity extends BaseLoginAccountActivity {

  Logger log = LoggerFactory.getLogger(AddNewLoginAccountActivity.class.getSimpleName());

  /**
   * The current load; startLoadTask replaces it only when it has finished or been cancelled.
   */
  private AsyncTask<Void, Void, List<AppItem>> loadTask;
  private String source;
  private String addMethod;
  protected AppItem loginRecord;
  protected Context activityContext;
  protected TextWatcher textWatcher;
  /**
   * Last breach result passed to returnResult; once it holds -1, returnResult never overwrites it.
   */
  int hasCompromisedResult = 0;
  /**
   * Becomes true after any save with a display name, username and password; clearFields leaves it
   * set.
   */
  boolean hasCompletedRecords;
  /**
   * Set by clearFields and cleared once saveLogin opens the processing dialog, so it affects only
   * the next save.
   */
  boolean isAddNewRecordRequested;
  boolean isPasswordChanged;
  /**
   * Non-null means edit mode: saveLogin reuses this id and saveRecord calls updateLogin instead of
   * addLogin.
   */
  String changePasswordId;

  @Override
  protected String getToolbarTitle() {
    return getString(R.string.app_bar_add_login_title);
  }

  /**
   * Called from both onCreate and onResume. A new load starts only when none exists, the last one
   * was cancelled, or it is no longer pending or running, so two uncancelled loads never run at
   * once. onPause cancels it, and onResume starts a fresh one.
   */
  private void startLoadTask() {
    if (loadTask == null || loadTask.isCancelled()
        || (loadTask.getStatus() != AsyncTask.Status.PENDING
        && loadTask.getStatus() != AsyncTask.Status.RUNNING)) {
      loadTask = new LoadApplicationsTask(this);
      loadTask.execute();
    }
  }

  @Override
  protected void initViews() {
    super.initViews();
    nameEditText.setOnItemClickListener(new AppPickerItemClickListener(this));
  }

  @Override
  protected void setupContent() {
    Intent intent = getIntent();
    addMethod = intent.getStringExtra("com.renratro.android.password.vault.activity.extra.AddMethod");
    source = intent.getStringExtra("com.renratro.android.password.vault.activity.extra.Source");
    url = intent.getStringExtra("com.renratro.android.password.vault.activity.extra.Url");
    packageName = intent.getStringExtra("com.renratro.android.password.vault.activity.extra.PackageName");
  }

  /**
   * Lengths are not trimmed, so a field holding only spaces makes the form non-empty and triggers
   * the back-out dialog.
   */
  final boolean isFormEmpty() {
    return nameEditText.length() == 0 && usernameEditText.length() == 0
        && passwordEditText.length() == 0 && urlEditText.length() == 0;
  }

  private void prefillDisplayName() {
    // Resolve app name
    String appName = AppUtils
        .resolveAppName(getApplicationContext(), source, packageName, url);

    // Prefill data if available
    if (!TextUtils.isEmpty(appName)) {
      StringBuilder sb = new StringBuilder(appName);
      // Upper-cases only the first character with the default locale; for example "mail app"
      // becomes "Mail app".
      sb.replace(0, 1, String.valueOf(appName.charAt(0)).toUpperCase());
      nameEditText.setText(sb.toString());
      // Places the cursor after the prefilled name.
      nameEditText.setSelection(nameEditText.length());
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (isRedirected()) {
      return;
    }

    // url holds the Url extra read in setupContent.
    if (!TextUtils.isEmpty(url)) {
      urlEditText.setText(url);
    }

    prefillDisplayName();

    ArrayList<String> logins = getIntent()
        .getStringArrayListExtra("com.renratro.android.password.vault.activity.extra.LoginInfos");
    // The LoginInfos extra is null when the caller did not send it.
    setSuggestions(logins, true);

    ImageButton backButton = (ImageButton) this.findViewById(R.id.toolbar_back_button);
    backButton.setOnClickListener(new AddAccountBackClickListener(this));

    // showBackOutDialog inflates its layout with this context, so it must be set before the back
    // button can be used.
    activityContext = this;
    startLoadTask();

    // Keys must match those written in onSaveInstanceState; on a fresh start the fields keep their
    // defaults.
    if (savedInstanceState != null) {
      hasCompromisedResult = savedInstanceState.getInt("hasCompromisedResult");
      hasCompletedRecords = savedInstanceState.getBoolean("hasCompletedRecords");
      isAddNewRecordRequested = savedInstanceState.getBoolean("isAddNewRecordRequested");
      isPasswordChanged = savedInstanceState.getBoolean("isPasswordChanged");
      changePasswordId = savedInstanceState.getString("changePasswordId");
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Cancelling marks the task so that startLoadTask in onResume starts a fresh load.
    TaskUtils.cancel(loadTask);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The delete item stays hidden on this screen, even in edit mode.
    menu.findItem(R.id.menu_delete).setVisible(false);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onResume() {
    super.onResume();
    startLoadTask();
  }

  @Override
  protected void saveLogin() {
    if (!allFieldsValid()) {
      return;
    }

    // Without a stored value the user goes through setup first; onActivityResult calls saveLogin
    // again for request 29 once a value exists.
    if (!AccessibilityUtils.hasStoredValue()) {
      openSetupAccount();
      return;
    }

    KeyboardUtils.hideKeyboard(this);

    String displayName = nameEditText.getText().toString().trim();
    // Username is not trimmed
    String username = usernameEditText.getText().toString();
    // Password is not trimmed; leading and trailing spaces are kept
    String password = passwordEditText.getText().toString();

    // Reuse the id of the record being changed, if any
    LoginInfo loginInfo = new LoginInfo();
    // The first save gets a random UUID; in edit mode the existing id is kept, so updateLogin
    // targets the same record.
    loginInfo.id = changePasswordId == null ? UUID.randomUUID().toString() : changePasswordId;

    loginInfo.url = urlEditText.getText().toString().trim();
    loginInfo.displayName = displayName;
    loginInfo.username = username;
    loginInfo.fuzzwrd = password;
    loginInfo.packageName = packageName;
    loginInfo.appName = AppUtils
        .resolveAppName(this.getApplicationContext(), source, loginInfo.packageName, loginInfo.url);
    // The type depends only on whether the username and password are filled in.
    loginInfo.recordType = LoginInfo.getInitialType(loginInfo.username, loginInfo.fuzzwrd);
    // Signatures are read only with the flag on and a package name present; if the package is not
    // installed they stay unset and the save still proceeds.
    if (FeatureFlags.isAppSignatureEnabled() && !TextUtils.isEmpty(loginInfo.packageName)) {
      try {
        loginInfo.signatures = getPackageManager().getPackageInfo(loginInfo.packageName,
            PackageManager.GET_SIGNATURES).signatures;
      } catch (PackageManager.NameNotFoundException e) {
        // ignore (App not found on device)
      }
    }

    // Save the login record before the breach check
    saveRecord(loginInfo, 0);

    // Run through breach check
    if (isBreachCheckNeeded(loginInfo.fuzzwrd)) {
      // The record is already saved with breach result 0; the callback carries it for the dialog's
      // result.
      AddLoginCallback callback = new AddLoginCallback(this, loginInfo);
      // The processing dialog opens directly when the setting is on or right after clearFields;
      // otherwise the user is asked first.
      if (VaultSettings.csidAlwaysCheck.getValue()
          || isAddNewRecordRequested) {
        showCsidProcessingDialog(callback, loginInfo);
        isAddNewRecordRequested = false;
      } else {
        showCsidConfirmDialog(callback, loginInfo);
      }
    } else {
      // No check is needed: finishSave requests a second sync, sets the result again with 0 and
      // shows the saved dialog.
      finishSave(loginInfo, true, 0);
    }
  }

  /**
   * Resets the form for another entry: it re-prefills the name, focuses username when a name was
   * prefilled and leaves edit mode, so the next save gets a new id and addLogin.
   */
  void clearFields() {
    usernameEditText.setText("");
    nameEditText.setText("");
    passwordEditText.setText("");
    urlEditText.setText("");
    prefillDisplayName();

    if (nameEditText.length() != 0) {
      usernameEditText.requestFocus();
    } else {
      nameEditText.requestFocus();
    }

    nameLayout.setError(null);
    usernameLayout.setError(null);
    urlLayout.setError(null);
    passwordLayout.setError(null);
    changePasswordId = null;

    // Mark that a new record was requested
    isAddNewRecordRequested = true;
  }

  boolean isEditMode() {
    return changePasswordId != null;
  }

  void openSetupAccount() {
    Intent intent = new Intent(this, SetupAccountActivity.class);
    intent.putExtra("com.renratro.android.password.vault.activity.extra.FragmentKey", 4);
    // Request code 29 is the one onActivityResult checks before retrying the save.
    startActivityForResult(intent, 29);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any result other than RESULT_OK is ignored, and the user must press save again.
    if (resultCode != RESULT_OK) {
      return;
    }
    if (requestCode == 29 && AccessibilityUtils.hasStoredValue()) {
      saveLogin();
    }
  }

  @Override
  public void onBackPressed() {
    // Non-empty input asks for confirmation instead of closing.
    if (!isFormEmpty()) {
      showBackOutDialog(activityContext);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // Keys match the ones onCreate reads back.
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putInt("hasCompromisedResult", hasCompromisedResult);
    savedInstanceState.putBoolean("isAddNewRecordRequested", isAddNewRecordRequested);
    savedInstanceState.putBoolean("isPasswordChanged", isPasswordChanged);
    savedInstanceState.putBoolean("hasCompletedRecords", hasCompletedRecords);
    savedInstanceState.putString("changePasswordId", changePasswordId);
  }

  /**
   * Runs on every save, and the last setResult wins. Only a record with name, username and
   * password updates the stored fields. For example, stored 0 and new 1 gives 1; stored -1 and new
   * 1 stays -1. An incomplete record is still returned, with the earlier values.
   */
  private void returnResult(LoginInfo loginInfo, int hasCompromisedResult) {
    boolean hasAllFields = !TextUtils.isEmpty(loginInfo.displayName) && !TextUtils
        .isEmpty(loginInfo.username) && !TextUtils.isEmpty(loginInfo.fuzzwrd);
    if (hasAllFields) {
      if (this.hasCompromisedResult != -1) {
        this.hasCompromisedResult = hasCompromisedResult;
      }
      hasCompletedRecords = true;
    }
    Intent returnIntent = new Intent();
    returnIntent.putExtra("com.renratro.android.password.vault.activity.extra.LoginInfo", loginInfo);
    returnIntent.putExtra("hasCompletedRecords", hasCompletedRecords);
    returnIntent.putExtra("hasCompromisedResult", this.hasCompromisedResult);
    setResult(RESULT_OK, returnIntent);
  }

  /**
   * Incomplete records are saved too; changePasswordId decides between update and add.
   */
  private void saveRecord(LoginInfo loginInfo, int hasCompromisedResult) {
    // Save even incomplete records
    LoginStore store = new LoginStore();
    if (changePasswordId != null) {
      store.updateLogin(loginInfo);
    } else {
      store.addLogin(loginInfo);
    }

    // For example, three active logins cancel the recommendation notification, while two leave it.
    if (store.countActiveLogins() > 2) {
      PostLaunchNotifications.APP_RECOMMENDATION.cancelNotification();
    }

    AnalyticsEvent.LoginRecordAdd.create().withLoginInfo(loginInfo).withAddMethod(addMethod)
        .dispatch();

    SyncManager.getInstance().requestSync();

    // Remembers the package so it can be tracked as saved.
    if (loginInfo.packageName != null) {
      AppUtils.addSavedItem(loginInfo.packageName);
    }

    returnResult(loginInfo, hasCompromisedResult);
  }

  /**
   * With finish false it only requests sync and refreshes the result; no event or saved dialog
   * follows.
   */
  void finishSave(LoginInfo loginInfo, boolean finish, int hasCompromisedResult) {
    SyncManager.getInstance().requestSync();

    returnResult(loginInfo, hasCompromisedResult);

    if (finish) {
      // The stolen-password event is sent only when isPasswordChanged is set.
      if (isPasswordChanged) {
        AnalyticsEvent.EditStolenPasswordDone.create().dispatch();
      }
      showSavedDialog();
    }
  }

  /**
   * Inflates with activityContext but builds the dialog with the given context. The right and left
   * buttons and the dialog's key handling get listeners bound to this activity and dialog.
   */
  void showBackOutDialog(final Context context) {
    View layout =
        LayoutInflater.from(activityContext).inflate(R.layout.backout_dialog, null);
    TextView titleView = (TextView) layout.findViewById(R.id.title_text);
    titleView.setText(R.string.back_out_title);
    TextView descriptionView = (TextView) layout.findViewById(R.id.message_text);
    descriptionView.setText(R.string.back_out_description);

    final AlertDialog dialog = new AlertDialog.Builder(context).setView(layout).create();
    layout.findViewById(R.id.right_button)
        .setOnClickListener(new DialogDismissFinishListener(this, dialog));
    layout.findViewById(R.id.left_button)
        .setOnClickListener(new DialogDismissListener(this, dialog));
    dialog.setOnKeyListener(new BackKeyListener(this));
    dialog.show();
  }

}
