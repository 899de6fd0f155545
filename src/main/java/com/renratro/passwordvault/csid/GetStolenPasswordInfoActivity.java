/*
 * Screen-locked information screen that shows a static layout with a back button. Where the
 * TechCoachSupported resource is true, it also reveals the tech-support title and an ask-expert
 * entry that opens the call-expert dialog.
 */
package com.renratro.passwordvault.csid;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.renratro.passwordvault.screenlocker.ScreenLockActivity;
import com.renratro.passwordvault.util.CallExpertHelper;
import com.renratro.pwm.android.sprint.R;

public class GetStolenPasswordInfoActivity extends ScreenLockActivity {
  private void setupExitButton() {
    ImageButton exitButton = findViewById(R.id.button_exit);
    // The layout may lack the exit button, so the button is wired only when found.
    if (exitButton != null) {
      exitButton.setImageResource(R.drawable.back_button_selector);
      exitButton.setOnClickListener(v -> finish());
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_get_stolen_password_info);
    setupExitButton();

    // These three views are looked up without null checks, so any layout used while this flag is
    // true must contain all of them.
    if (getResources().getBoolean(R.bool.TechCoachSupported)) {
      View title = findViewById(R.id.tech_support_title);
      title.setVisibility(View.VISIBLE);
      View askExpert = findViewById(R.id.ask_expert);
      View askExpertIcon = findViewById(R.id.ask_expert_icon);
      askExpert.setVisibility(View.VISIBLE);
      askExpertIcon.setVisibility(View.VISIBLE);
      askExpert.setOnClickListener(v -> CallExpertHelper.showCallExpertDialog(this));
    }
  }
}
