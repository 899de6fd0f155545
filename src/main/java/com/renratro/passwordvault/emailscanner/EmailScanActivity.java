package com.renratro.passwordvault.emailscanner;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginInfoStore;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.sync.SyncManager;
import com.renratro.passwordvault.util.SessionManager;
import com.renratro.pwm.android.sprint.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Scans the connected inbox for the accounts its mail was sent by, lists them, and adds the chosen
 * ones to the vault. Opened with the Email and AuthToken of a connected inbox, or with the
 * LoginInfos of an earlier scan.
 */
public class EmailScanActivity extends BaseImportAccountsActivity {
    private final Logger logger = LoggerFactory.getLogger(EmailScanActivity.class);

    ScanTask scanTask;
    ActionMode actionMode;
    EmailScanResultAdapter resultsAdapter;
    final Set<EmailScanResult> selectedResults = new LinkedHashSet<>();
    private final List<EmailScanResult> results = new ArrayList<>();
    private TextView progressText;
    private View progressView;
    private TextView emptyView;
    private RecyclerView resultsList;
    private boolean rescanVisible;
    private boolean switchVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isScreenLocked()) {
            return;
        }
        setContentView(R.layout.activity_email_scan);
        progressView = findViewById(R.id.scan_progress);
        progressText = findViewById(R.id.scan_progress_text);
        emptyView = findViewById(R.id.scan_empty);
        findViewById(R.id.button_stop_scan).setOnClickListener(new ScanClickListener(this));
        resultsList = findViewById(R.id.scan_results);
        resultsList.setLayoutManager(new LinearLayoutManager(this));
        resultsAdapter = new EmailScanResultAdapter(results, getLayoutInflater());
        resultsAdapter.setClickListener(this::onResultClick);
        resultsList.setAdapter(resultsAdapter);

        // The inbox that the import screen connected; the scan reads it and records it on each result.
        String email = getIntent().getStringExtra("com.renratro.android.password.vault.activity.extra.Email");
        if (email != null) {
            accountSource.setAccountName(email);
        }
        List<LoginInfo> scanned = getIntent().getParcelableArrayListExtra("com.renratro.android.password.vault.activity.extra.LoginInfos");
        if (scanned != null) {
            for (LoginInfo login : scanned) {
                results.add(EmailScanResult.toEmailScanResult(login));
            }
            setMenuFlags(true, true);
            showResults();
        } else {
            onSignInComplete();
        }
    }

    /**
     * Starts a scan of the connected inbox.
     */
    @Override
    void onSignInComplete() {
        if (scanTask != null && scanTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        results.clear();
        selectedResults.clear();
        resultsAdapter.notifyDataSetChanged();
        progressView.setVisibility(View.VISIBLE);
        resultsList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        setMenuFlags(false, false);
        scanTask = new ScanTask(new EmailScanner(getString(R.string.app_name), accountSource));
        scanTask.execute();
    }

    /**
     * Scans again after the user confirmed it.
     */
    void rescan() {
        startSignIn();
    }

    /**
     * Shows the accounts found so far in place of the progress.
     */
    void showResults() {
        progressView.setVisibility(View.GONE);
        resultsList.setVisibility(results.isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
        resultsAdapter.notifyDataSetChanged();
        AnalyticsEvent.EmailScanResultsView.create().withTotalRecords(results.size()).dispatch();
    }

    void setMenuFlags(boolean rescanVisible, boolean switchVisible) {
        this.rescanVisible = rescanVisible;
        this.switchVisible = switchVisible;
        invalidateOptionsMenu();
    }

    void showCancelDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.email_scan_cancel_message)
                .setPositiveButton(R.string.email_scan_stop, new CancelScanListener(this))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void onResultClick(EmailScanResult result, int position) {
        AnalyticsEvent.EmailScanResultsItem_Click.create().dispatch();
        result.isSelected = !result.isSelected;
        if (result.isSelected) {
            selectedResults.add(result);
        } else {
            selectedResults.remove(result);
        }
        resultsAdapter.notifyItemChanged(position);
        if (actionMode == null && !selectedResults.isEmpty()) {
            actionMode = startSupportActionMode(new EmailScanActionModeCallback(this));
        }
        updateActionMode();
    }

    void updateActionMode() {
        if (actionMode == null) {
            return;
        }
        if (selectedResults.isEmpty()) {
            actionMode.finish();
        } else {
            actionMode.setTitle(getString(R.string.email_scan_selected, selectedResults.size()));
        }
    }

    /**
     * Adds the chosen accounts to the vault as logins, then closes the screen.
     */
    void addSelectedResults() {
        LoginStore store = new LoginStore();
        for (EmailScanResult result : selectedResults) {
            if (result.isRecordExisted) {
                continue;
            }
            result.recordType = LoginInfo.TYPE_UNDEFINED;
            if (result.id == null) {
                result.id = UUID.randomUUID().toString();
                store.addLogin(result);
            } else {
                store.updateLogin(result);
            }
        }
        AnalyticsEvent.EmailScanResultsAdd.create().withTotalRecords(selectedResults.size()).dispatch();
        SyncManager.getInstance().requestSync();
        setResult(RESULT_OK);
        if (actionMode != null) {
            actionMode.finish();
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_email_scan, menu);
        menu.findItem(R.id.menu_rescan).setVisible(rescanVisible);
        menu.findItem(R.id.menu_switch_email).setVisible(switchVisible);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_rescan) {
            AnalyticsEvent.EmailInboxReScanClick.create().dispatch();
            new AlertDialog.Builder(this)
                    .setMessage(R.string.email_scan_rescan_message)
                    .setPositiveButton(R.string.continue_text, new ConfirmDialogListener(this))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return true;
        } else if (item.getItemId() == R.id.menu_switch_email) {
            AnalyticsEvent.EmailInboxSwitchEmailClick.create().dispatch();
            accountSource.clear();
            initAccountPickerSource();
            startSignIn();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (scanTask != null) {
            scanTask.stopScan();
        }
        super.onDestroy();
    }

    /**
     * Counts the mail to scan, then reads it, reporting progress and each account found.
     */
    class ScanTask extends AsyncTask<Void, Object, List<EmailScanResult>> implements EmailScanContract.ScanCallback {
        private final EmailScanner scanner;
        private List<LoginInfo> stored = new ArrayList<>();
        private long total;
        private Exception error;

        ScanTask(EmailScanner scanner) {
            this.scanner = scanner;
            scanner.setProgressListener(this);
        }

        void stopScan() {
            scanner.cancel();
            cancel(false);
        }

        @Override
        protected List<EmailScanResult> doInBackground(Void... voids) {
            try {
                byte[] sessionKey = SessionManager.getSessionKey();
                if (sessionKey != null) {
                    stored = new LoginInfoStore().getFilteredLogins(sessionKey, null);
                }
                String query = getString(R.string.email_scan_query);
                total = scanner.countMessages("me", query);
                return scanner.fetchResults("me", query);
            } catch (Exception e) {
                error = e;
                return null;
            } finally {
                scanner.finishScan();
            }
        }

        @Override
        public void onProgress(long progress) {
            publishProgress(progress);
        }

        @Override
        public void onResultFound(EmailScanResult result) {
            result.finalizeData();
            for (LoginInfo login : stored) {
                if (result.equals(EmailScanResult.toEmailScanResult(login))) {
                    result.isRecordExisted = true;
                }
            }
            scanner.addResult(result);
            publishProgress(result);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            if (values[0] instanceof EmailScanResult) {
                results.add((EmailScanResult) values[0]);
            } else {
                progressText.setText(getString(R.string.email_scan_progress, values[0], total));
            }
        }

        @Override
        protected void onPostExecute(List<EmailScanResult> found) {
            setMenuFlags(true, true);
            if (error != null) {
                logger.error("Email scan failed.", error);
                showError(error.getMessage(), new FinishOnClickListener(EmailScanActivity.this));
            }
            showResults();
        }

        @Override
        protected void onCancelled(List<EmailScanResult> found) {
            setMenuFlags(true, false);
            showResults();
        }
    }
}
