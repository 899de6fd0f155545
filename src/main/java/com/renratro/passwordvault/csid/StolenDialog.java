/*
 * Dialog window for StolenDialogFragment. A back press reports onDismissed(-1) to the fragment's
 * listener, like the cancel button, and then dismisses.
 */
package com.renratro.passwordvault.csid;

import android.app.Dialog;
import android.content.Context;

class StolenDialog extends Dialog {
    final StolenDialogFragment fragment;

    StolenDialog(StolenDialogFragment fragment, Context context, int themeResId) {
        super(context, themeResId);
        this.fragment = fragment;
    }

    @Override
    public void onBackPressed() {
        if (fragment.listener != null) {
            fragment.listener.onDismissed(-1);
        }
        dismiss();
    }
}
