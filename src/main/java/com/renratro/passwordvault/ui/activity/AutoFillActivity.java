/*
 * Lists the stored login records that match the app or URL named in the intent, so one can be
 * filled into the calling screen through AutoFillManager. Loading waits for the screen lock.
 * loadFromIntent runs from onUnlocked, or from onResume when already unlocked or when no stored
 * value exists. LoginListAdapter2 reports progress through onRefresh and onPositionChanged, and
 * the number of items picks the header and buttons. With exactly two items, an
 * AutoFillProgressController starts on the auto-fill button, and its onComplete fills the first
 * item and finishes unless input is paused. Adding an account opens AddNewLoginAccountActivity,
 * and the returned id is scrolled to after the next load.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.accessibility.AccessibilityController;
import com.renratro.passwordvault.accessibility.AutoFillManager;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.screenlocker.ScreenLockActivity;
import com.renratro.passwordvault.ui.home.LoginListAdapter2;
import com.renratro.passwordvault.ui.home.SelectionListener;
import com.renratro.passwordvault.ui.views.AutoFillButton;
import com.renratro.passwordvault.ui.views.AutoFillProgressController;
import com.renratro.passwordvault.util.AccessibilityUtils;
import com.renratro.passwordvault.util.AppUtils;
import com.renratro.passwordvault.util.KeyboardUtils;
import com.renratro.pwm.android.sprint.R;

import java.util.ArrayList;
import java.util.List;

public class AutoFillActivity extends ScreenLockActivity implements SelectionListener,
                                                                    AutoFillProgressController.ProgressCallback {

    private RecyclerView recyclerView;

    LoginListAdapter2 adapter;

    /**
     * When true, onComplete does not fill or finish.
     */
    boolean inputPaused;

    private ProgressBar progressBar;
    private String url;
    private String packageName;
    private String appName;
    private View closeButton;
    private View cancelButton;
    private TextView headerText;
    AutoFillButton autoFillButton;
    AutoFillProgressController autoFillPopup;
    /**
     * Id returned by the add screen; consumed and cleared by the next onPositionChanged.
     */
    private String pendingLoginId;
    /**
     * Makes the selection-view event go out at most once per instance.
     */
    private boolean selectionViewTracked;

    /**
     * Static, so the value is shared by every instance in the process; loadFromIntent updates only
     * currentAppName.
     */
    private static String currentUrl;
    private static String currentAppName;

    public static String getCurrentUrl() {
        return currentUrl;
    }

    public static void setCurrentUrl(String currentUrl) {
        AutoFillActivity.currentUrl = currentUrl;
    }

    public static String getCurrentAppName() {
        return currentAppName;
    }

    public static void setCurrentAppName(String currentAppName) {
        AutoFillActivity.currentAppName = currentAppName;
    }

    /**
     * Only non-empty values are sent, and the app name travels as the Source extra that the add
     * screen reads. The cast requires getSelectedIds to return an ArrayList.
     */
    final void openAddAccount() {
        Intent intent = new Intent(this, AddNewLoginAccountActivity.class);
        intent.putExtra("com.renratro.android.password.vault.activity.extra.AddMethod", "login");
        if (!TextUtils.isEmpty(appName)) {
            intent.putExtra("com.renratro.android.password.vault.activity.extra.Source", appName);
        }
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("com.renratro.android.password.vault.activity.extra.Url", url);
        }
        if (!TextUtils.isEmpty(packageName)) {
            intent.putExtra("com.renratro.android.password.vault.activity.extra.PackageName", packageName);
        }
        List<String> loginInfos = adapter.getSelectedIds();
        if (loginInfos != null) {
            intent.putStringArrayListExtra("com.renratro.android.password.vault.activity.extra.LoginInfos",
                    (ArrayList<String>) loginInfos);
        }
        // NO_HISTORY removes the add screen from the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Request code 3 is matched in onActivityResult.
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isRedirected()) {
            return;
        }

        // Sent before loadFromIntent, so trackEvent takes its app details straight from the
        // intent.
        trackEvent(AnalyticsEvent.LoginNotificationClick);

        View view = LayoutInflater.from(this).inflate(R.layout.autofill, null);
        setContentView(view);
        bindViews(view);

        AccessibilityController.getInstance(getApplicationContext()).refresh(null, 1);
    }

    @Override
    protected void onUnlocked() {
        super.onUnlocked();
        // Loading waits for unlock so records are listed only after the lock is passed.
        loadFromIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.cancelLoading();
        }
        if (autoFillPopup != null) {
            autoFillPopup.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without an intent there is nothing to match against.
        if (getIntent() == null) {
            return;
        }
        // When locked with a stored value, loading is left to onUnlocked.
        if (unlocked || !AccessibilityUtils.hasStoredValue()) {
            loadFromIntent(getIntent());
        }
    }

    @Override
    protected void promptMasterPassword() {
        // Marks the adapter loaded and loads before the master password dialog opens; its request
        // code 4 is not handled in onActivityResult here.
        adapter.setLoaded(true);
        adapter.loadLogins();

        Intent intent = new Intent(this, MasterPasswordActivity.class);
        intent.putExtra("com.renratro.android.password.vault.activity.extra.ShowAsDialog", true);
        intent.putExtra("com.renratro.android.password.vault.activity.extra.ThirdParty", true);
        startActivityForResult(intent, 4);
    }

    @Override
    public void onComplete() {
        // Skipped when input is paused or the activity is already finishing, so one finish and one
        // fill happen at most.
        if (adapter != null && !inputPaused && !isFinishing()) {
            fillLogin(adapter.getItem(0));
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets the next onResume or onUnlocked read the new extras.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the new record's id is kept for scrolling; a result of -2 closes this screen
        // too.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                LoginInfo loginInfo = data
                        .getParcelableExtra("com.renratro.android.password.vault.activity.extra.LoginInfo");
                if (loginInfo != null) {
                    pendingLoginId = loginInfo.id;
                }
            } else if (resultCode == -2) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        trackEvent(AnalyticsEvent.LoginSelectionCancel);
    }

    void fillLogin(LoginInfo login) {
        // Counts up only while the value is 2 or less, so it stops at 3: 0→1, 1→2, 2→3, and 3
        // stays 3.
        int autoFillCount = VaultSettings.autoFillCount.getValue();
        if (autoFillCount <= 2) {
            VaultSettings.autoFillCount.setValue(autoFillCount + 1);
        }

        // Store the package name on the record if it has none
        persistPackageName(login);

        // Fill the username and password of the selected login record
        AutoFillManager.getInstance().fill(login.username, login.fuzzwrd,
                login.appName, login.displayName, login.packageName, login.signatures);

        // track the selection done event
        trackEvent(AnalyticsEvent.LoginSelectionDone);
    }

    private void loadFromIntent(Intent intent) {

        // Reads the app details, resolves the display name and passes them to the adapter.
        // setLoaded(false) comes before loadLogins, and the keyboard is hidden afterward.
        url = intent.getStringExtra("com.renratro.android.password.vault.activity.extra.Url");
        packageName = intent.getStringExtra("com.renratro.android.password.vault.activity.extra.PackageName");
        appName = AppUtils.resolveName(getApplicationContext(), packageName, url);
        currentAppName = appName;

        adapter.setLoaded(false);
        adapter.setSearchQuery(appName);
        adapter.setFilterText(packageName);
        adapter.setUsername(url);
        adapter.loadLogins();

        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    public void onRefresh() {
        // Shows the spinner while the adapter reloads; onPositionChanged reverses this.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
    }

    @Override
    public void onPositionChanged(int position) {
        recyclerView.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // Scrolls once to the record just added, then forgets it.
        if (pendingLoginId != null) {
            recyclerView.smoothScrollToPosition(adapter.indexOfId(pendingLoginId));
            pendingLoginId = null;
        }

        // Tracked only after unlock, so an event sent while locked is not counted.
        if (!selectionViewTracked && unlocked) {
            trackEvent(AnalyticsEvent.LoginSelectionView);
            // prevents multiple calls on view completion
            selectionViewTracked = true;
        }

        // The visibility changes above run even without an adapter; only the item-count layout
        // needs one.
        if (adapter == null) {
            return;
        }

        // Two items show the auto-fill header, button and cancel and start the timed fill, reusing
        // the controller. One item shows "no account found". Any other count, such as 5, shows the
        // choose-or-add header.
        if (adapter.getItemCount() == 2) {
            headerText.setText(R.string.auto_fill_account);
            autoFillButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            if (autoFillPopup == null) {
                autoFillPopup = new AutoFillProgressController(this);
            }
            autoFillPopup.start(autoFillButton);
        } else if (adapter.getItemCount() == 1) {
            headerText.setText(R.string.no_account_found);
            autoFillButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        } else {
            headerText.setText(R.string.choose_add_account);
            autoFillButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.activity_main_list);
        progressBar = (ProgressBar) view.findViewById(R.id.loading_view_progress_bar);
        headerText = view.findViewById(R.id.activity_header);

        closeButton = view.findViewById(R.id.closeButton);
        cancelButton = view.findViewById(R.id.cancelButton);

        closeButton.setOnClickListener(new AutoFillCancelClickListener(this));
        cancelButton.setOnClickListener(new AutoFillCancelButtonListener(this));

        // setCompoundDrawables uses the drawable's own bounds, so they are set to 10dp square
        // first; density 3.0 gives 30 by 30 pixels.
        Drawable icon = getDrawable(R.drawable.autofill);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float multiplier = metrics.density;
        int size = (int) (multiplier * 10.0F);
        icon.setBounds(0, 0, size, size);
        // Looked up on the activity rather than the inflated view; this works because
        // setContentView has already run.
        autoFillButton = (AutoFillButton) findViewById(R.id.AutoFillButton);
        autoFillButton.setCompoundDrawables(icon, null, null, null);

        // The item click, add-account row and auto-fill button each get a listener bound to this
        // activity.
        adapter = new LoginListAdapter2(this, this, true);
        adapter.setItemClickListener(new AutoFillLoginSelectListener(this));
        adapter.setAddAccountClickListener(new AutoFillAddClickListener(this));
        autoFillButton.setOnClickListener(new AutoFillFirstLoginListener(this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Writes the package only when the record lacks one and this screen has one. For example, an
     * empty record package and a screen package set the value and call updateLogin; a record that
     * already has a package is left unchanged.
     */
    protected void persistPackageName(LoginInfo login) {
        if (TextUtils.isEmpty(login.packageName) && !TextUtils.isEmpty(packageName)) {
            login.packageName = packageName;

            LoginStore store = new LoginStore();
            store.updateLogin(login);
        }
    }

    void trackEvent(AnalyticsEvent event) {
        String appId = packageName;
        String appName = this.appName;
        String url = this.url;

        // Falls back to the intent extras when both fields are empty, as in onCreate before
        // loadFromIntent has run.
        if (TextUtils.isEmpty(appId) && TextUtils.isEmpty(url)) {
            Intent intent = getIntent();
            if (intent != null) {
                url = intent.getStringExtra("com.renratro.android.password.vault.activity.extra.Url");
                appId = intent.getStringExtra("com.renratro.android.password.vault.activity.extra.PackageName");
                appName = AppUtils.resolveName(getApplicationContext(), appId, url);
            }
        }

        AnalyticsEvent.Builder builder = event.create().withAppId(appId).withAppName(appName).withUrl(url);

        if (adapter != null) {
            // Reports one less than the item count, for example 2 for 3 items.
            builder.withMatchingRecords(adapter.getItemCount() - 1);
        }

        builder.dispatch();
    }

}
