/*
 * Process-wide singleton that tracks one background breach check and passes its events to
 * registered listeners. startCheck sets the checking flag and starts CsidBreachVerifierService,
 * and it ignores calls while a check is running. Notifications update status and totalCount and
 * call each listener under the instance lock. An error event or resetAndNotify clears checking, so
 * the next startCheck can begin.
 */
package com.renratro.passwordvault.csid;

import android.content.Context;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.passwordvault.StatusCode;

import java.util.ArrayList;
import java.util.List;

public class CsidCheckManager {
  private static final CsidCheckManager instance = new CsidCheckManager();
  private boolean checking;
  private int status;
  private int totalCount;
  private List<CsidCheckListener> listeners = new ArrayList<>();
  /**
   * Read once when the class loads, so the app context must be configured before getInstance is
   * first used.
   */
  private Context context = (Context) AppConfiguration.getInstance().get("AppContext");

  private CsidCheckManager() {
  }

  public static CsidCheckManager getInstance() {
    return instance;
  }

  private synchronized void reset() {
    this.checking = false;
    this.status = 0;
    this.totalCount = 0;
  }

  public synchronized void addListener(CsidCheckListener listener) {
    if (listener == null) {
      return;
    }

    // Duplicates are kept, so a listener added twice is called twice for each event.
    this.listeners.add(listener);
  }

  public synchronized void removeListener(CsidCheckListener listener) {
    if (listener == null) {
      return;
    }

    this.listeners.remove(listener);
  }

  int getTotalCount() {
    return this.totalCount;
  }

  public boolean isChecking() {
    return this.checking;
  }

  // Event 0 reports a started check, event 2 an error; other events are ignored.
  public synchronized void notifyResult(int event, StatusCode statusCode) {
    // Listeners must not add or remove listeners inside a callback, since the list is iterated
    // under the same lock.
    if (event == 2) {
      this.reset();
    }
    for (CsidCheckListener listener : this.listeners) {
      switch (event) {
        case 0:
          listener.onStarted();
          break;
        case 2:
          listener.onError(statusCode);
      }
    }
  }

  public synchronized void notifyFinished(boolean success) {
    for (CsidCheckListener listener : this.listeners) {
      listener.onFinished(success);
    }
  }

  int getStatus() {
    return this.status;
  }

  /**
   * State is cleared before listeners run, so they already see isChecking() as false; the stop
   * flag reaches them as onFinished's argument.
   */
  synchronized void resetAndNotify(boolean stop) {
    this.reset();
    for (CsidCheckListener listener : this.listeners) {
      listener.onFinished(stop);
    }
  }

  synchronized void notifyProgress(int progress, int total) {
    // A progress of 0 is stored as 1, so status stays nonzero once any progress has been reported.
    // For example, notifyProgress(0, 5) leaves status 1 and totalCount 5.
    this.status = progress == 0 ? 1 : progress;
    this.totalCount = total;
    for (CsidCheckListener listener : this.listeners) {
      listener.onProgress(progress, total);
    }
  }

  public synchronized void startCheck() {
    if (this.isChecking()) {
      return;
    }
    this.checking = true;
    CsidBreachVerifierService.start(this.context);
  }
}
