/*
 * Shows installed apps, loaded by RecommendedAppAdapter, as candidates for new vault logins. A tap
 * opens AddNewLoginAccountActivity for that app, unless an action mode is open, in which case the
 * tap toggles the app in selectedApps; addSelectedApps later saves that list as incomplete logins
 * in one batch. A swipe dismisses an app and records its package with AppUtils.addSavedItem. After
 * each change, setCountResult rewrites the activity result with the current launchable app count,
 * plus the new login when one was made.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.recommended.RecommendedAppAdapter;
import com.renratro.passwordvault.screenlocker.ScreenLockActivity;
import com.renratro.passwordvault.sync.SyncManager;
import com.renratro.passwordvault.ui.home.SelectionListener;
import com.renratro.passwordvault.util.AppUtils;
import com.renratro.pwm.android.sprint.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Lists the launchable apps that have no login in the vault yet. Tapping an app opens the add
 * screen for it, a swipe dismisses it for good, and the action mode adds every selected app as an
 * incomplete login. The result always carries the number of apps still recommended.
 */
public class RecommendedAppActivity extends ScreenLockActivity implements SelectionListener, RecommendedAppAdapter.OnAppClickListener {

    /**
     * Set in onCreate and still null if the activity redirected first, which onDestroy allows for.
     */
    RecommendedAppAdapter adapter;
    /**
     * Apps ticked in action mode, in tap order; addSelectedApps walks this list.
     */
    final List<LoginInfo> selectedApps = new ArrayList<>();
    boolean allSelected;
    Button selectAllButton;
    /**
     * While this is non-null, onAppClick toggles selection instead of opening the add screen.
     */
    ActionMode actionMode;
    final ActionMode.Callback actionModeCallback = new RecommendedActionModeCallback(this);
    private ProgressBar progressBar;

    /**
     * A launchable app offered for a new login.
     */
    public static class ApplicationInfo extends LoginInfo {
        public Drawable appIcon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isRedirected()) {
            return;
        }
        setContentView(R.layout.activity_recommended_apps);
        findViewById(R.id.button_close).setOnClickListener(new RecommendedCloseClickListener(this));
        selectAllButton = findViewById(R.id.button_select_all);
        selectAllButton.setOnClickListener(new SelectAllClickListener(this));
        progressBar = findViewById(R.id.loading_view_progress_bar);

        adapter = new RecommendedAppAdapter(this, this);
        adapter.setOnAppClickListener(this);
        RecyclerView list = findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // Drag flags 0 and swipe flags for both sides: rows can be swiped either way but not
        // dragged.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                // The adapter's rows carry their ApplicationInfo as the item view tag.
                dismissApp((ApplicationInfo) holder.itemView.getTag());
            }
        }).attachToRecyclerView(list);
        adapter.loadApps();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Null when onCreate returned early after a redirect.
            adapter.cancelLoading();
        }
    }

    void dismissApp(ApplicationInfo app) {
        // Also dropped from the selection, so a later addSelectedApps cannot save a dismissed app.
        selectedApps.remove(app);
        adapter.removeApp(app.packageName);
        AppUtils.addSavedItem(app.packageName);
        // The result stays cancelled, but with a fresh app count.
        setCountResult(RESULT_CANCELED, null);
    }

    @Override
    public void onAppClick(ApplicationInfo info, int position) {
        if (actionMode != null) {
            // In action mode a tap flips the app's flag and keeps selectedApps in step, then
            // redraws only that row.
            info.isSelected = !info.isSelected;
            if (info.isSelected) {
                selectedApps.add(info);
            } else {
                selectedApps.remove(info);
            }
            adapter.notifyItemChanged(position);
            updateActionMode();
            return;
        }
        Intent intent = new Intent(this, AddNewLoginAccountActivity.class);
        intent.putExtra("com.renratro.android.password.vault.activity.extra.AddMethod", "app");
        intent.putExtra("com.renratro.android.password.vault.activity.extra.Source", info.appName);
        intent.putExtra("com.renratro.android.password.vault.activity.extra.PackageName", info.packageName);
        // The caller's LoginInfos list is passed on to the add screen as is.
        intent.putStringArrayListExtra("com.renratro.android.password.vault.activity.extra.LoginInfos",
                getIntent().getStringArrayListExtra("com.renratro.android.password.vault.activity.extra.LoginInfos"));
        // Request code 3 is the one onActivityResult matches.
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a saved login closes this screen; a cancelled add returns to the list.
        if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
            setCountResult(RESULT_OK, data.getParcelableExtra("com.renratro.android.password.vault.activity.extra.LoginInfo"));
            finish();
        }
    }

    void updateActionMode() {
        if (actionMode != null) {
            actionMode.setTitle(getString(R.string.recommended_selected, selectedApps.size()));
        }
    }

    /**
     * Each selected app becomes an incomplete login named after the app, to be completed later.
     */
    void addSelectedApps() {
        LoginStore store = new LoginStore();
        LoginInfo last = null;
        for (LoginInfo app : selectedApps) {
            LoginInfo login = new LoginInfo();
            login.id = UUID.randomUUID().toString();
            login.displayName = app.appName;
            login.appName = app.appName;
            login.packageName = app.packageName;
            // The type comes from the new login's username and fuzzwrd as they stand, which this
            // loop does not set.
            login.recordType = LoginInfo.getInitialType(login.username, login.fuzzwrd);
            store.addLogin(login);
            // The same record a swipe dismissal makes.
            AppUtils.addSavedItem(app.packageName);
            last = login;
        }
        // With nothing selected, nothing was stored, so there is no sync and the action mode and
        // screen stay open.
        if (last == null) {
            return;
        }
        // One sync request for the whole batch, not one per login.
        SyncManager.getInstance().requestSync();
        if (actionMode != null) {
            actionMode.finish();
        }
        // Only the last new login goes back to the caller; with three apps selected, the third is
        // returned.
        setCountResult(RESULT_OK, last);
        finish();
    }

    private void setCountResult(int resultCode, LoginInfo loginInfo) {
        Intent data = new Intent();
        // The launchable app count is recomputed on each call, not cached.
        data.putExtra("com.renratro.android.password.vault.activity.extra.InstalledApplication", AppUtils.countLaunchableApps(this));
        if (loginInfo != null) {
            data.putExtra("com.renratro.android.password.vault.activity.extra.LoginInfo", loginInfo);
        }
        setResult(resultCode, data);
    }

    @Override
    public void onRefresh() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPositionChanged(int count) {
        progressBar.setVisibility(View.GONE);
        // Each finished load refreshes the cancelled result with the new count.
        setCountResult(RESULT_CANCELED, null);
    }
}
