package com.renratro.passwordvault.csid;

import android.app.Dialog;
import android.content.Context;

class ConfirmDialogWindow extends Dialog {
  final ConfirmDialog owner;

  ConfirmDialogWindow(ConfirmDialog owner, Context context, int theme) {
    super(context, theme);
    this.owner = owner;
  }

  @Override
  public void onBackPressed() {
    // Back acts only when isCancelable() is true and reports 0, the same code as cancel.
    if (this.owner.isCancelable()) {
      if (this.owner.listener != null) {
        this.owner.listener.onDismissed(0);
      }

      this.dismiss();
    }
  }
}
