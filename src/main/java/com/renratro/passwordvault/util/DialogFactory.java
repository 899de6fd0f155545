/*
 * Builds AlertDialog instances for keyphrase guidance, forced logout, generic info or configurable
 * prompts, invalid subscriptions and success messages, and leaves showing them to the caller. Most
 * of them inflate custom_alert_dialog, fill its title_text and message_text views, and attach it
 * with setView rather than using the builder's own title and message. createInfoDialog only
 * forwards to createConfigurableDialog with the info style. Some dialogs send analytics events
 * from show, dismiss or link-click listeners. Only the two keyphrase dialogs can be cancelled with
 * back or an outside touch.
 */
package com.renratro.passwordvault.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.FeatureFlags;
import com.renratro.pwm.android.sprint.R;

public final class DialogFactory
{
	public static AlertDialog createKeyphraseReminderDialog(Context context,
			DialogInterface.OnClickListener onOkayListener)
	{
		// Has only a positive button, so onOkayListener is the only click callback the caller
		// receives.
		AlertDialog.Builder builder =
				new AlertDialog.Builder(context, R.style.Dialog_Autofill)
				.setPositiveButton(R.string.got_it, onOkayListener)
				.setCancelable(true);

		LayoutInflater inflater = LayoutInflater.from(context);
		// The view is inflated with no parent and only becomes part of the dialog through setView
		// below.
		View view = inflater.inflate(R.layout.custom_alert_dialog, null);
		TextView titleText = ((TextView) view.findViewById(R.id.title_text));
		TextView messageText = ((TextView) view.findViewById(R.id.message_text));
		titleText.setText(R.string.keyphrase_reminder_choose_memorable);
		messageText.setText(R.string.keyphrase_reminder_added_security);

		builder.setView(view);
		AlertDialog dialog = builder.create();

		// The event is sent on every show, not at creation, so a dialog that is built but never
		// shown reports nothing, and one shown twice reports twice.
		dialog.setOnShowListener(dialogInterface -> {
			AnalyticsEvent.RegisterKeyphraseLearnMoreDialogView.create().dispatch();
		});

		return dialog;
	}

	public static AlertDialog createKeyphraseLearnMoreDialog(Context context,
			DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder builder =
				new AlertDialog.Builder(context, R.style.Dialog_Autofill)
				.setPositiveButton(R.string.newonboarding_keyphrase_setup_dialog_dismiss, listener)
				.setCancelable(true);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.keyphrase_learnmore_dialog, null);
		TextView titleText = (TextView) view.findViewById(R.id.title_text);
		TextView messageText = (TextView) view.findViewById(R.id.message_text);
		titleText.setText(R.string.newonboarding_keyphrase_setup_dialog_header);
		messageText.setText(R.string.newonboarding_keyphrase_setup_dialog_message);

		builder.setView(view);
		return builder.create();
	}

	/**
	 * Create dialog message for logging out the user when the password change notification comes in
	 * 
	 * @param context used for resourcing strings
	 * @param dismissListener pointer to lambda listener for dismiss button
	 * @return Initialized AlertDialog for force logout
	 */
	public static AlertDialog createForceLogoutDialog(final Context context, final DialogInterface.OnClickListener dismissListener)
	{
		// Because it is not cancelable, back presses and outside touches are ignored. The OK
		// button, which runs dismissListener and closes the dialog, is the only way for the user
		// to leave.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.Dialog_Info).setPositiveButton(R.string.ok, dismissListener).setCancelable(false);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.custom_alert_dialog, null);
		TextView titleText = (TextView) view.findViewById(R.id.title_text);
		TextView messageText = (TextView) view.findViewById(R.id.message_text);
		titleText.setText(R.string.prompt_force_logout);
		messageText.setText(R.string.prompt_logout_due_password_change);

		alertDialogBuilder.setView(view);

		return alertDialogBuilder.create();
	}

	/***
	 * Creates a dialog with the info style.
	 * @param title can be null
	 * @param message can be null
	 */
	public static AlertDialog createInfoDialog(final Context context,
									 final String title,
									 final String message,
									 final int positiveResId,
									 final int negativeResId,
									 final DialogInterface.OnClickListener listener)
	{
		// The call-expert helper uses this with the phone number as the title and a two-button
		// setup.
		return createConfigurableDialog(context, R.style.Dialog_Info, title, message, positiveResId, negativeResId, listener);
	}

	/***
	 * Creates a configurable dialog. If negativeResId < 1 it wont add the button otherwise another button will be added.
	 * @param title can be null
	 * @param message can be null
	 * @param negativeResId use negativeResId < 1 to exclude this button.
	 */
	public static AlertDialog createConfigurableDialog(  final Context context,
											   final int style,
											   final String title,
											   final String message,
											   final int positiveResId,
											   final int negativeResId,
											   final DialogInterface.OnClickListener listener)
	{
		// The same listener handles both buttons and must tell them apart by its which argument,
		// for example BUTTON_NEGATIVE for cancel.
		AlertDialog.Builder builder =
				new AlertDialog.Builder(context, style)
				.setPositiveButton(positiveResId, listener)
				.setCancelable(false);

		// Any id of zero or below leaves out the negative button, so passing 0 gives a
		// single-button dialog.
		if (negativeResId > 0)
		{
			builder.setNegativeButton(negativeResId, listener);
		}

		final View viewDialog = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog, null);

		TextView lTitle = viewDialog.findViewById(R.id.title_text);

		// A null or empty title hides the view with GONE, so it takes no space. The else branch
		// sets VISIBLE explicitly in case the layout starts hidden.
		if (TextUtils.isEmpty(title))
		{
			lTitle.setVisibility(View.GONE);
		}
		else
		{
			lTitle.setText(title);
			lTitle.setVisibility(View.VISIBLE);
		}

		TextView lMessage = viewDialog.findViewById(R.id.message_text);

		// The message view follows the same rule as the title: null or empty hides it.
		if (TextUtils.isEmpty(message))
		{
			lMessage.setVisibility(View.GONE);
		}
		else
		{
			lMessage.setText(message);
			lMessage.setVisibility(View.VISIBLE);
		}

		builder.setView(viewDialog);

		return builder.create();
	}

	public static AlertDialog createInvalidSubscriberDialog(Context context, int dismissId, DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder builder =
				new AlertDialog.Builder(context, R.style.Dialog_Info)
				.setPositiveButton(dismissId, listener)
				.setCancelable(false);

		// The title and message text come from the UNSUPPORTED_SUBSCRIPTION status code's
		// resources.
		final String title = context.getString(StatusCode.UNSUPPORTED_SUBSCRIPTION.getTitleId());

		// The format argument is an HTML anchor whose href is the feature-flag URL, so the message
		// contains a "here." link once it is parsed.
		final String currentMessage = context.getString(StatusCode.UNSUPPORTED_SUBSCRIPTION.getMessageId(),
				"<a href=\"" + FeatureFlags.getInvalidSubscriberUrl() + "\">here</a>.");
		// The cast relies on fromHtml returning a mutable Spannable, which the loop below needs to
		// remove and add spans.
		final Spannable spannable = (Spannable) Html.fromHtml(currentMessage);

		// Each parsed link is swapped for a subclass with the same URL and the same range, so a
		// tap first sends the click event and then opens the URL through the default behaviour.
		URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
		for (final URLSpan urlSpan : urlSpans)
		{
			int start = spannable.getSpanStart(urlSpan);
			int end = spannable.getSpanEnd(urlSpan);
			// The old span is removed before the new one is set on the saved start and end, so the
			// text never has two handlers on the same range.
			spannable.removeSpan(urlSpan);
			final URLSpan updatedURLSpan = new URLSpan(urlSpan.getURL())
			{
				@Override
				public void onClick(final View widget)
				{
					AnalyticsEvent.InvalidSubscriberDialogClick.create().dispatch();
					super.onClick(widget);
				}
			};
			spannable.setSpan(updatedURLSpan, start, end, 0);
		}

		View view = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog, null);
		TextView titleText = (TextView) view.findViewById(R.id.title_text);
		TextView messageText = (TextView) view.findViewById(R.id.message_text);
		titleText.setText(title);
		messageText.setText(spannable);
		// Without LinkMovementMethod, taps would not reach the span's onClick and the link would
		// be inert.
		messageText.setMovementMethod(LinkMovementMethod.getInstance());

		builder.setView(view);
		AlertDialog dialog = builder.create();

		// This fires on every dismissal, including the button press, so the dismiss event counts
		// all closes.
		dialog.setOnDismissListener(dialogInterface -> {
			AnalyticsEvent.InvalidSubscriberDialogDismiss.create().dispatch();
		});

		dialog.setOnShowListener(dialogInterface -> {
			AnalyticsEvent.InvalidSubscriberDialogView.create().dispatch();
		});

		return dialog;
	}

	/**
	 * Create a success dialog showing the given message
	 *
	 * @param context used for inflating the layout
	 * @return Initialized AlertDialog showing the success message
	 */
	public static AlertDialog createSuccessDialog(final Context context, String message)
	{
		// Has no buttons and is not cancelable, so it stays on screen until code dismisses it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.Dialog_Info).setCancelable(false);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_success, null);
		// The message goes into the dialog_success layout's view with id title.
		TextView messageText = (TextView) view.findViewById(R.id.title);
		messageText.setText(message);

		alertDialogBuilder.setView(view);

		return alertDialogBuilder.create();
	}
}
