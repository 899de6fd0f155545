/*
 * Counts failed key-phrase logins and applies escalating timed lockouts, ending in a permanent
 * lockout. The failure count, the stage index, the stage start time and the lockout flag persist
 * in VaultSettings. checkLockout loads the stored count into memory. incrementAttempts raises it
 * only in memory, and saveAttempts writes it back. checkLoginAllowed decides whether another try
 * is permitted and raises the stage. Everything is skipped unless the KeyPhraseBackOffSupported
 * resource is true, and dialogs appear only after setDialogsEnabled(true).
 */
package com.renratro.passwordvault.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.pwm.android.sprint.R;

public final class LoginAttemptTracker {

    private Logger logger = LoggerFactory.getLogger(LoginAttemptTracker.class);

    private Context context;
    /**
     * In-memory failure count. It is stored only by saveAttempts and reloaded only by
     * checkLockout.
     */
    private int loginAttempts;
    /**
     * False by default, so no dialog is shown until setDialogsEnabled(true) is called.
     */
    private boolean dialogsEnabled;
    /**
     * Dialog currently shown. It is dismissed before a new one is built, so at most one is
     * tracked.
     */
    private Dialog dialog;
    /**
     * Selects which lockout analytics event is sent: 1 for verify, 0 for sign-in, and any other
     * value for change.
     */
    private int mode;

    /**
     * Package-private so that LockoutOkListener and DismissClickListener can read them.
     */
    LockoutCallback lockoutCallback;
    DismissCallback dismissCallback;

    public interface LockoutCallback {
        void onLockout();
    }

    public interface DismissCallback {
        void onDismiss();
    }

    public interface AttemptCallback {
        void onReset();
        void onMaxAttemptsReached();
        void onTimeoutIncreased();
        void onRemainingAttempts();
    }

    private AttemptCallback attemptCallback;

    /**
     * When set, dialogs use the custom_alert_dialog layout; otherwise they use the builder's
     * standard title and message.
     */
    private LayoutInflater inflater;

    final void dismissDialog() {
        if (dialog!=null){
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Indexed by the persisted accountLoginTimeout value. Stage 0 means no wait, and stage 5 (128
     * minutes) is the last.
     */
    private final int[] lockoutStages = new int[]{0, 2, 4, 16, 64, 128}; //Time in minutes

    public LoginAttemptTracker(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    private boolean isBackOffSupported() {
        return context.getResources().getBoolean(R.bool.KeyPhraseBackOffSupported);
    }

    private void showLockoutDialog() {
        showAlertDialog(
                context.getString(R.string.prompt_locked_out_of_account),
                context.getString(R.string.prompt_accounts_not_accessible),
                context.getString(R.string.create_new_locker),
                new LockoutOkListener( this)
        );
    }

    public void saveAttempts() {
        // Only the count is written here. The stage and its start time are written by
        // checkLoginAllowed when a stage is raised.
        if (isBackOffSupported()) {
            VaultSettings.accountLoginAttempt.setValue(loginAttempts);
        }
        dismissDialog();
    }

    public boolean checkLockout() {
        // While the permanent flag is set, this shows the lockout dialog and returns false without
        // loading the count.
        if (isLockedOut() && isBackOffSupported()) {
            showLockoutDialog();
            return false;
        } else {
            loginAttempts = VaultSettings.accountLoginAttempt.getValue();
            return true;
        }
    }

    public void resetLockout() {
        // Clears the persisted back-off state but leaves the permanent lockout flag as it is.
        VaultSettings.accountLastLoginAttemptTime.setValue(0L);
        VaultSettings.accountLoginTimeout.setValue(0);
        VaultSettings.accountLoginAttempt.setValue(0);
        loginAttempts = 0;
    }

    public void setDialogsEnabled(boolean dialogsEnabled) {
        this.dialogsEnabled = dialogsEnabled;
    }

    public void incrementAttempts() {
        if (!isBackOffSupported()) {
            return;
        }
        loginAttempts++;
    }

    public boolean isLockedOut() {
        return VaultSettings.accountLockout.getValue();
    }

    public void setLockoutCallback(LockoutCallback lockoutCallback) {
        this.lockoutCallback = lockoutCallback;
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void  setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /*
     * Checks whether another login attempt is allowed, applying the lockout timeouts and
     * showing the related dialogs.
     */
    public boolean checkLoginAllowed() {
        boolean result = false;
        // With back-off off, every attempt is allowed and no state is read or changed.
        if (!isBackOffSupported()) {
            return true;
        }

        int timeoutIndex = VaultSettings.accountLoginTimeout.getValue();
        int timeout = lockoutStages[timeoutIndex];
        long lastLogin = VaultSettings.accountLastLoginAttemptTime.getValue();
        // Milliseconds since the current stage began, cut to whole minutes for the window check.
        long elapsed = (System.currentTimeMillis() - lastLogin);

        // Example: stage 2 (4 minutes) raised 90 seconds ago gives 1 minute elapsed. Since 1 < 4
        // the attempt is refused, and the dialog says "2 minutes and 30 seconds". A negative
        // elapsed time counts as outside the window.
        if (isWithinLockout(timeout, elapsed / (60000))) { // elapsed value is in milliseconds,we're converting it to minutes
            logger.log("ElapsedTime is not yet less zero... Resetting Login Attempt...");
            // Failures made while waiting are discarded.
            loginAttempts = 0;

            if (attemptCallback != null)
                attemptCallback.onReset();

            String remaining = formatDuration(timeout * 60000L, elapsed);
            showDialog(context.getString(R.string.prompt_max_login_tried), context.getString(R.string.prompt_please_try_again_x_times, remaining));

            return result;
        }

        // At the final stage, once any failure is counted, five failures lead to the permanent
        // lockout instead of a longer wait.
        if (timeoutIndex >= lockoutStages.length - 1 && loginAttempts > 0) {
            logger.log("MaxLoginTimeout reached.");

            if (loginAttempts >= 5) {
                logger.log("MaxLoginAttempt reached.");

                if (attemptCallback != null)
                    attemptCallback.onMaxAttemptsReached();

                // mode 1: verify, 0: sign-in, anything else: change key phrase
                if (mode == 1) {
                    AnalyticsEvent.VerifyKeyphraseLockout.create().dispatch();
                } else if(mode == 0){
                    AnalyticsEvent.SigninKeyphraseLockout.create().dispatch();
                } else {
                    AnalyticsEvent.ChangeKeyphraseLockout.create().dispatch();
                }

                // Persisted, so later checkLockout calls show the lockout dialog and return false.
                VaultSettings.accountLockout.setValue(true);
                showLockoutDialog();
                result = true;
            } else {
                logger.log("MaxLoginAttempt has not reached. Remaining attempts...." + (5 - loginAttempts));
                if (attemptCallback != null)
                    attemptCallback.onRemainingAttempts();

                // Example: three failures at the final stage report 2 remaining attempts.
                showAlertDialog(
                        context.getString(R.string.prompt_max_login_tried),
                        context.getString(R.string.prompt_x_remaining_attempt, 5 - loginAttempts),
                        context.getString(R.string.ok),
                        null
                );
                result = true;
            }
        } else {
            // Below the final stage, the fifth failure moves up one stage and restarts both the
            // count and the wait clock. For example, stage 1 with 5 failures becomes stage 2, a
            // 4-minute wait.
            if (loginAttempts >= 5) {
                logger.log("LoginAttempt has reached MaxLoginAttempt... Timeout has been increased");
                loginAttempts = 0;
                timeoutIndex++;
                VaultSettings.accountLoginTimeout.setValue(timeoutIndex);
                VaultSettings.accountLastLoginAttemptTime.setValue(System.currentTimeMillis());

                if (attemptCallback != null)
                    attemptCallback.onTimeoutIncreased();

                String minutes = lockoutStages[timeoutIndex] + " minutes";
                showDialog(context.getString(R.string.prompt_max_login_tried), context.getString(R.string.prompt_please_try_again_x_times, minutes));
            }
            // Fewer than five failures below the final stage allow the attempt without any dialog.
            result = true;
        }
        return result;
    }

    private void showDialog(String title, String message) {
        if (!dialogsEnabled) {
            return;
        }

        // Timeout dialogs use DismissClickListener, so the dismiss callback fires when the user
        // acknowledges them.
        showAlertDialog(title, message, context.getString(R.string.ok), new DismissClickListener(this));
    }

    private void showAlertDialog(String title, String message, String positiveButtonText, DialogInterface.OnClickListener clickListener) {
        if (!dialogsEnabled)
            return;

        dismissDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Dialog_Autofill)
                .setPositiveButton(positiveButtonText, clickListener)
                .setCancelable(false);
        if (inflater != null) {
            View view = inflater.inflate(R.layout.custom_alert_dialog, null);
            TextView tvTitle = view.findViewById(R.id.title_text);
            TextView tvMessage = view.findViewById(R.id.message_text);
            tvTitle.setText(title);
            tvMessage.setText(message);
            builder.setView(view);
        } else {
            builder.setTitle(title);
            builder.setMessage(message);
        }

        dialog = builder.show();
    }

    /**
     * Both arguments are in milliseconds, and the time left is split into whole minutes and
     * seconds. For example, 65000 left gives "1 minute and 5 seconds". Under one second left, or a
     * negative remainder, falls back to "1 second".
     */
    public static String formatDuration(long duration, long elapsed) {
        long timeLeft = duration - elapsed;
        long minutes = timeLeft / (1000 * 60);
        long seconds = (timeLeft % (1000 * 60)) / 1000;
        StringBuilder builder = new StringBuilder();
        if (minutes > 1) {
            builder.append(minutes).append(" minutes");
        } else if (minutes == 1) {
            builder.append(minutes).append(" minute");
        }
        if (seconds >= 1) {
            if (builder.length() != 0) {
                builder.append(" and ");
            }
            builder.append(seconds);
            if (seconds == 1) {
                builder.append(" second");
            } else {
                builder.append(" seconds");
            }
        }
        if (builder.length() == 0) {
            builder.append("1 second");
        }
        return builder.toString();
    }

    /**
     * Includes zero and excludes the timeout. For a 2-minute stage, 0 and 1 elapsed minutes are
     * inside and 2 is outside; a timeout of 0 is never inside.
     */
    protected boolean isWithinLockout(int timeoutInMinutes, long elapsedTimeInMinutes) {
        return ((elapsedTimeInMinutes < timeoutInMinutes) && (0 <= elapsedTimeInMinutes));
    }
}
