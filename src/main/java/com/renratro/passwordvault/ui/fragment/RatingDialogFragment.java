/*
 * Non-cancelable rating prompt. Its two buttons either record a rating and open the app's store
 * page, or record a dismissal. Each creation logs a view event and stamps the last-shown time in
 * VaultSettings, setting the annual start time only while it is still 0. Source and breach status
 * are set by the caller, carried across recreation through the saved state and attached to every
 * analytics event.
 */
package com.renratro.passwordvault.ui.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.pwm.android.sprint.R;

public class RatingDialogFragment extends DialogFragment implements View.OnClickListener
{
    /**
     * Optional label for analytics events; null or empty text leaves it out.
     */
    private String source;
    /**
     * Sent with every analytics event; 0 when never set.
     */
    private int breachStatus;

    public void setBreachStatus(int breachStatus) {
        this.breachStatus = breachStatus;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Back presses and outside touches cannot close the dialog; the buttons call dismiss
        // themselves.
        setCancelable(false);

        // Restores the values written in onSaveInstanceState(). Key names must match on both sides.
        if (savedInstanceState != null)
        {
            source = savedInstanceState.getString("source");
            breachStatus = savedInstanceState.getInt("breachStatus", 0);
        }

        // Tracked after the restore, so a recreated dialog reports its original source and breach
        // status; this runs on every onCreate, including recreation.
        trackEvent(AnalyticsEvent.RatingDialogView);

        // A value of 0 means not yet set, so the annual start is written once, while the
        // last-shown time is overwritten on every creation.
        if (VaultSettings.ratingAnnualStartShownTime.getValue() == 0L)
        {
            VaultSettings.ratingAnnualStartShownTime.setValue(System.currentTimeMillis());
        }

        VaultSettings.ratingLastShownTime.setValue(System.currentTimeMillis());
    }

    @Override
    public void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);

        state.putString("source", source);
        state.putInt("breachStatus", breachStatus);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Inflated with no parent because AlertDialog receives it through setView.
        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_rating, null);
        AlertDialog dialog = new AlertDialog
            .Builder(requireContext(), R.style.Dialog_Ratings).setView(dialogView).create();

        // The buttons live in the custom view, so their clicks are wired to this fragment instead
        // of through AlertDialog button callbacks.
        setupViews(dialogView);

        return dialog;
    }

    private void setupViews(View dialogView)
    {
        TextView ratingTitle = dialogView.findViewById(R.id.feedback_review_title);

        ratingTitle.setText(getString(R.string.feedback_review_title, getString(R.string.app_name)));

        Button positiveButton = dialogView.findViewById(R.id.button_positive);
        Button negativeButton = dialogView.findViewById(R.id.button_negative);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        int viewId = view.getId();

        // Clicks are routed by view id; other ids do nothing.
        if (viewId == R.id.button_positive)
        {
            submitRating();
        }
        else if (viewId == R.id.button_negative)
        {
            dismissRating();
        }
    }

    private void trackEvent(AnalyticsEvent event)
    {
        AnalyticsEvent.Builder analytics = event.create();

        if (!TextUtils.isEmpty(source))
        {
            analytics.withSource(source);
        }

        analytics.withBreach(breachStatus);
        analytics.dispatch();
    }

    private void dismissRating()
    {
        // Dismissal stores 0 in rated, where submitRating stores 1.
        VaultSettings.rated.setValue(0);
        trackEvent(AnalyticsEvent.RatingDialogCancel);
        dismiss();
    }

    private void submitRating()
    {
        // Stores the fixed value 101280000 as the last rated version, then raises the annual count
        // by one, for example from 2 to 3.
        VaultSettings.ratedLastVersion.setValue(101280000);
        VaultSettings.ratingAnnualCount.setValue(VaultSettings.ratingAnnualCount.getValue() + 1);
        VaultSettings.rated.setValue(1);
        trackEvent(AnalyticsEvent.RatingDialogDone);
        dismiss();

        // If the user has a market app open the Play Store to review, otherwise load the store in a
        // web browser from Play
        Uri googlePlay = Uri.parse("market://details?id=" + requireContext().getPackageName());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, googlePlay);

        // NO_HISTORY keeps the store screen off the history once it is left, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it in its own task.
        marketIntent
            .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try
        {
            startActivity(marketIntent);
        }
        catch (ActivityNotFoundException openError)
        {
            // With no handler for market links, the same details page is opened through an http
            // store link.
            startActivity(
                new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + requireContext().getPackageName()))
                );
        }
    }
}
