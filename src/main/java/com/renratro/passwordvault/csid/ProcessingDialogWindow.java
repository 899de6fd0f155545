/*
 * Dialog for ProcessingDialog whose back key, when the fragment is cancelable, cancels the running
 * check, reports 0 to the listener and closes.
 */
package com.renratro.passwordvault.csid;

import android.app.Dialog;
import android.content.Context;

class ProcessingDialogWindow extends Dialog {
  final ProcessingDialog owner;

  ProcessingDialogWindow(ProcessingDialog owner, Context context, int theme) {
    super(context, theme);
    this.owner = owner;
  }

  @Override
  public void onBackPressed() {
    if (this.owner.isCancelable()) {
      this.owner.checkTask.cancel(true);
      if (this.owner.listener != null) {
        this.owner.listener.onDismissed(0);
      }

      this.dismiss();
    }
  }
}
