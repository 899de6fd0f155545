/*
 * Click listener that makes its FeedbackActivity send the feedback email.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;

class FeedbackActionListener implements View.OnClickListener
{

   final FeedbackActivity activity;

   FeedbackActionListener(FeedbackActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public void onClick(View v)
   {
      this.activity.sendFeedbackEmail();
   }
}
