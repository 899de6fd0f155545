/*
 * Screen-locked explanation screen that ConfirmDialog opens with request code 20. Its check button
 * returns RESULT_OK so that the dialog starts the check, its close button just finishes, and its
 * learn-more button opens GetStolenPasswordInfoActivity on top.
 */
package com.renratro.passwordvault.csid;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;

import com.renratro.passwordvault.screenlocker.ScreenLockActivity;
import com.renratro.pwm.android.sprint.R;

public class WhyCheckPasswordInfoActivity extends ScreenLockActivity {
  private void setupExitButton() {
    ImageButton exitButton = (ImageButton) this.findViewById(R.id.button_exit);
    // The exit button is wired only if the layout has it, while setupButtons expects both of its
    // buttons to exist.
    if (exitButton != null) {
      exitButton.setImageResource(R.drawable.close_button_selector);
      exitButton.setOnClickListener(v -> this.finish());
    }
  }

  private void setupButtons() {
    Button checkButton = (Button) this.findViewById(R.id.button_check);
    checkButton.setOnClickListener(v -> this.returnToCheck());
    Button learnMoreButton = (Button) this.findViewById(R.id.button_learn_more);
    learnMoreButton.setOnClickListener(v -> this.openLearnMore());
  }

  /**
   * Returning RESULT_OK makes ConfirmDialog run the check. Exiting with the close button sets no
   * result and starts nothing.
   */
  void returnToCheck() {
    this.setResult(RESULT_OK);
    this.finish();
  }

  void openLearnMore() {
    Intent intent = new Intent(this, GetStolenPasswordInfoActivity.class);
    // Started without asking for a result, so returning from it leaves this screen open and sets
    // no result.
    this.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_why_check_password_info);
    this.setupExitButton();
    this.setupButtons();
  }
}
