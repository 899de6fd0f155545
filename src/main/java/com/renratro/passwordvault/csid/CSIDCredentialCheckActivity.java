/*
 * Runs the stolen-password check and then shows either the breached logins or a no-breach panel.
 * The check is driven by the CsidCheckManager singleton. This activity registers as its listener
 * in onResume, unregisters in onPause, and redraws through refreshState, which shows progress,
 * loads results or starts a scan. Callbacks are moved to the UI thread with runOnUiThread.
 * onFinished waits one second before completeCheck reloads the breached list through
 * BreachResultsAdapter and BreachLoginListTask. onPositionChanged then picks the final view from
 * the adapter's item count, and setResultBreached reports to the caller whether anything was
 * found.
 */
package com.renratro.passwordvault.csid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.renratro.passwordvault.BreachDetectionCheck;
import com.renratro.passwordvault.FeatureFlags;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.applogin.CategorizedLogins;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.autobreach.AutoBreachChecker;
import com.renratro.passwordvault.autobreach.AutoBreachState;
import com.renratro.passwordvault.notification.BreachNotifier;
import com.renratro.passwordvault.notification.PostLaunchNotifications;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.passwordvault.screenlocker.ScreenLockActivity;
import com.renratro.passwordvault.ui.records.events.BaseViewHolder;
import com.renratro.passwordvault.ui.records.events.LearnMoreViewHolder;
import com.renratro.passwordvault.ui.records.events.LoginRecordViewHolder;
import com.renratro.passwordvault.ui.home.LoginListAdapter;
import com.renratro.passwordvault.ui.home.LoginLoadTask;
import com.renratro.passwordvault.ui.home.SelectionListener;
import com.renratro.passwordvault.ui.helpers.LoginItemClickListener;
import com.renratro.passwordvault.ui.activity.EditLoginAccountActivity;
import com.renratro.passwordvault.ui.adapter.models.LoginItem;
import com.renratro.passwordvault.ui.adapter.models.ModelItem;
import com.renratro.passwordvault.ui.adapter.models.StatusItem;
import com.renratro.passwordvault.ui.layoutmanager.RecyclerLinearLayoutManager;
import com.renratro.passwordvault.ui.views.CustomContentLoadingProgressBar;
import com.renratro.passwordvault.util.AccessibilityUtils;
import com.renratro.passwordvault.util.Comparators;
import com.renratro.passwordvault.util.DialogFactory;
import com.renratro.passwordvault.util.NetworkUtils;
import com.renratro.pwm.android.sprint.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs the stolen password check and shows the breached logins.
 */

public class CSIDCredentialCheckActivity extends ScreenLockActivity implements CsidCheckListener, SelectionListener {

    /**
     * Delay before the progress-message rotation that showProgressView posts; it is read once,
     * when the class loads.
     */
    public static final long checkDelayMillis = FeatureFlags.getStatusMessageDelay();

    /**
     * Builds the results list from the breached logins only, reusing LoginLoadTask's loading with
     * the two boolean options after searchText fixed to false.
     */
    static private class BreachLoginListTask extends LoginLoadTask {

        BreachLoginListTask(Context context, LoadCallback callback, boolean localOnly, String searchText, LoginInfo selectedLogin) {
            super(context, callback, localOnly, searchText, false, false, selectedLogin);
        }

        /*
         * Override buildItems with a different sorting and to show the warning message
         */
        @Override
        protected List<ModelItem> buildItems(CategorizedLogins loginInfoList) {
            // A null login set yields null rather than an empty list.
            if (loginInfoList == null) {
                return null;
            }
            List<ModelItem> data = new ArrayList<>();

            // Sorts in place by login name, so the breachedLogins list inside the passed
            // CategorizedLogins is reordered as well.
            Collections.sort(loginInfoList.breachedLogins, Comparators.LOGIN_NAME_COMPARATOR);

            // The header (type 303) carries the breached count and is added only when at least one
            // login is breached. For example, 4 breached logins give 5 items: the header plus four
            // rows of type 102.
            if (!loginInfoList.isBreachedEmpty()) {
                data.add(new StatusItem(303, loginInfoList.breachedLogins.size()));
            }
            for (LoginInfo loginInfo : loginInfoList.breachedLogins) {
                data.add(new LoginItem(102, loginInfo));
            }

            return data;
        }
    }

    /**
     * Adapter that swaps in BreachLoginListTask, switches login rows to edit-password mode and
     * inflates the breached-warning header, whose clicks go to itemClickListener.
     */
    private static class BreachResultsAdapter extends LoginListAdapter {

        private LayoutInflater inflater;
        private View.OnClickListener itemClickListener;

        BreachResultsAdapter(Context context, SelectionListener selectionListener, boolean showAll, View.OnClickListener itemClickListener) {
            super(context, selectionListener, showAll);
            inflater = LayoutInflater.from(context);
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // After the base binding, rows of type 101 or 102 are cast to LoginRecordViewHolder
            // and put into edit-password mode; other types keep the base binding.
            switch (getItemViewType(position)) {
                case 101:
                case 102:
                    LoginRecordViewHolder loginHolder = (LoginRecordViewHolder) holder;
                    loginHolder.showEditPasswordMode();
                    break;
                default:
            }
        }

        @Override
        public void loadItems() {

            // A load that is pending or running is left alone rather than started twice; only an
            // absent or finished task is replaced.
            if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
                return;

            loadTask = new BreachLoginListTask(context, loadCallback, localOnly, searchText, selectedLogin);
            // Uses the shared thread pool, so the load does not wait behind other AsyncTasks on
            // the default serial executor.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // breached warning header
            if (viewType == 303) {
                View view = inflater.inflate(R.layout.item_breached_warning, parent, false);
                // The header's clicks go to the listener given at construction; the activity uses
                // it to open the stolen-password info screen.
                return new LearnMoreViewHolder(view, itemClickListener);
            }
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * Handler tied to the thread that creates the activity; it carries the delayed completeCheck
     * posted by onFinished, and onPause clears all its callbacks.
     */
    private final Handler handler = new Handler();

    /**
     * True while this screen believes a scan is running. It stops startScan from starting another
     * and makes onPrepareOptionsMenu clear the menu.
     */
    private boolean checkInProgress;

    /**
     * csidMode comes from the launching intent or saved state. launchedOnce records that this
     * screen started a scan. Both are saved in onSaveInstanceState.
     */
    private boolean csidMode;
    private boolean launchedOnce;

    /**
     * The dialog currently on screen; onPause dismisses it and sets it to null.
     */
    private Dialog currentDialog;
    View securityCheckView;
    RecyclerView resultsList;

    private TextView statusText;
    private TextView titleText;
    private CustomContentLoadingProgressBar progressBar;
    private ImageView checkDoneIcon;

    TextView messageText;

    private BreachResultsAdapter resultsAdapter;

    View noBreachView;

    /**
     * Starts a breach check unless one is already running.
     */
    private void startScan() {
        if (checkInProgress)
            return;
        // launchedOnce is set before the check starts, so a later refreshState with nothing
        // running shows results instead of scanning again.
        launchedOnce = true;
        checkInProgress = true;
        showProgressView();
        CsidCheckManager.getInstance().startCheck();
    }

    /**
     * Cancels the auto breach notification and disables AutoBreachState. It runs on resume when
     * the screen may refresh, and after a completed check while unlocked.
     */
    private void resetAutoBreachState() {
        PostLaunchNotifications.AUTO_BREACH_NOTIFICATION.cancelNotification();
        AutoBreachState.getInstance().setEnabled(false);
    }

    /*
     * initViews initializes all the views (securityCheckView, statusText, titleText, checkDoneIcon,
     * progressBar, messageText, resultsList, noBreachView)
     */
    private void initViews() {
        securityCheckView = findViewById(R.id.security_check_view);
        statusText = (TextView) findViewById(R.id.cdisLoadingStatus);
        titleText = (TextView) findViewById(R.id.loadingTitle);
        checkDoneIcon = (ImageView) findViewById(R.id.checkDone);
        progressBar = ((CustomContentLoadingProgressBar) findViewById(R.id.loading_view_progress_bar));
        messageText = ((TextView) findViewById(R.id.loadingMessage));

        // The add-login button is wired once, here, together with the other views.
        findViewById(R.id.add_login_record).setOnClickListener(new AddAccountClickListener(this));

        initAutoBreachToggle();

        resultsList = (RecyclerView) findViewById(R.id.recyclerview);

        noBreachView = findViewById(R.id.noPasswordStolen);

        // The header click opens the stolen info screen. Edit clicks log analytics and take the
        // LoginInfo from the clicked view's tag.
        resultsAdapter = new BreachResultsAdapter(this, this, false, v -> openStolenInfoScreen());
        resultsAdapter.setClickListener(new LoginItemClickListener(resultsAdapter, resultsList));
        resultsAdapter.setEditListener(v -> {
            AnalyticsEvent.PasswordCheckOngoing_Edit.create().dispatch();
            openEditLogin((LoginInfo) v.getTag());
        });

        resultsList.setLayoutManager(new RecyclerLinearLayoutManager(this));

        resultsList.setAdapter(resultsAdapter);

        // Turning off change animations keeps rows from cross-fading when notifyDataSetChanged
        // rebinds them.
        RecyclerView.ItemAnimator animator = resultsList.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        // showProgressView reads entry 0 of this array, so initViews must run before any progress
        // view is shown.
        statusMessages = getResources().getStringArray(R.array.csid_ongoing_message);
    }

    /* Initializes the weekly auto breach check toggle */
    private void initAutoBreachToggle() {
        updateAutoBreachVisibility();

        final Switch sw = (Switch) findViewById(R.id.autobreach_toggle_button);
        sw.setTypeface(ResourcesCompat.getFont(sw.getContext(), R.font.font_default));
        // Switching on while notifications are blocked shows the opt-in prompt instead. The
        // listener is detached, the switch is unchecked without side effects, and
        // initAutoBreachToggle runs again to reattach the listener. The setting is not saved in
        // that case.
        sw.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (!NotificationManagerCompat.from(CSIDCredentialCheckActivity.this).areNotificationsEnabled()) {
                    BreachNotifier.getInstance().showNotificationOptIn(CSIDCredentialCheckActivity.this);
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(false);
                    initAutoBreachToggle();
                    return;
                }
                AnalyticsEvent.AutoWeeklyBreachCheck_On.create().dispatch();
            } else {
                AnalyticsEvent.AutoWeeklyBreachCheck_Off.create().dispatch();
            }
            // The new value is saved before rescheduling, so AutoBreachChecker reads the updated
            // setting.
            VaultSettings.autoBreachScanEnabled.set(isChecked);
            AutoBreachChecker.getInstance().rescheduleChecks();
        });

        String autobreachTitle = getString(R.string.autobreach_title);
        Spannable autobreachLabel = new SpannableString(getString(R.string.autobreach_description, autobreachTitle));
        // Colours every character after the first autobreachTitle.length() characters; for
        // example, a 12-character title leaves characters 0 to 11 in the default colour.
        autobreachLabel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textLight)), autobreachTitle.length(), autobreachLabel.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sw.setText(autobreachLabel);
    }

    private void initToolbar() {
        // The title and back button are looked up with null checks, so layouts without them still
        // work.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView textView = (TextView) findViewById(R.id.toolbar_title);
        if (textView != null) {
            textView.setText(R.string.csid_security_updates);
        }
        ImageButton backButton = (ImageButton) findViewById(R.id.toolbar_back_button);
        if (backButton != null) {
            backButton.setImageResource(R.drawable.back_button_selector);
            backButton.setOnClickListener(v -> finish());
        }
    }

    private void updateAutoBreachVisibility() {
        // Hides the whole auto breach row when breach detection is not available.
        if (!BreachDetectionCheck.isBreachDetectionAvailable()) {
            findViewById(R.id.autobreachLayout).setVisibility(View.GONE);
            return;
        }

        findViewById(R.id.autobreachLayout).setVisibility(View.VISIBLE);
        // checked only while notifications are allowed
        ((Switch) findViewById(R.id.autobreach_toggle_button)).setChecked(NotificationManagerCompat.from(this).areNotificationsEnabled() && VaultSettings.autoBreachScanEnabled.get());
    }

    /**
     * A running check shows progress. With nothing running, results are loaded if this screen
     * already launched a scan or was not opened in csid mode. Only a first visit in csid mode
     * starts a scan automatically.
     */
    private void refreshState() {
        checkInProgress = CsidCheckManager.getInstance().isChecking();
        if (checkInProgress) {
            showProgressView();
        } else if (launchedOnce || !csidMode) {
            completeCheck(true);
        } else {
            startScan();
        }
    }

    /**
     * Show ongoing message view with whatever status is available.
     */
    private void showProgressView() {
        // Swaps the results list and the no-breach view out for the progress panel.
        securityCheckView.setVisibility(View.VISIBLE);
        resultsList.setVisibility(View.GONE);
        checkDoneIcon.setVisibility(View.GONE);
        noBreachView.setVisibility(View.GONE);
        final int totalCount = CsidCheckManager.getInstance().getTotalCount();
        // With a total of 0, only the preparation header shows, and the title, message and bar are
        // hidden. Otherwise the header reads status out of total, for example 3 of 10.
        if (totalCount == 0) {
            statusText.setText(getString(R.string.csid_security_check_header_prep));
            setVisibilityIfChanged(titleText, View.GONE);
            setVisibilityIfChanged(messageText, View.GONE);
            setVisibilityIfChanged(progressBar, View.GONE);
        } else {
            statusText.setText(getString(R.string.csid_ongoing_check_status, CsidCheckManager.getInstance().getStatus(), totalCount));
            setVisibilityIfChanged(titleText, View.VISIBLE);
            setVisibilityIfChanged(messageText, View.VISIBLE);
            setVisibilityIfChanged(progressBar, View.VISIBLE);
        }
        // Starts the message rotation from the first entry, then waits checkDelayMillis before the
        // ticker runs.
        messageText.setText(statusMessages[0]);
        messageText.postDelayed(progressTicker, checkDelayMillis);
        // Rebuilding the menu lets onPrepareOptionsMenu clear it while checking.
        invalidateOptionsMenu();
    }

    // rotating progress messages
    String[] statusMessages;

    /**
     * Posted on messageText; it is removed in onPause, completeCheck and onFinished.
     */
    final Runnable progressTicker = new RotatingTextRunnable(this);

    protected void resumeScan() {
        refreshState();
    }

    @Override
    protected void onUnlocked() {
        super.onUnlocked();
        refreshState();
    }

    /**
     * Listeners for the slide animations in showScanOutcome: one each for the results list, the
     * security check view and the no-breach view.
     */
    final private Animation.AnimationListener showResultsListener = new ShowViewOnStartListener(this);
    final private Animation.AnimationListener hideSecurityCheckListener = new HideViewOnEndListener(this);
    final private Animation.AnimationListener showNoBreachListener = new ShowSecondViewOnStartListener(this);

    void openStolenInfoScreen() {
        startActivity((new Intent(CSIDCredentialCheckActivity.this, GetStolenPasswordInfoActivity.class)));
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_csidcredential_check);

        initToolbar();
        initViews();

        // Starts as cancelled; setResultBreached later replaces it with RESULT_OK and the
        // isBreached extra.
        setResult(Activity.RESULT_CANCELED);

        // Saved state takes priority over the intent, so a recreated screen keeps its mode and
        // does not scan again after launching one.
        if (savedInstanceState != null) {
            csidMode = savedInstanceState.getBoolean("com.renratro.android.password.vault.activity.action.Csid_Mode", false);
            launchedOnce = savedInstanceState.getBoolean("mIsCsidCheckLaunchedOnce", false);
        } else {
            csidMode = getIntent().getBooleanExtra("com.renratro.android.password.vault.activity.action.Csid_Mode", false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_csid_check, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // When offline, rescan replaces any open dialog with a non-cancelable no-connectivity
            // dialog. Otherwise it logs analytics and calls startScan, which ignores the request
            // if a scan is running.
            case (R.id.menu_rescan): {
                if (!NetworkUtils.isNetworkConnected(this)) {
                    //error dialog
                    if (currentDialog != null)
                        currentDialog.dismiss();
                    currentDialog = CsidDialogs.showNoConnectivityDialog(CSIDCredentialCheckActivity.this,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    currentDialog.setCancelable(false);
                    currentDialog.show();
                } else {
                    AnalyticsEvent.PasswordCheckFromReScan.create().dispatch();
                    startScan();
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering means callbacks made while paused are not received; on resume,
        // refreshState redraws from the manager's current state.
        CsidCheckManager.getInstance().removeListener(this);

        resultsAdapter.cancelLoad();

        // Drops a pending delayed completeCheck, so a check that ended just before pausing is
        // shown by refreshState on resume.
        handler.removeCallbacksAndMessages(null);

        // clear any running animation
        if (securityCheckView != null) {
            securityCheckView.clearAnimation();
        }
        if (resultsList != null) {
            resultsList.clearAnimation();
        }
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
        if (messageText != null) {
            messageText.removeCallbacks(progressTicker);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // While checking, the whole menu is cleared, so rescan cannot be tapped in the middle of a
        // scan.
        if (checkInProgress)
            menu.clear();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CsidCheckManager.getInstance().addListener(this);
        // Otherwise refreshState waits for onUnlocked.
        if (unlocked || !AccessibilityUtils.hasStoredValue()) {
            resetAutoBreachState();
            refreshState();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("com.renratro.android.password.vault.activity.action.Csid_Mode", csidMode);
        outState.putBoolean("mIsCsidCheckLaunchedOnce", launchedOnce);
    }

    /**
     * With results, the breached list is reloaded in the background and the final view is chosen
     * later from the item count. Without results, it goes straight to the outcome with a count of
     * 0.
     */
    private void completeCheck(boolean hasResults) {
        messageText.removeCallbacks(progressTicker);
        if (hasResults) {
            resultsAdapter.loadItems();
            resultsAdapter.notifyDataSetChanged();
        } else {
            showScanOutcome(0);
        }

        // The auto breach state is reset only while the screen is unlocked.
        if (unlocked) {
            resetAutoBreachState();
        }
    }

    /**
     * counts is the list's item count, header included. Any non-zero value marks the result
     * breached and slides the list in. Zero shows the no-breach panel for BreachDetection
     * subscribers; otherwise it shows a non-cancelable dialog that closes the screen. For example,
     * 3 breached logins arrive as a count of 4.
     */
    void showScanOutcome(int counts) {
        // hide security check view
        if (securityCheckView.getVisibility() != View.GONE) {
            // The slide-out starts only if the check panel is still showing, so repeated calls do
            // not animate it again.
            Animation slideOutLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_left);
            slideOutLeft.setAnimationListener(hideSecurityCheckListener);
            securityCheckView.startAnimation(slideOutLeft);
        }

        if (counts != 0) {
            setResultBreached(true);

            if (noBreachView.getVisibility() != View.GONE)
                noBreachView.setVisibility(View.GONE);

            if (resultsList.getVisibility() != View.VISIBLE) {
                // show compromised results list
                Animation slideInRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
                slideInRight.setAnimationListener(showResultsListener);
                resultsList.startAnimation(slideInRight);
            }
        } else {
            if (AccountSession.getInstance().isSubscriptionType("BreachDetection")) {
                setResultBreached(false);

                if (resultsList.getVisibility() != View.GONE)
                    resultsList.setVisibility(View.GONE);

                // Refreshes the auto breach switch so it shows the current setting next to the
                // no-breach panel.
                updateAutoBreachVisibility();

                if (noBreachView.getVisibility() != View.VISIBLE) {
                    // show no breach view
                    Animation slideInRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
                    slideInRight.setAnimationListener(showNoBreachListener);
                    noBreachView.startAnimation(slideInRight);
                }
            } else {
                // Accounts without the subscription leave the result as cancelled.
                setResult(Activity.RESULT_CANCELED);
                //show error dialog
                currentDialog = DialogFactory.createInvalidSubscriberDialog(CSIDCredentialCheckActivity.this, R.string.got_it,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // close screen
                                finish();
                            }
                        });
                currentDialog.setCancelable(false);
                currentDialog.show();
            }
        }
        invalidateOptionsMenu();
    }

    @Override
    public void onPositionChanged(int position) {
        // Passes the adapter's item count, header row included, to choose between the list and the
        // no-breach view.
        showScanOutcome(resultsAdapter.getItemCount());
    }

    /**
     * Ignores a null view and skips the call when the visibility is already the requested one.
     */
    void setVisibilityIfChanged(View view, int visibility) {
        if (view != null) {
            if (view.getVisibility() != visibility) {
                view.setVisibility(visibility);
            }
        }
    }

    protected void openEditLogin(LoginInfo item) {
        Intent intent = new Intent(CSIDCredentialCheckActivity.this, EditLoginAccountActivity.class);
        intent.putExtra("com.renratro.android.password.vault.activity.extra.LoginInfo", item);
        // Sends the login to edit, the ids of every listed item and a flag marking the breached
        // screen, with request code 1.
        intent.putStringArrayListExtra("com.renratro.android.password.vault.activity.extra.LoginInfos", resultsAdapter.getItemIds());
        intent.putExtra("com.renratro.android.password.vault.activity.action.Csid_Breached_Screen", true);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onProgress(final int status, final int totalCount) {
        // The callback may arrive off the main thread, so the view updates are posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(getString(R.string.csid_ongoing_check_status, status, totalCount));
                setVisibilityIfChanged(titleText, View.VISIBLE);
                setVisibilityIfChanged(messageText, View.VISIBLE);
                setVisibilityIfChanged(progressBar, View.VISIBLE);
            }
        });
    }

    @Override
    public void onError(final StatusCode statusCode) {
        // The result is set to cancelled right away, while checkInProgress is cleared later on the
        // UI thread.
        setResult(Activity.RESULT_CANCELED);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkInProgress = false;
                if (currentDialog != null)
                    currentDialog.dismiss();

                // An unsupported subscription shows a dialog that closes the screen. Any other
                // error offers a retry, which calls startScan, or a close.
                if (statusCode == StatusCode.UNSUPPORTED_SUBSCRIPTION) {
                    currentDialog = DialogFactory.createInvalidSubscriberDialog(CSIDCredentialCheckActivity.this, R.string.got_it,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                    currentDialog.setCancelable(false);
                    currentDialog.show();
                } else {
                    //error dialog
                    currentDialog = CsidDialogs.showConnectivityErrorDialog(CSIDCredentialCheckActivity.this,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startScan();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }
                    );

                    currentDialog.setCancelable(false);
                    currentDialog.show();
                }

            }
        });
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onFinished(final boolean hasResult) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkInProgress = false;
                messageText.removeCallbacks(progressTicker);
                if (hasResult) {
                    statusText.setText(getString(R.string.csid_security_check_header_done));
                    setVisibilityIfChanged(progressBar, View.GONE);
                    setVisibilityIfChanged(checkDoneIcon, View.VISIBLE);
                } else {
                    setVisibilityIfChanged(progressBar, View.GONE);
                    setVisibilityIfChanged(checkDoneIcon, View.GONE);
                    setVisibilityIfChanged(resultsList, View.GONE);
                }
                // wait to show the icon for a moment
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        completeCheck(hasResult);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Result read by the caller: RESULT_OK with isBreached set to true or false.
     */
    private void setResultBreached(boolean isBreached) {
        Intent intent = new Intent();
        intent.putExtra("isBreached", isBreached);
        setResult(Activity.RESULT_OK, intent);
    }
}
