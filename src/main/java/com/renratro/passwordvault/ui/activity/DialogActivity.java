/*
 * Shows a title, a message and one button, each taken from a string extra of the launching intent.
 * The static start helper resolves three resource ids to strings and puts them under the public
 * extra keys, so callers may also fill those keys themselves. The button closes through
 * DialogCloseClickListener.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renratro.pwm.android.sprint.R;

/**
 * Shows a message in a dialog style with a single button.
 */
public class DialogActivity extends AppCompatActivity
{

   public static String EXTRA_TITLE = "Title";
   public static String EXTRA_MESSAGE = "Message";
   public static String EXTRA_BUTTON_LABEL = "ButtonLabel";

   /**
    * Starts the dialog activity with the given title, message and button label resources.
    */
   public static void start(final Context context, final int titleId, final int messageId, final int buttonLabelResId)
   {
      // Strings are resolved with the caller's context here, so the activity receives plain text
      // rather than resource ids.
      final Intent i = new Intent(context, DialogActivity.class);
      i.putExtra(DialogActivity.EXTRA_TITLE, context.getString(titleId));
      i.putExtra(DialogActivity.EXTRA_MESSAGE, context.getString(messageId));
      i.putExtra(DialogActivity.EXTRA_BUTTON_LABEL, context.getString(buttonLabelResId));
      context.startActivity(i);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.dialog_activity);

      // A missing extra yields null, which TextView.setText shows as empty text.
      final Intent intent = this.getIntent();
      ((TextView)this.findViewById(R.id.title)).setText(intent.getStringExtra(DialogActivity.EXTRA_TITLE));
      ((TextView)this.findViewById(R.id.message)).setText(intent.getStringExtra(DialogActivity.EXTRA_MESSAGE));
      final Button actionButton = (Button)this.findViewById(R.id.right_button);
      actionButton.setText(intent.getStringExtra(DialogActivity.EXTRA_BUTTON_LABEL));
      // The listener is given this activity so its click can act on the dialog screen.
      actionButton.setOnClickListener(new DialogCloseClickListener(this));
   }

}
