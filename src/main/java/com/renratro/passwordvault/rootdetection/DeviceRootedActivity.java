package com.renratro.passwordvault.rootdetection;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renratro.passwordvault.HomeStackExit;
import com.renratro.pwm.android.sprint.R;

/**
 * Tells the user that the app does not run on a rooted device; the button closes the app.
 */
public class DeviceRootedActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_rooted);

        findViewById(R.id.close_app).setOnClickListener(v -> finish());

        HomeStackExit.sendExitBroadcast(this);
    }
}
