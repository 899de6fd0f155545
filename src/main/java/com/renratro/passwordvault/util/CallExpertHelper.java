package com.renratro.passwordvault.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.FeatureFlags;
import com.renratro.pwm.android.sprint.R;

public class CallExpertHelper
{
	/**
	 * Show a dialog that calls the "Expert" when the call button is pressed
	 * 
	 * @param context the context used to show the dialog and start the dialer
	 */
	public static void showCallExpertDialog(final Context context)
	{
		// A null or empty number ends here, before the view event, so no analytics are sent and no
		// dialog appears.
		final String expertPhoneNumber = FeatureFlags.getExpertPhoneNumber();
		if (TextUtils.isEmpty(expertPhoneNumber))
		{
			return;
		}

		AnalyticsEvent.AskExpertView.create().dispatch();

		DialogInterface.OnClickListener callExpertListener = (dialog, which) ->
		{
			// Every button other than the negative one dials. ACTION_DIAL only opens the dialer
			// with the number filled in, so no call permission is needed.
			if (which == DialogInterface.BUTTON_NEGATIVE)
			{
				dialog.dismiss();
				AnalyticsEvent.AskExpertDismiss.create().dispatch();
			}
			else
			{
				AnalyticsEvent.AskExpertCall.create().dispatch();

				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + expertPhoneNumber));
				context.startActivity(intent);
			}
		};

		// The number is shown as the title and the call_expert text as the message.
		DialogFactory.createInfoDialog(context, expertPhoneNumber, context.getString(R.string.call_expert), R.string.call, R.string.cancel, callExpertListener).show();
	}
}
