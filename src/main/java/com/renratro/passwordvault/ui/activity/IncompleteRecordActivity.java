/*
 * Lists only the partial login records, loaded by RecordAdapter through PartialLoginLoadTask. The
 * edit action opens EditLoginAccountActivity with request code 1, the chosen record and the list's
 * item ids. On return the screen closes when the list is empty, or when its single remaining item
 * was the one edited and is no longer partial. Loading starts on unlock or on resume and is
 * cancelled on pause. onRefresh shows the progress bar, and onPositionChanged hides it and closes
 * the screen once the list is empty.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.CategorizedLogins;
import com.renratro.passwordvault.screenlocker.ScreenLockActivity;
import com.renratro.passwordvault.ui.adapter.models.LoginItem;
import com.renratro.passwordvault.ui.adapter.models.ModelItem;
import com.renratro.passwordvault.ui.helpers.LoginItemClickListener;
import com.renratro.passwordvault.ui.home.LoginListAdapter;
import com.renratro.passwordvault.ui.home.LoginLoadTask;
import com.renratro.passwordvault.ui.home.SelectionListener;
import com.renratro.passwordvault.ui.layoutmanager.RecyclerLinearLayoutManager;
import com.renratro.passwordvault.ui.views.CustomContentLoadingProgressBar;
import com.renratro.passwordvault.util.AccessibilityUtils;
import com.renratro.pwm.android.sprint.R;

import java.util.ArrayList;
import java.util.List;

public class IncompleteRecordActivity extends ScreenLockActivity implements SelectionListener {
    private LoginListAdapter adapter;
    private CustomContentLoadingProgressBar progressBar;

    private void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        if (toolbarTitle != null)
            toolbarTitle.setText(R.string.incomplete_screen_title);
        ImageButton backButton = (ImageButton) findViewById(R.id.toolbar_back_button);
        if (backButton != null)
            backButton.setOnClickListener(v -> finish());
    }

    private void initList() {
        RecyclerView rvRecords = (RecyclerView) findViewById(R.id.rv_list);
        progressBar = (CustomContentLoadingProgressBar) findViewById(R.id.loading_view);

        // Remote records are included (localOnly false); the recommended and breached displays are
        // turned off for this list.
        adapter = new RecordAdapter(this, this, false);
        adapter.setRecommendedEnabled(false);
        adapter.setShowBreached(false);
        adapter.setClickListener(new LoginItemClickListener(adapter, rvRecords));
        adapter.setEditListener(view -> {
            // Each edit button carries its LoginInfo in the view tag.
            LoginInfo loginInfo = (LoginInfo) view.getTag();
            openEditScreen(loginInfo);
        });

        rvRecords.setLayoutManager(new RecyclerLinearLayoutManager(this));
        rvRecords.setAdapter(adapter);
        RecyclerView.ItemAnimator itemAnimator = rvRecords.getItemAnimator();
        // Change animations are turned off only when the animator supports that setting.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    @Override
    protected void onUnlocked() {
        super.onUnlocked();
        // Loads the list once the screen is unlocked.
        adapter.loadItems();
    }

    @Override
    public void onRefresh() {
        if (progressBar != null)
            progressBar.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches openEditScreen. Example: with one item left, a returned record
        // that has the selected record's id and is now complete closes the screen; with two or
        // more items the screen stays. The count is the adapter's current one, taken before any
        // reload.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (adapter.getItemCount() == 0) {
                finish();
            } else if (adapter.getItemCount() == 1) {
                LoginInfo loginInfo = data.getParcelableExtra("com.renratro.android.password.vault.activity.extra.LoginInfo");
                LoginInfo selectedLogin = adapter.getSelectedLogin();
                if (loginInfo != null && selectedLogin != null && loginInfo.id.equals(selectedLogin.id)) {
                    if (loginInfo.recordType != LoginInfo.TYPE_PARTIAL)
                        finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isRedirected())
            return;
        setContentView(R.layout.activity_incomplete_list);
        initToolbar();
        initList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops a load still in progress when the screen leaves the foreground.
        adapter.cancelLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads right away when unlocked is set or AccessibilityUtils.hasStoredValue() is false;
        // otherwise loading waits for onUnlocked.
        if (unlocked || !AccessibilityUtils.hasStoredValue())
            adapter.loadItems();
    }

    protected void openEditScreen(LoginInfo loginInfo) {
        Intent intent = new Intent(this, EditLoginAccountActivity.class);
        intent.putExtra("com.renratro.android.password.vault.activity.extra.LoginInfo", loginInfo);
        intent.putStringArrayListExtra("com.renratro.android.password.vault.activity.extra.LoginInfos", adapter.getItemIds());
        startActivityForResult(intent, 1);
    }

    @Override
    public void onPositionChanged(int pos) {
        if (progressBar != null)
            progressBar.hide();
        // Once the list ends up empty there is nothing left to complete, so the screen closes.
        if (adapter.getItemCount() == 0)
            finish();
    }

    // Loads only the partial (incomplete) logins
    private static class PartialLoginLoadTask extends LoginLoadTask {
        PartialLoginLoadTask(Context context, LoadCallback loadCallback, boolean localOnly, String searchText, LoginInfo selectedLogin) {
            // Fixes two of LoginLoadTask's boolean options to false.
            super(context, loadCallback, localOnly, searchText, false, false, selectedLogin);
        }

        @Override
        protected List<ModelItem> buildItems(CategorizedLogins categorizedLogins) {
            // With no categorized logins the result is null rather than an empty list.
            if (categorizedLogins == null)
                return null;

            List<ModelItem> itemList = new ArrayList<>();
            for (LoginInfo loginInfo : categorizedLogins.partialLogins) {
                // Every partial login becomes a LoginItem with type code 101; all other categories
                // are left out.
                itemList.add(new LoginItem(101, loginInfo));
            }

            return itemList;
        }
    }

    private static class RecordAdapter extends LoginListAdapter {
        RecordAdapter(Context context, SelectionListener listener, boolean localOnly) {
            super(context, listener, localOnly);
        }

        @Override
        public void loadItems() {
            // Only one load runs at a time; an unfinished task turns the call into a no-op.
            if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
                return;

            loadTask = new PartialLoginLoadTask(context, loadCallback, localOnly, searchText, selectedLogin);
            // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
