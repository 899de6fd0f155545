/*
 * Handles the delete confirmation in EditLoginAccountActivity. The positive button marks the
 * record deleted, lowers the matching complete or incomplete count, sends analytics, cancels the
 * incomplete-records notification when none remain, requests sync and finishes. Any other button
 * brings the keyboard back, and the dialog is dismissed in both cases.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.DialogInterface;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.notification.PostLaunchNotifications;
import com.renratro.passwordvault.sync.SyncManager;
import com.renratro.passwordvault.util.KeyboardUtils;

class DeleteLoginListener implements DialogInterface.OnClickListener {

  final EditLoginAccountActivity activity;

  DeleteLoginListener(EditLoginAccountActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      LoginStore store = new LoginStore();
      store.markLoginDeleted(activity.loginInfo);

      // Subtract the number of complete and incomplete records when deleted
      if (activity.loginInfo.recordType == LoginInfo.TYPE_COMPLETE) {
        VaultSettings.noOfCompleteRecords
            .setValue(VaultSettings.noOfCompleteRecords.getValue() - 1);
      } else if (activity.loginInfo.recordType == LoginInfo.TYPE_PARTIAL) {
        VaultSettings.noOfIncompleteRecords
            .setValue(VaultSettings.noOfIncompleteRecords.getValue() - 1);
      }

      AnalyticsEvent.LoginRecordDelete.create().withLoginInfo(activity.loginInfo).dispatch();

      // Cancel the incomplete notification, if deleted login info is an incomplete one
      // and there are no incomplete records left in the vault
      if (activity.loginInfo.recordType == LoginInfo.TYPE_PARTIAL
          && !EditLoginAccountActivity.hasIncompleteRecords()) {
        PostLaunchNotifications.INCOMPLETE_RECORDS.cancelNotification();
      }

      SyncManager.getInstance().requestSync();

      activity.finish();
    } else {
      KeyboardUtils.showKeyboard(activity);
    }
    // Runs for every button, so the dialog never stays open after a click.
    dialogInterface.dismiss();
  }
}
