/*
 * Shows the breach services learn more screen, choosing the compromised or the safe layout from a
 * boolean intent extra. Below API 26 it locks the screen to portrait, and its close button
 * finishes the activity.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.renratro.pwm.android.sprint.R;

public class BreachUpSellLearnMoreActivity extends BaseAppCompatActivity
{

   /**
    * Boolean extra; when true the compromised layout is shown, otherwise the safe layout.
    */
   public static String EXTRA_COMPROMISED = "compromised";

   @Override
   protected void onCreate(final Bundle savedInstanceState)
   {

      super.onCreate(savedInstanceState);
      final Intent intent = this.getIntent();

      // An intent without the extra reads as false, so the safe layout is the default.
      if (intent.getBooleanExtra(EXTRA_COMPROMISED, false))
      {
         this.setContentView(R.layout.breachservices_learnmore_compromised);
      }
      else
      {
         this.setContentView(R.layout.breachservices_learnmore_safe);
      }

      // Lock to portrait below API 26
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
      {
         this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }

      // Set close button
      this.findViewById(R.id.close).setOnClickListener(view -> BreachUpSellLearnMoreActivity.this.finish());
   }
}
