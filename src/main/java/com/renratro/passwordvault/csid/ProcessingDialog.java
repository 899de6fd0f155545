/*
 * Runs one immediate breach check for a single login and picks the dialog that shows its result.
 * Each onStart cancels any earlier task and launches CheckTask, whose onPreExecute posts
 * TimeoutRunnable. The result is shown through showResult only once both the task has finished and
 * the timeout has passed, whichever comes later. checkDone, timeoutElapsed and pendingResult are
 * the handshake state shared by the task and the timer. onStop removes the timer and cancels the
 * task, and a later onStart runs the check again.
 */
package com.renratro.passwordvault.csid;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.FeatureFlags;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginInfoStore;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.passwordvault.subscription.SubscriptionService;
import com.renratro.passwordvault.util.DialogFactory;
import com.renratro.passwordvault.util.SessionManager;
import com.renratro.passwordvault.util.TaskUtils;
import com.renratro.pwm.android.sprint.R;

import java.util.List;

public class ProcessingDialog extends DialogFragment {
  private Logger logger = LoggerFactory.getLogger(ProcessingDialog.class);
  /**
   * Created with no looper argument, so it posts to the thread that constructs this fragment.
   */
  private final Handler handler = new Handler();
  private final Runnable timeoutRunnable = new TimeoutRunnable(this);
  private LoginInfo loginInfo;
  DialogListener listener;
  /**
   * Package-visible so ProcessingDialogWindow can cancel it on a back press.
   */
  CheckTask checkTask;
  /**
   * Set by CheckTask when it finishes; TimeoutRunnable reads it to decide whether to show
   * pendingResult.
   */
  boolean checkDone;
  /**
   * Set by TimeoutRunnable when the delay passes before the task is done; onPostExecute then shows
   * the result directly.
   */
  boolean timeoutElapsed;
  /**
   * Holds the task's result until the timer fires.
   */
  int pendingResult;

  @Override
  public void onStop() {
    super.onStop();
    // Drops the pending timeout, so it cannot fire after the fragment has stopped.
    this.handler.removeCallbacksAndMessages(null);
    TaskUtils.cancelTask(this.checkTask);
  }

  @Override
  public void onStart() {
    super.onStart();
    // A restart after onStop runs the whole check again from scratch, including a fresh timeout.
    TaskUtils.cancelTask(this.checkTask);
    this.checkTask = new CheckTask();
    this.checkTask.execute(new Void[0]);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // A custom Dialog subclass, so the back key cancels the task and reports to the listener.
    return new ProcessingDialogWindow(this, this.getContext(), this.getTheme());
  }

  /**
   * Clears the flags and pending timeout first, so a stale timeout cannot show the result twice.
   * Values other than 1, 0, -1 and -2 show no dialog and still reach dismiss().
   */
  void showResult(int result) {
    this.checkDone = false;
    this.timeoutElapsed = false;
    this.pendingResult = 0;
    this.handler.removeCallbacksAndMessages(null);
    AnalyticsEvent.PasswordImmediateCheckDone.create().dispatch();
    // Captured for the retry lambda, which runs after this fragment is dismissed.
    FragmentActivity owner = (FragmentActivity) this.getActivity();
    if (result == 1) {
      StolenDialogFragment stolenDialog = new StolenDialogFragment();
      stolenDialog.setListener(this.listener);
      stolenDialog.show(owner.getSupportFragmentManager(), "CsidStolenDialog");
      AnalyticsEvent.TotalStolenAccounts.create().dispatch();
    } else if (result == 0) {
      SafeDialogFragment safeDialog = new SafeDialogFragment();
      safeDialog.setListener(this.listener);
      safeDialog.show(owner.getSupportFragmentManager(), "CsidSafeDialog");
    } else if (result == -1) {
      Dialog errorDialog = CsidDialogs.showConnectivityErrorDialog(this.getContext(), (dialog, which) -> {
        // Retry builds a new ProcessingDialog with the same login and listener instead of reusing
        // this one, which is dismissed below.
        ProcessingDialog dlg = new ProcessingDialog();
        dlg.setLoginInfo(this.loginInfo);
        dlg.setListener(this.listener);
        dlg.show(owner.getSupportFragmentManager(), "CsidProcessingDialog");
        dlg.setCancelable(this.isCancelable());
      }, (dialog, which) -> {
        if (this.listener != null) {
          this.listener.onDismissed(0);
        }

        dialog.dismiss();
      });
      errorDialog.show();
      errorDialog.setCancelable(this.isCancelable());
    } else if (result == -2) {
      // No listener is passed, so the DialogListener receives nothing for this result.
      Dialog errorDialog = DialogFactory.createInvalidSubscriberDialog(this.getContext(), R.string.got_it, null);
      errorDialog.setCancelable(false);
      errorDialog.show();
    }

    // onToggle reports the breached state only for a definite result; -1 and -2 leave it alone.
    if (this.listener != null) {
      if (result == 1) {
        this.listener.onToggle(true);
      } else if (result == 0) {
        this.listener.onToggle(false);
      }
    }

    this.dismiss();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_Csid);
  }

  public void setLoginInfo(LoginInfo loginInfo) {
    this.loginInfo = loginInfo;
  }

  public void setListener(DialogListener listener) {
    this.listener = listener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.csid_processing_dialog, container);
    Button cancelButton = (Button) view.findViewById(R.id.cancel_button);
    cancelButton.setOnClickListener(v -> {
      // checkTask is created in onStart, before the button can be tapped. A cancelled AsyncTask
      // skips onPostExecute, so showResult is not reached through the task.
      this.checkTask.cancel(true);
      if (this.listener != null) {
        this.listener.onDismissed(0);
      }

      this.dismiss();
    });
    return view;
  }

  class CheckTask extends AsyncTask<Void, Void, Integer> {
    /**
     * Count of breached logins, written to noOfStolenPasswords in onPostExecute.
     */
    int breachedCount;

    private CheckTask() {
    }

    // Returns 1 when breached, 0 when safe, -1 on error and -2 without a subscription.
    @Override
    protected Integer doInBackground(Void... params) {
      int result = 0;

      try {
        // When the subscription API is supported, the MDN response is refreshed first, and a
        // missing BreachDetection subscription ends the check with -2 before any lookup.
        if (ProcessingDialog.this.getResources().getBoolean(R.bool.isSubscriptionApiSupported)) {
          SubscriptionService.getInstance().fetchMdnResponse(VaultSettings.mdn.get());
          if (!AccountSession.getInstance().isSubscriptionType("BreachDetection")) {
            return -2;
          }
        }

        LoginInfoStore store = new LoginInfoStore();
        List<LoginInfo> loginInfos = store.getCategorizedLogins(SessionManager.getSessionKey()).breachedLogins;
        // The count is the number of breached logins, or 0 if the list is null. It is read again
        // after updateLogin, so this login is counted once and only while it is breached.
        this.breachedCount = loginInfos != null ? loginInfos.size() : 0;
        // The record's found flag, read after verifyRecord, is copied to the login and saved
        // before the count is taken again.
        BreachRecord breached = BreachRecord.toBreachRecord(ProcessingDialog.this.loginInfo);
        BreachCheckClient.getInstance(ProcessingDialog.this.getActivity()).verifyRecord(breached);
        // Set as soon as verifyRecord returns without throwing, whatever it found; this makes the
        // always-check box visible in ConfirmDialog.
        VaultSettings.csidImmediateDoneAtLeastOnce.set(true);
        ProcessingDialog.this.loginInfo.isBreached = breached.found;
        LoginStore loginStore = new LoginStore();
        loginStore.updateLogin(ProcessingDialog.this.loginInfo);
        loginInfos = store.getCategorizedLogins(SessionManager.getSessionKey()).breachedLogins;
        this.breachedCount = loginInfos != null ? loginInfos.size() : 0;
        if (breached.found) {
          return 1;
        }
        result = 0;
      } catch (Exception ex) {
        ProcessingDialog.this.logger.error("Error during CSID processing.", ex, new Object[0]);
        return -1;
      }

      return result;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      ProcessingDialog.this.checkDone = false;
      ProcessingDialog.this.timeoutElapsed = false;
      // Clears a timer left from an earlier run before posting a new one, so only one timeout is
      // ever pending.
      ProcessingDialog.this.handler.removeCallbacksAndMessages(null);
      // Example with a 3000 ms timeout: if the task ends at 1000 ms, its result waits in
      // pendingResult until the timer fires at 3000 ms; if it ends at 5000 ms, the timer sets
      // timeoutElapsed at 3000 ms and the task shows the result itself.
      ProcessingDialog.this.handler.postDelayed(ProcessingDialog.this.timeoutRunnable, FeatureFlags.getTimeout());
    }

    @Override
    protected void onPostExecute(Integer result) {
      // Written only for a definite result, so errors keep the stored count.
      if (result >= 0) {
        VaultSettings.noOfStolenPasswords.set(this.breachedCount);
      }
      // Either stores the result for the timer or, if the timer has already fired, shows it at
      // once.
      ProcessingDialog.this.checkDone = true;
      if (!ProcessingDialog.this.timeoutElapsed) {
        ProcessingDialog.this.pendingResult = result;
      } else {
        ProcessingDialog.this.showResult(result);
      }

    }
  }
}
