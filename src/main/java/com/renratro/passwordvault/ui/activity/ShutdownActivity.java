/*
 * Shows a shutdown screen whose header includes the app name, and wires the close button to
 * ShutdownClickListener. The HomeStackExit exit broadcast is sent once in onCreate, after the
 * views are set up.
 */
package com.renratro.passwordvault.ui.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renratro.passwordvault.HomeStackExit;
import com.renratro.pwm.android.sprint.R;

public class ShutdownActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shutdown);

        String appName = getString(R.string.app_name);

        TextView header = findViewById(R.id.header);
        // The app name fills the format argument of shutdown_header.
        header.setText(getString(R.string.shutdown_header, appName));

        Button closeAppButton = findViewById(R.id.close_app);
        closeAppButton.setOnClickListener(new ShutdownClickListener(this));

        HomeStackExit.sendExitBroadcast(this);
    }
}
