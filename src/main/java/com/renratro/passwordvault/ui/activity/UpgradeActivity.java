/*
 * Shows the upgrade layout, fills the header with the upgrade_header text formatted with the app
 * name, and wires the upgrade button to UpgradeClickListener. Each time the screen is created, it
 * also sends the HomeStackExit exit broadcast.
 */
package com.renratro.passwordvault.ui.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renratro.passwordvault.HomeStackExit;
import com.renratro.pwm.android.sprint.R;

public class UpgradeActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.upgrade);

        String appName = getString(R.string.app_name);

        TextView headerView = (TextView) findViewById(R.id.header);
        headerView.setText(getString(R.string.upgrade_header, appName));

        Button upgradeButton = (Button) findViewById(R.id.upgrade);
        upgradeButton.setOnClickListener(new UpgradeClickListener(this));

        HomeStackExit.sendExitBroadcast(this);
    }
}
