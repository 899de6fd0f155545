/*
 * Click listener that closes its FeedbackActivity by finishing it.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;

class FeedbackCloseListener implements View.OnClickListener
{

   final FeedbackActivity activity;

   FeedbackCloseListener(FeedbackActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public void onClick(View v)
   {
      this.activity.finish();
   }
}
