/*
 * Builders for the two connectivity alerts used by the check dialogs. Both use the Dialog_Autofill
 * style and the shared custom_alert_dialog layout for the title and message. Each method returns a
 * created but unshown AlertDialog, so callers must call show() and may change its cancelability.
 */
package com.renratro.passwordvault.csid;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renratro.pwm.android.sprint.R;

public final class CsidDialogs {

  public static AlertDialog showConnectivityErrorDialog(
      Context context, DialogInterface.OnClickListener retryListener,
      DialogInterface.OnClickListener cancelListener) {
    // Retry and cancel are the buttons. Because the dialog is cancelable, back or an outside touch
    // closes it without calling either listener.
    AlertDialog.Builder builder =
        new AlertDialog.Builder(context, R.style.Dialog_Autofill)
            .setPositiveButton(R.string.csid_connectivity_error_retry, retryListener)
            .setNegativeButton(R.string.cancel, cancelListener)
            .setCancelable(true);
    // Inflated with a null parent because AlertDialog attaches the view through setView.
    View dialogContentView = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog, null);
    ((TextView) dialogContentView.findViewById(R.id.title_text)).setText(R.string.csid_connectivity_error_title);
    ((TextView) dialogContentView.findViewById(R.id.message_text)).setText(R.string.csid_connectivity_error_msg);
    builder.setView(dialogContentView);
    return builder.create();
  }

  public static AlertDialog showNoConnectivityDialog(Context context, DialogInterface.OnClickListener okListener) {
    // Built non-cancelable so that OK is the only exit, although ConfirmDialog resets this from
    // its own flag.
    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Dialog_Autofill)
            .setPositiveButton(R.string.okay, okListener)
            .setCancelable(false);
    View dialogContentView = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog, null);
    ((TextView) dialogContentView.findViewById(R.id.title_text)).setText(R.string.csid_no_connectivity_title);
    ((TextView) dialogContentView.findViewById(R.id.message_text)).setText(R.string.csid_no_connectivity_msg);
    builder.setView(dialogContentView);
    return builder.create();
  }
}
