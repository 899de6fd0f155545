/*
 * Confirmation dialog shown before one login is checked against breach data. Its OK button, or a
 * RESULT_OK return from WhyCheckPasswordInfoActivity, calls confirmCheck. confirmCheck either
 * shows a no-connection alert or hands the login and listener to a new ProcessingDialog, and then
 * dismisses itself. The cancel button and the back handling in ConfirmDialogWindow report 0 to the
 * listener. setLoginInfo should be called before the dialog is shown, because confirmCheck passes
 * loginInfo on as is.
 */
package com.renratro.passwordvault.csid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.util.NetworkUtils;
import com.renratro.pwm.android.sprint.R;

public class ConfirmDialog extends DialogFragment {
  private LoginInfo loginInfo;
  /**
   * Package-visible so ConfirmDialogWindow can report a back press; it may be null, so every
   * caller checks it first.
   */
  DialogListener listener;
  /**
   * Bound in onCreateView and read by confirmCheck, so confirmCheck only works once the view
   * exists.
   */
  private CheckBox alwaysCheckBox;

  void openLearnMore() {
    AnalyticsEvent.PasswordImmediateCheckLearnMore.create().dispatch();
    Intent intent = new Intent(this.getActivity(), WhyCheckPasswordInfoActivity.class);
    // Starting the activity from the fragment returns its result to this fragment's
    // onActivityResult, which matches request code 20.
    this.startActivityForResult(intent, 20);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // A custom Dialog subclass, so the back key can be intercepted and reported through the
    // listener.
    return new ConfirmDialogWindow(this, this.getContext(), this.getTheme());
  }

  void confirmCheck() {
    Context ctx = this.getActivity();
    if (!NetworkUtils.isNetworkConnected(ctx)) {
      // With no network, the listener gets 0, the same code as cancel, and no check runs.
      Dialog dialog = CsidDialogs.showNoConnectivityDialog(this.getContext(), (dialog1, which) -> {
        if (this.listener != null) {
          this.listener.onDismissed(0);
        }
        dialog1.dismiss();
      });
      // The alert copies this fragment's cancelable flag and overrides the non-cancelable default
      // it was built with.
      dialog.setCancelable(this.isCancelable());
      dialog.show();
    } else {
      // The always-check choice is saved only when the box was shown, that is, after at least one
      // immediate check. A hidden box leaves the setting untouched.
      if (this.alwaysCheckBox.getVisibility() == View.VISIBLE) {
        VaultSettings.csidAlwaysCheck.set(this.alwaysCheckBox.isChecked());
        if (this.alwaysCheckBox.isChecked()) {
          AnalyticsEvent.PasswordImmediateCheckAlways.create().dispatch();
        }
      }

      // The processing dialog goes on the activity's fragment manager, so it outlives this
      // dialog's dismiss below.
      FragmentActivity owner = (FragmentActivity) this.getActivity();
      ProcessingDialog dlg = new ProcessingDialog();
      dlg.setLoginInfo(this.loginInfo);
      dlg.setListener(this.listener);
      dlg.show(owner.getSupportFragmentManager(), "CsidProcessingDialog");
      // Copies this dialog's cancelable flag, so back handling in ProcessingDialogWindow follows
      // the same rule.
      dlg.setCancelable(this.isCancelable());
    }

    // Runs on both branches, so this dialog closes whether or not the check started.
    this.dismiss();
  }

  public void setLoginInfo(LoginInfo loginInfo) {
    this.loginInfo = loginInfo;
  }

  public void setListener(DialogListener listener) {
    this.listener = listener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.csid_confirm_dialog, container);
    Button cancelButton = (Button) view.findViewById(R.id.cancel_button);
    cancelButton.setOnClickListener(v -> {
      AnalyticsEvent.PasswordImmediateCheckNotNow.create().dispatch();
      if (this.listener != null) {
        this.listener.onDismissed(0);
      }

      this.dismiss();
    });
    Button okButton = (Button) view.findViewById(R.id.ok_button);
    okButton.setOnClickListener(v -> this.confirmCheck());
    TextView learnMore = (TextView) view.findViewById(R.id.learn_more);
    learnMore.setOnClickListener(v -> this.openLearnMore());
    ImageView learnMoreIcon = (ImageView) view.findViewById(R.id.ic_info);
    learnMoreIcon.setOnClickListener(v -> this.openLearnMore());
    // The font is set in code because the checkbox does not pick up the default font from the
    // layout alone.
    this.alwaysCheckBox = (CheckBox) view.findViewById(R.id.btn_always_check);
    this.alwaysCheckBox.setTypeface(ResourcesCompat.getFont(this.getActivity(), R.font.font_default));
    // The box appears only after ProcessingDialog has finished a lookup once, which sets
    // csidImmediateDoneAtLeastOnce.
    if (VaultSettings.csidImmediateDoneAtLeastOnce.get()) {
      this.alwaysCheckBox.setVisibility(View.VISIBLE);
    } else {
      this.alwaysCheckBox.setVisibility(View.GONE);
    }

    return view;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // WhyCheckPasswordInfoActivity sends RESULT_OK only from its check button.
    if (resultCode == Activity.RESULT_OK && requestCode == 20) {
      // Goes through confirmCheck, so the network test and the processing dialog follow exactly as
      // they do with OK.
      this.confirmCheck();
    }

  }
}
