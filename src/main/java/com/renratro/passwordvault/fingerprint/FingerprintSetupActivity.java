/*
 * Shows the screen that offers fingerprint unlock, with a setup button and a not-now button. Setup
 * opens registration through FingerprintDialogs, either on click or, when the Register extra is
 * true, automatically shortly after creation. A confirmed registration reaches launchNextAndFinish
 * through FingerprintSetupCallback. Not now and a confirmed registration both start the optional
 * NextActivity intent in a fresh task and close this screen; the toolbar close button only closes
 * it.
 */
package com.renratro.passwordvault.fingerprint;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.screenlocker.ScreenLockActivity;
import com.renratro.pwm.android.sprint.R;

public class FingerprintSetupActivity extends ScreenLockActivity implements View.OnClickListener
{
	/**
	 * Boolean intent extra; when true, onCreate opens registration without a tap.
	 */
	public static String REGISTER_EXTRA = "Register";
	/**
	 * Holds only a failure dialog, because showDialog returns null when the registration fragment
	 * is shown.
	 */
	AlertDialog dialog;
	final FingerprintCallback callback = new FingerprintSetupCallback(this);

	/**
	 * Creates the toolbar
	 */
	private void initToolbar()
	{
		TextView toolbarTitle = (TextView)findViewById(R.id.toolbar_title);
		if (toolbarTitle != null)
		{
			toolbarTitle.setText(R.string.fingerprint_setup);
		}

		ImageButton backBtn = (ImageButton) findViewById(R.id.toolbar_back_button);
		if(backBtn != null)
		{
			backBtn.setImageResource(R.drawable.close_button_selector);

			backBtn.setOnClickListener(new CloseClickListener(this));
		}


		Toolbar actionBarLayout =(Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(actionBarLayout);
	}

	void launchNextAndFinish()
	{
		Intent intent = getIntent();
		if (intent.hasExtra("NextActivity"))
		{
			// The NextActivity extra carries the Intent to continue with. The new-task and
			// clear-task flags make it replace the back stack instead of stacking on top of it.
			Intent newIntent = intent.getParcelableExtra("NextActivity");
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(newIntent);
		}
		this.finish();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.setup_fingerprint:
				dialog = FingerprintDialogs.showDialog(this, "Upsell", null, callback, null);
				break;
			case R.id.button_not_now:
				launchNextAndFinish();
				break;
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Returns before any layout is set when isRedirected reports true.
		if(isRedirected())
			return;

		setContentView(R.layout.activity_finger_print_setup);

		initToolbar();

		AnalyticsEvent.FingerPrintUpSellScreenView.create().dispatch();

		TextView title = (TextView) findViewById(R.id.on_boarding_title);
		TextView description = (TextView) findViewById(R.id.on_boarding_description);
		ImageView image = (ImageView) findViewById(R.id.image);

		if (title != null)
		{
			title.setText(R.string.use_fingerprint_instead);
		}

		if (description != null)
		{
			description.setVisibility(View.GONE);
		}

		if (image != null)
		{
			image.setImageResource(R.drawable.setupfingerprint);
		}

		Button button = (Button) findViewById(R.id.setup_fingerprint);
		button.setOnClickListener(this);

		findViewById(R.id.button_not_now).setOnClickListener(this);


		boolean showLightBox = getIntent().getBooleanExtra(REGISTER_EXTRA, false);
		if(showLightBox)
		{
			//delay showing the light box
			Handler h = new Handler();
			// Posted 100 ms later rather than shown at once, so the dialog opens after onCreate
			// has returned.
			h.postDelayed(new ShowUpsellRunnable(this), 100);
		}
	}

	@Override protected void onPause()
	{
		super.onPause();
		// Dismissed on pause and the field cleared, so a later pause does not dismiss the same
		// dialog again.
		Dialog shownDialog = dialog;
		if (shownDialog != null)
		{
			shownDialog.dismiss();
			dialog = null;
		}
	}
}
