/*
 * Click handler that logs an add-account analytics event and then opens AddNewLoginAccountActivity
 * from the held activity, marking the add method as manual.
 */
package com.renratro.passwordvault.csid;

import android.content.Intent;
import android.view.View;

import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.ui.activity.AddNewLoginAccountActivity;

class AddAccountClickListener implements View.OnClickListener {
  final CSIDCredentialCheckActivity activity;

  AddAccountClickListener(CSIDCredentialCheckActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    AnalyticsEvent.PasswordCheckOngoing_AddAccount.create().dispatch();
    Intent intent = new Intent(this.activity, AddNewLoginAccountActivity.class);
    intent.putExtra("com.renratro.android.password.vault.activity.extra.AddMethod", "manual");
    // Request code 3 delivers the add screen's result to the activity's onActivityResult.
    this.activity.startActivityForResult(intent, 3);
  }
}
