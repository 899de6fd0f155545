/*
 * Dialog for SafeDialogFragment whose back key always reports 1 and closes, whatever the
 * cancelable flag.
 */
package com.renratro.passwordvault.csid;

import android.app.Dialog;
import android.content.Context;

class SafeDialogWindow extends Dialog {
  final SafeDialogFragment owner;

  SafeDialogWindow(SafeDialogFragment owner, Context context, int theme) {
    super(context, theme);
    this.owner = owner;
  }

  @Override
  public void onBackPressed() {
    if (this.owner.listener != null) {
      this.owner.listener.onDismissed(1);
    }

    this.dismiss();
  }
}
