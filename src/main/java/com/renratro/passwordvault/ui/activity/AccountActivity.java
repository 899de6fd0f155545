/*
 * Builds the account screen, which shows the signed-in username with its saved login count, the
 * phone number and subscription, and switches for fingerprint unlock and weekly breach checks. It
 * also shows cloud backup status and handles buttons for changing the key phrase, logging out,
 * importing accounts and starting a backup. onCreate inflates the layout and binds the views, and
 * may start an email status check. onResume re-reads VaultSettings into every view and registers
 * for SyncManager callbacks, which onPause removes again. Results from child screens come back
 * through onActivityResult, keyed by the request codes below. Helper listener and runnable objects
 * get this activity and call its package-private update and dialog methods.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.res.ResourcesCompat;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.BreachDetectionCheck;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.accountrecovery.ChangePasswordActivity;
import com.renratro.passwordvault.accountrecovery.VerificationDialogFragment;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.applogin.LoginInfoStore;
import com.renratro.passwordvault.autobreach.AutoBreachChecker;
import com.renratro.passwordvault.emailscanner.ImportAccountsActivity;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.fingerprint.FingerprintState;
import com.renratro.passwordvault.keyphrase.ChangeKeyPhraseActivity;
import com.renratro.passwordvault.notification.BreachNotifier;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.passwordvault.provisioning.ProvisioningTask;
import com.renratro.passwordvault.screenlocker.ScreenLockActivity;
import com.renratro.passwordvault.sync.SyncManager;
import com.renratro.passwordvault.util.AccessibilityUtils;
import com.renratro.passwordvault.util.DialogFactory;
import com.renratro.passwordvault.util.SessionManager;
import com.renratro.passwordvault.util.StringUtils;
import com.renratro.passwordvault.util.TaskUtils;
import com.renratro.passwordvault.util.VerificationState;
import com.renratro.pwm.android.sprint.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountActivity extends ScreenLockActivity implements View.OnClickListener, SyncManager.SyncListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell the key
     * phrase, email verification and change password results apart.
     */
    public static final int          REQUEST_KEYPHRASE_CHANGE                  = 11;
    public static final int          REQUEST_EMAIL_VERIFICATION                = 14;
    private final static int         REQUEST_CHANGE_PASSWORD                   = 27;

    /**
     * Greatest gap in milliseconds between two taps on the page container for them to count toward
     * the same tap run.
     */
    private static final int         PAGE_OPEN_CLOSE_DELAY                     = 1500;
    private static final int         NUM_TAPS_OPEN_LOGIN_SCREEN_ANALYSIS_PAGE = 7;

    /**
     * Sentinel count: any value at or below it makes updateLoginRecordCount query the login store
     * rather than trust the count it was given.
     */
    private final int                defaultCode                               = -1;
    private AlertDialog              alertDialog;
    /**
     * The email status check; kept so startLoadTask can refuse to start a second one and onDestroy
     * can cancel it.
     */
    private ProvisioningTask<Void, Void, Void> loadTask;
    private TextView                 emailUsername;
    private ImageView                secureAccountIcon;
    /**
     * lastTapTime and tapCount hold the state of the hidden multi-tap gesture read by
     * handleContainerTap.
     */
    private long                     lastTapTime;

    private View                     subscriptionField;
    private TextView                 mdnText;

    private int                      tapCount;

    Logger                           log                                       = LoggerFactory
            .getLogger(AccountActivity.class);

    /**
     * One shared instance, so updateSecureAccountIcon and bindViews attach and detach the same
     * listener on the email field.
     */
    final View.OnClickListener emailClickListener = new AccountRegistrationClickListener(this);

    /**
     * Hands the stored username to the change password screen as its email extra. The outcome
     * returns under REQUEST_CHANGE_PASSWORD.
     */
    final void openChangePassword() {
        Intent i = new Intent(this, ChangePasswordActivity.class);
        i.putExtra("com.renratro.android.password.vault.activity.extra.Email", VaultSettings.username.get());
        this.startActivityForResult(i, REQUEST_CHANGE_PASSWORD);

    }

    /**
     * Shows the secure-account icon and makes the email row tappable only when the email is
     * unverified and VerificationState asks for verification. Otherwise it hides the icon and
     * strips the listener and background. A null background works as the marker that the row is
     * not tappable yet, so the listener and ripple are applied once. The else branch resets that
     * marker by clearing the background.
     */
    final void updateSecureAccountIcon() {
        if (secureAccountIcon != null) {
            if (!isAccountSecured() && VerificationState.isVerificationNeeded()) {
                secureAccountIcon.setVisibility(View.VISIBLE);
                // Make the email field clickable with the default selectable background
                if (emailUsername.getBackground() == null) {
                    emailUsername.setOnClickListener(emailClickListener);
                    TypedValue outValue = new TypedValue();
                    getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    emailUsername.setBackgroundResource(outValue.resourceId);
                }
            } else {
                secureAccountIcon.setVisibility(View.GONE);
                emailUsername.setOnClickListener(null);
                emailUsername.setBackground(null);
            }
        }
    }

    /**
     * Starts the email status check only when the session has an account id. A task that is still
     * pending or running is left alone, so repeated calls never run two checks at once; a new task
     * is created only after the old one reports FINISHED.
     */
    private void startLoadTask() {
        if (AccountSession.getInstance().hasAccountId() == false) {
            return;
        }
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        loadTask = new EmailStatusCheckTask(this, this);
        loadTask.execute();
    }

    /**
     * The switch is on only when fingerprint unlock is enabled and a cipher exists, so losing
     * either one shows it off.
     */
    private void updateFingerprintToggle() {
        if (fingerprintToggle == null) {
            return;
        }
        // The checked state is set before the listener is attached, so on the first call restoring
        // the state does not reach FingerprintSwitchListener.
        fingerprintToggle.setChecked(FingerprintState.isEnabled() && FingerprintState.hasCipher());
        fingerprintToggle.setOnCheckedChangeListener(new FingerprintSwitchListener(this));
    }

    /**
     * Dismissed and cleared in onPause together with the other dialogs.
     */
    AlertDialog secondaryDialog;

    Switch fingerprintToggle;

    /**
     * Handles the auto-breach switch. Turning it on while app notifications are disabled shows the
     * notification opt-in and reverts the switch. Any other change is logged to analytics, saved
     * to VaultSettings and applied through rescheduleChecks.
     */
    private void onAutoBreachToggleChanged(CompoundButton buttonView, boolean checked) {
        if (checked) {
            // Ask for notification permission if notifications are not enabled
            if (!NotificationManagerCompat.from(AccountActivity.this).areNotificationsEnabled()) {
                BreachNotifier.getInstance()
                        .showNotificationOptIn(this);
                // Returns before saving, so the stored setting and the schedule stay unchanged
                // until the user enables the switch again; the switch shows it off meanwhile.
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked(false);
                buttonView.setOnCheckedChangeListener(this::onAutoBreachToggleChanged);
                return;
            } else {
                AnalyticsEvent.AutoWeeklyBreachCheck_On.create().dispatch();
            }
        } else {
            AnalyticsEvent.AutoWeeklyBreachCheck_Off.create().dispatch();
        }
        VaultSettings.autoBreachScanEnabled.set(checked);
        AutoBreachChecker.getInstance().rescheduleChecks();
    }

    private AlertDialog pendingDialog;

    private ImageView        cloudBackupIcon;
    private TextView         cloudBackupText;

    private View cloudBackupButton;

    /**
     * The toolbar views are looked up with null checks, so a layout without them still works. The
     * back button gets a close icon instead.
     */
    private void setupToolbar() {

        TextView title = findViewById(R.id.toolbar_title);
        if (title != null) {
            title.setText(R.string.account);
        }

        ImageButton closeButton = findViewById(R.id.toolbar_back_button);
        if (closeButton != null) {
            closeButton.setImageResource(R.drawable.close_button_selector);
            closeButton.setOnClickListener(new AccountCloseClickListener(this));
        }
    }

    /**
     * Must run after setContentView. Fields are assigned in order, because updateAccountInfo needs
     * subscriptionField and mdnText, and updateCloudBackupStatus needs the cloud backup button,
     * icon and text already bound.
     */
    private void bindViews() {
        final View container = this.findViewById(R.id.container_account_page);
        container.setOnClickListener(this);

        this.emailUsername = (TextView) this.findViewById(R.id.email_username);

        this.secureAccountIcon = (ImageView) this.findViewById(R.id.ic_secure_account);

        String username = VaultSettings.username.get();

        // Hide the email field if there's an empty username
        final View emailField = findViewById(R.id.email_field);
        if (TextUtils.isEmpty(username) == true)
            emailField.setVisibility(View.GONE);
        else
            emailField.setVisibility(View.VISIBLE);

        if (this.emailUsername != null) {
            // Passing defaultCode forces a fresh count from the login store.
            updateLoginRecordCount(defaultCode, username);
            // This attaches the email listener for any unverified account. updateSecureAccountIcon
            // later narrows that to when verification is needed.
            if (!isAccountSecured())
                this.emailUsername.setOnClickListener(emailClickListener);
        }

        // Reset keyphrase
        View button = this.findViewById(R.id.button_reset_key_phrase);
        if (button != null) {
            button.setOnClickListener(this);
        }

        //Log out
        button = this.findViewById(R.id.button_logout);
        if (button != null) {
            button.setOnClickListener(this);
        }

        subscriptionField = findViewById(R.id.subscription_field);
        // The phone number text is looked up inside the page container, not the whole window.
        mdnText = (TextView) container.findViewById(R.id.text_mdn);

        updateAccountInfo();

        // Fingerprint toggle button
        fingerprintToggle = (Switch) findViewById(R.id.fingerprint_toggle_button);
        final String fpText = getString(R.string.use_fingerprint);
        final Spannable enableText = new SpannableString(getString(R.string.settings_enable_fingerprint, fpText));
        // Everything past the first fpText.length() characters is drawn in the light color,
        // leaving that leading stretch in the default color. The auto-breach description below
        // uses the same scheme.
        enableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textLight)),
                fpText.length(), enableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fingerprintToggle.setText(enableText);
        fingerprintToggle.setTypeface(ResourcesCompat.getFont(this, R.font.font_default));

        // Cloud backup button
        cloudBackupButton = findViewById(R.id.button_cloud_backup);
        if (cloudBackupButton != null) {
            cloudBackupButton.setOnClickListener(this);
        }


        cloudBackupIcon = (ImageView) findViewById(R.id.ic_cloud_backup);
        cloudBackupText = (TextView) findViewById(R.id.text_cloud_backup);

        // Autobreach protection button
        String autoBreachTitle = getString(R.string.autobreach_title);
        final Spannable autoBreachDesc = new SpannableString(getString(R.string.autobreach_description, autoBreachTitle));
        autoBreachDesc.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textLight)),
                autoBreachTitle.length(), autoBreachDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Switch breachSwitch = (Switch) findViewById(R.id.autobreach_toggle_button);
        breachSwitch.setText(autoBreachDesc);

        updateCloudBackupStatus();
    }

    /**
     * Re-reads the fingerprint switch, the auto-breach switch and the secure-account icon. The
     * backup status and login count are refreshed only in onResume.
     */
    final void refreshViews() {
        updateFingerprintToggle();
        updateAutoBreachToggle();
        updateSecureAccountIcon();
    }

    final boolean isAccountSecured() {
        return VaultSettings.accountEmailVerified.get();
    }

    /**
     * Dismisses any earlier dialog first, because alertDialog holds a single dialog at a time. The
     * title view of the custom layout is hidden, so only the message shows.
     */
    private void showKeyPhraseChangedDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        View dlgContentView = getLayoutInflater().inflate(R.layout.custom_alert_dialog, null);
        TextView message = (TextView) dlgContentView.findViewById(R.id.message_text);
        message.setText(R.string.prompt_change_keyphrase_success_with_fp_failed);

        View title = dlgContentView.findViewById(R.id.title_text);
        title.setVisibility(View.GONE);

        alertDialog = new AlertDialog.Builder(this)
                .setView(dlgContentView)
                .setPositiveButton(R.string.ok, new DismissDialogClickListener(AccountActivity.this))
                .show();
    }

    /**
     * When breach detection is unavailable, both the section title and the switch row are hidden
     * and the switch is not touched. Otherwise the switch shows on only if notifications are
     * enabled and the setting is on. As with the fingerprint switch, the first call sets the state
     * before any listener is attached.
     */
    final void updateAutoBreachToggle() {
        if (!BreachDetectionCheck.isBreachDetectionAvailable()) {
            findViewById(R.id.autobreach_title).setVisibility(View.GONE);
            findViewById(R.id.autobreach_toggle).setVisibility(View.GONE);
            return;
        } else {
            findViewById(R.id.autobreach_title).setVisibility(View.VISIBLE);
            findViewById(R.id.autobreach_toggle).setVisibility(View.VISIBLE);
        }

        Switch breachSwitch = findViewById(R.id.autobreach_toggle_button);
        breachSwitch.setChecked(NotificationManagerCompat.from(this).areNotificationsEnabled()
                && VaultSettings.autoBreachScanEnabled.get());
        breachSwitch.setOnCheckedChangeListener(this::onAutoBreachToggleChanged);
    }

    /**
     * Builds the backup text line by line, for example "Cloud Backup", then "\nLast backup …" when
     * a timestamp is saved, then a "\n" error line. The stretch from the first line break up to
     * statusMsgErrorOffset (the last-backup line) is drawn light, and anything added after that
     * offset is drawn in the error color and switches the icon to the error one. With no timestamp
     * and no error there is no line break, so no span is set and the primary icon shows.
     */
    final void updateCloudBackupStatus() {
        // Do not set specific values if this activity is no longer alive
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // show or hide the sync button
        if (!AccountSession.getInstance().isPremium()) {
            cloudBackupButton.setVisibility(View.GONE);
        } else {
            cloudBackupButton.setVisibility(View.VISIBLE);

            StringBuilder statusMsg = new StringBuilder(getString(R.string.cloud_backup));

            long lastBackupTimestamp = VaultSettings.lastCloudBackup.get();
            // A stored value of 0 means no backup time is recorded, so the date line is left out.
            if (lastBackupTimestamp != 0) {
                String dateStr = new SimpleDateFormat("MM/dd/yy hh:mm a")
                        .format(new Date(lastBackupTimestamp));
                statusMsg.append("\n");
                statusMsg.append(getString(R.string.last_cloud_backup, dateStr));
            }

            int statusMsgErrorOffset = statusMsg.length();

            // A missing CloudBackup subscription takes priority over a failed last backup, and at
            // most one error line is added.
            if (!AccountSession.getInstance().isSubscriptionType("CloudBackup")) {
                statusMsg.append("\n");
                statusMsg.append(getString(R.string.error_not_available));
            } else if (VaultSettings.lastCloudBackupFailed.get() == true) {
                statusMsg.append("\n");
                statusMsg.append(getString(R.string.error_cloud_backup));
            }

            int errorStart = statusMsg.indexOf("\n");

            Spannable statusSpannable = new SpannableString(statusMsg);
            if (errorStart >= 0) {
                statusSpannable.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.textLight)),
                        errorStart, statusMsgErrorOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (statusMsgErrorOffset != statusMsg.length()) {
                statusSpannable.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.textColorError)),
                        statusMsgErrorOffset, statusMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                cloudBackupIcon.setImageResource(R.drawable.ic_sync_info_error);
            } else {
                cloudBackupIcon.setImageResource(R.drawable.ic_sync_primary);
            }
            cloudBackupText.setText(statusSpannable);

            // The rotation is started only when none is set or the current one has not begun, so a
            // status refresh during a sync does not restart it.
            if (SyncManager.getInstance().isSyncing()) {
                Animation syncAnimation = cloudBackupIcon.getAnimation();
                if (syncAnimation == null || !syncAnimation.hasStarted()) {
                    startSyncAnimation();
                }
            } else {
                cloudBackupIcon.clearAnimation();
            }
        }
    }

    /**
     * The phone row shows only when an MDN is stored. TextUtils.isEmpty also treats null as empty,
     * and the subscription type is upper-cased into the same email_username format.
     */
    final void updateAccountInfo() {
        String mdn = VaultSettings.mdn.get();
        if (!TextUtils.isEmpty(mdn)) {
            mdnText.setText(
                    getString(R.string.email_username, StringUtils.formatPhoneNumber(mdn), VaultSettings.subscriptionType.get().toUpperCase())
            );
            subscriptionField.setVisibility(View.VISIBLE);
        } else {
            subscriptionField.setVisibility(View.GONE);
        }
    }

    /**
     * A canceled result from this screen is handled in onActivityResult and may restart the email
     * status check.
     */
    protected void openEmailVerificationUpsell() {
        Intent i = new Intent(this, EmailVerificationUpSellActivity.class);
        startActivityForResult(i, REQUEST_EMAIL_VERIFICATION);
    }

    /**
     * Hidden gesture: seven taps, each within 1500 ms of the previous one, open
     * LoginScreenAnalysisActivity. Taps at 0, 1000 and 2000 ms keep counting, but a 1600 ms gap
     * resets the count to 0 before it is incremented to 1. lastTapTime starts at 0, so the first
     * tap always starts a fresh run. The count resets after the page opens. A resource flag turns
     * the whole gesture off.
     */
    protected void handleContainerTap() {
        if (!getResources().getBoolean(R.bool.LoginDetectionInfoScreenSupported))
            return;


        long tapTime = System.currentTimeMillis();
        if (lastTapTime + PAGE_OPEN_CLOSE_DELAY < tapTime)
            tapCount = 0;

        lastTapTime = tapTime;
        tapCount++;
        if (tapCount >= NUM_TAPS_OPEN_LOGIN_SCREEN_ANALYSIS_PAGE) {
            startActivity(new Intent(this, LoginScreenAnalysisActivity.class));
            tapCount = 0;
        }
    }

    /**
     * Clears any running animation and resets the icon to the primary image, replacing a possible
     * error image, before the rotation starts.
     */
    protected void startSyncAnimation() {
        // Do not set specific values if this activity is no longer alive
        if (isFinishing() || isDestroyed()) {
            return;
        }

        cloudBackupIcon.clearAnimation();
        cloudBackupIcon.setImageResource(R.drawable.ic_sync_primary);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        cloudBackupIcon.startAnimation(animation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this result code from the key phrase screen shows the dialog; other results are
        // ignored.
        if (requestCode == REQUEST_KEYPHRASE_CHANGE && resultCode == 1004) {
            showKeyPhraseChangedDialog();

        } else if (requestCode == REQUEST_CHANGE_PASSWORD) {
            // A canceled password change carrying UNSUPPORTED_SUBSCRIPTION refreshes the views
            // that depend on the subscription, the account info and the backup status.
            if (resultCode == RESULT_CANCELED && data != null) {
                StatusCode code = (StatusCode) data.getSerializableExtra("StatusCode");
                if (code == StatusCode.UNSUPPORTED_SUBSCRIPTION) {
                    updateAccountInfo();
                    updateCloudBackupStatus();
                }
            }

        } else if (requestCode == REQUEST_EMAIL_VERIFICATION && resultCode == RESULT_CANCELED ) {
            if(!isAccountSecured())
                startLoadTask();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.button_reset_key_phrase) {
            // Without a stored value, the key phrase screen is not opened and a short toast
            // explains why.
            if (AccessibilityUtils.hasStoredValue() == false) {
                Toast.makeText(this, R.string.error_keyphrase_not_setup, Toast.LENGTH_SHORT).show();
                return;
            }

            Intent i = new Intent(this, ChangeKeyPhraseActivity.class);
            startActivityForResult(i, REQUEST_KEYPHRASE_CHANGE);

        } else if (id == R.id.button_logout) {
            // Clear the account session
            AccountSession.getInstance().clearSession();

            // Go to setup account screen
            Intent i = new Intent(this, SetupAccountActivity.class);
            // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot return to
            // screens of the cleared session.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();

        } else if (id == R.id.button_import_accounts) {
            Intent i = new Intent(this, ImportAccountsActivity.class);
            startActivity(i);

        } else if (id == R.id.container_account_page) {
            handleContainerTap();

        } else if (id == R.id.button_cloud_backup) {
            // Without an account id the user goes to the upsell screen, tagged with a CloudBackup
            // source and action. Otherwise a sync starts at once.
            if (AccountSession.getInstance().hasAccountId() == false) {
                Intent i = new Intent(this, UpsellActivity.class);
                i.putExtra("com.renratro.android.password.vault.activity.extra.SetupAccountSource", "CloudBackup");
                i.setAction("com.renratro.android.password.vault.activity.action.Initiate_Cloud_Backup");
                this.startActivity(i);
            } else {
                SyncManager.getInstance().startSync(null, true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isRedirected() reports true, the layout is never inflated and the view fields stay
        // null.
        if (isRedirected()) {
            return;
        }
        setContentView(R.layout.activity_account);
        setupToolbar();
        bindViews();

        // The email status check starts on creation only when VerificationState asks for
        // verification.
        if(VerificationState.isVerificationNeeded())
            startLoadTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running status check and drops the dialog, so neither outlives the activity.
        TaskUtils.cancelTask(loadTask);
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes what onResume set up: the sync animation stops, the dialogs are closed and the
        // SyncManager listener is removed. As a result, sync callbacks reach this screen only
        // while it is resumed.
        if (cloudBackupIcon != null) {
            cloudBackupIcon.clearAnimation();
        }
        if (pendingDialog != null) {
            pendingDialog.dismiss();
            pendingDialog = null;
        }
        SyncManager.getInstance().removeListener(this);
        if (secondaryDialog != null) {
            secondaryDialog.dismiss();
            secondaryDialog = null;
        }

        // The verification dialog is found by the same tag used in showVerificationDialog.
        VerificationDialogFragment dialog = (VerificationDialogFragment)
                this.getSupportFragmentManager().findFragmentByTag("verification-dialog");
        if (dialog != null && dialog.isAdded()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        // Every view is re-read from settings and the login store, because they may have changed
        // while another screen was in front. Registering as a sync listener comes last, after the
        // views are current.
        super.onResume();
        updateFingerprintToggle();
        updateAutoBreachToggle();
        updateSecureAccountIcon();
        updateCloudBackupStatus();
        updateLoginRecordCount(defaultCode, VaultSettings.username.get());
        SyncManager.getInstance().addListener(this);
    }

    void showErrorDialog(StatusCode statusCode) {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        // Replaces any earlier alertDialog with the invalid-subscriber dialog, whose button only
        // closes it.
        alertDialog = DialogFactory.createInvalidSubscriberDialog(this, R.string.got_it,
                (dialog, which) -> {
                    dialog.dismiss();
                });
        alertDialog.show();
    }

    /***
     * Opens the verification dialog, or shows an error dialog if account creation is not available.
     */
    protected void showVerificationDialog(int mode) {
        // Without the AccountCreation subscription, the invalid-subscriber dialog is shown instead
        // of the verification dialog.
        if (!AccountSession.getInstance().isSubscriptionType("AccountCreation")) {
            DialogFactory.createInvalidSubscriberDialog(this, R.string.got_it,
                    (dialog, which) -> dialog.dismiss()).show();
            return;
        }

        // Do not open the dialog again while it is already shown
        VerificationDialogFragment dialog = (VerificationDialogFragment)
                this.getSupportFragmentManager().findFragmentByTag("verification-dialog");
        if (dialog != null && dialog.isAdded()) {
            return;
        }

        dialog = VerificationDialogFragment.newInstance(mode);
        // The callback gets the same mode as the dialog it serves.
        dialog.setCallback(new AccountRecoveryCallback(this, mode));
        dialog.show(this.getSupportFragmentManager(), "verification-dialog");
    }

    @Override
    public void onSyncStatus(int status, StatusCode code) {
        // runOnUiThread runs the runnable at once when already on the main thread and posts it
        // otherwise, so sync updates touch views only on the main thread.
        runOnUiThread(new AccountStatusRunnable(this, status, code));
    }

    @Override
    public void onPushEvent(String action) {
        super.onPushEvent(action);
        // The push handling is moved to the main thread because it updates views and fragments.
        runOnUiThread(() -> {
            // On an email verification event, update the secure account icon
            if("EMAIL_VERIFICATION".equals(action)) {
                updateSecureAccountIcon();
                // Reopen a shown verification dialog in mode 1
                VerificationDialogFragment dialog = (VerificationDialogFragment)
                        AccountActivity.this.getSupportFragmentManager()
                                .findFragmentByTag("verification-dialog");
                if(dialog != null && dialog.getMode() != 1 && dialog.isAdded()) {
                    dialog.dismiss();
                    showVerificationDialog(1);
                }
            }
        });
    }

    /**
     * A count at or below defaultCode is replaced by the number of type-1 logins read from the
     * store with the session key. For example, 0 gives the "no records" text, 1 uses the singular
     * label and 5 gives "5 " followed by the plural label. An empty or null username is shown as
     * the not-set-up text.
     */
    void updateLoginRecordCount(int count, String username) {
        // Do not set specific values if this activity is no longer alive
        if (isFinishing() || isDestroyed()) {
            return;
        }

        if(count <= defaultCode){
            // Query db
            count = new LoginInfoStore().getLoginsByType(SessionManager.getSessionKey(), 1).size();
        }


        String loginRecords;
        if(count == 0){
            loginRecords = this.getString(R.string.no_login_records);
        } else if(count == 1){
            loginRecords = count + " " + this.getString(R.string.login_record);
        } else {
            loginRecords = count + " " + this.getString(R.string.login_records);
        }

        if(TextUtils.isEmpty(username))
            username = this.getString(R.string.account_not_setup);

        final String vaultEntryStringWithString = this.getString(R.string.email_username, username, loginRecords);
        final Spannable messageSpannable = new SpannableString(vaultEntryStringWithString);

        // Everything from the first line break of the formatted text to its end is drawn in the
        // light color, while the first line keeps the default color.
        messageSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textLight)),
                vaultEntryStringWithString.indexOf("\n"), vaultEntryStringWithString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.emailUsername.setText(messageSpannable);

    }
}
