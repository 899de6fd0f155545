package com.renratro.passwordvault.csid;

/**
 * Fires FeatureFlags.getTimeout() ms after the task starts, so the result appears no earlier than
 * the timeout.
 */
class TimeoutRunnable implements Runnable {
  final ProcessingDialog owner;

  TimeoutRunnable(ProcessingDialog owner) {
    this.owner = owner;
  }

  // Shows a result that is already there, otherwise lets the task show it when it finishes.
  @Override
  public void run() {
    if (this.owner.checkDone) {
      this.owner.showResult(this.owner.pendingResult);
    } else {
      this.owner.timeoutElapsed = true;
    }

  }
}
