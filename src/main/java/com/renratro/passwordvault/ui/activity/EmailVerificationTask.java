/*
 * Background task for the email verification upsell screen: it fetches the account's sync status
 * from ProvisioningManager and reacts on the main thread. onPreExecute shows the screen's loading
 * view and sets the message that the error toast later passes to getMessage. doInBackground stores
 * the LoginResult, taking it from the StandardException when the fetch fails. onPostExecute hides
 * the loading view, then either shows an unsupported-subscription dialog that closes the screen,
 * toasts an error, marks the email verified and finishes with RESULT_OK, or reports that an email
 * was sent.
 */
package com.renratro.passwordvault.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.provisioning.ProvisioningManager;
import com.renratro.passwordvault.provisioning.ProvisioningTask;
import com.renratro.passwordvault.util.DialogFactory;
import com.renratro.passwordvault.util.VerificationState;
import com.renratro.pwm.android.sprint.R;

class EmailVerificationTask extends ProvisioningTask<Void, Void, Void>
{

   /**
    * The screen whose logger, loadingView and resendButton this task reads and updates.
    */
   final EmailVerificationUpSellActivity activity;
   /**
    * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
    * main thread.
    */
   private LoginResult result;

   EmailVerificationTask(final EmailVerificationUpSellActivity activity, final Context context)
   {
      super(context);
      this.activity = activity;
   }

   @Override
   protected Void doInBackground(Void... params)
   {
      try
      {
         this.result = ProvisioningManager.getInstance(this.activity.getApplicationContext()).fetchSyncStatus();
      }
      catch (final StandardException ex)
      {
         this.activity.logger.error("Error while verifying email.", ex);
         // A failed fetch still leaves a result, so onPostExecute always has a status code to
         // branch on.
         this.result = ex.getResult();
      }
      return null;
   }

   @Override
   protected void onPreExecute()
   {
      // The loading view may be absent, so it is shown and hidden only when present.
      if (this.activity.loadingView != null)
      {
         this.activity.loadingView.show();
      }
      this.setMessage(this.activity.getString(R.string.error_send_verification));
   }

   @Override
   protected void onPostExecute(final Void param)
   {
      if (this.activity.loadingView != null)
      {
         this.activity.loadingView.hide();
      }
      if (this.result.getStatusCode() != StatusCode.OK)
      {
         if (this.result.getStatusCode() == StatusCode.UNSUPPORTED_SUBSCRIPTION)
         {
            DialogFactory.createInvalidSubscriberDialog(this.context, R.string.got_it, (dialogInterface, i) -> {
               dialogInterface.dismiss();
               EmailVerificationTask.this.activity.finish();
            }).show();
         }
         else
         {
            Toast.makeText(this.context, this.result.getMessage(this.message), Toast.LENGTH_SHORT).show();
         }
         // Any non-OK status re-enables the resend button so the user can try again.
         this.activity.resendButton.setEnabled(true);
      }
      else if (this.result.isEmailVerified())
      {
         // Verification is recorded both in VerificationState and in VaultSettings before the
         // screen closes.
         VerificationState.verificationOverridden = true;
         VaultSettings.accountEmailVerified.setValue(true);
         // An activity that is already finishing gets no toast, no result and no second finish.
         if (!this.activity.isFinishing())
         {
            Toast.makeText(this.context, R.string.email_already_verified, Toast.LENGTH_SHORT).show();
            this.activity.setResult(Activity.RESULT_OK);
            this.activity.finish();
         }
      }
      else
      {
         Toast.makeText(this.context, R.string.email_sent, Toast.LENGTH_SHORT).show();
         // Status OK without a verified email means a verification email went out, so resend is
         // offered again.
         this.activity.resendButton.setEnabled(true);
      }
   }
}
