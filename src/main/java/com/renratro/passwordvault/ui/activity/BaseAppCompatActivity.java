/*
 * Base activity that optionally blocks screenshots, listens for a local exit broadcast and may
 * redirect before a subclass starts work. During creation it checks in order for shutdown,
 * upgrade, migration and a rooted device. The first match broadcasts exit, finishes, opens its
 * target screen and sets redirected, which subclasses read through isRedirected. onResume
 * refreshes fingerprint and accessibility state each time the screen comes back.
 */
package com.renratro.passwordvault.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.passwordvault.FeatureFlags;
import com.renratro.passwordvault.HomeStackExit;
import com.renratro.passwordvault.accessibility.AccessibilityController;
import com.renratro.passwordvault.fingerprint.FingerprintState;
import com.renratro.passwordvault.migration.accountmigration.BetaToProdMigrationActivity;
import com.renratro.passwordvault.migration.accountmigration.MigrationHelper;
import com.renratro.passwordvault.rootdetection.DeviceRootedActivity;
import com.renratro.passwordvault.rootdetection.RootDetectionCache;
import com.renratro.pwm.android.sprint.R;

public class BaseAppCompatActivity extends AppCompatActivity {

  private BroadcastReceiver exitReceiver;

  protected boolean redirected;

  protected boolean isRedirected() {
    return redirected;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Disable screenshots if configured
    if (getResources().getBoolean(R.bool.DisableScreenshots)) {
      // FLAG_SECURE keeps the window out of screenshots and recordings when the resource flag is
      // on.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    // Registered before the redirect checks, so every instance listens until onDestroy unregisters
    // it.
    this.exitReceiver = new ExitBroadcastReceiver2(this);
    LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver,
        new IntentFilter("com.renratro.android.home.intent.stack.action.Exit"));

    // Shutdown if necessary and finish
    if (FeatureFlags.isShutdownRequired()) {
      // Only the first matching case in this chain runs; each one finishes this activity and
      // starts its target screen.
      HomeStackExit.sendExitBroadcast(this);
      this.finish();
      startActivity(new Intent(this, ShutdownActivity.class));
      redirected = true;
      // upgrade if necessary and finish
    } else if (FeatureFlags.isUpgradeRequired()) {
      HomeStackExit.sendExitBroadcast(this);
      this.finish();
      startActivity(new Intent(this, UpgradeActivity.class));
      redirected = true;
      // migrate if necessary and finish
    } else if (MigrationHelper.needsMigration(this)) {
      HomeStackExit.sendExitBroadcast(this);
      this.finish();
      startActivity(new Intent(this, BetaToProdMigrationActivity.class));
      redirected = true;
    } else if (RootDetectionCache.isRooted()) {
      HomeStackExit.sendExitBroadcast(this);
      this.finish();
      startActivity(new Intent(this, DeviceRootedActivity.class));
      redirected = true;
    }

    // Runs even after a redirect.
    FeatureFlags.update(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (exitReceiver != null) {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    FingerprintState.refreshState(this);
    AccessibilityController.getInstance(this).refresh(null, 1);
  }
}
