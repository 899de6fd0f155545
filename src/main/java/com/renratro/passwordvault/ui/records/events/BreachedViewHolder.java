/*
 * Row holder for the breached-password section. bind stores the breached logins in the row's tag.
 * If CsidCheckManager reports a check in progress, it shows a progress bar; otherwise it shows the
 * review or check button, a last-scan footer and a count message. Taps on the row or the button
 * pass the tagged list to the listener.
 */
package com.renratro.passwordvault.ui.records.events;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.csid.CsidCheckManager;
import com.renratro.passwordvault.ui.adapter.models.LoginsWithIdItem;
import com.renratro.pwm.android.sprint.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class BreachedViewHolder extends BaseViewHolder {
    private ProgressBar progressBar;
    private TextView    recommendedText;
    private TextView    footerText;
    private Button      reviewButton;

    public BreachedViewHolder(View v, OnBreachedClickListener listener) {
        super(v);

        View.OnClickListener clickListener = createClickListener(listener);
        v.findViewById(R.id.btn_review).setOnClickListener(clickListener);
        v.setOnClickListener(clickListener);

        recommendedText = v.findViewById(R.id.recommended_text);
        footerText = v.findViewById(R.id.recommended_text_footer);
        reviewButton = v.findViewById(R.id.btn_review);
        progressBar = v.findViewById(R.id.progress);
    }

    private View.OnClickListener createClickListener(OnBreachedClickListener listener) {
        return v -> {
            // The tag is read at click time, so the list delivered is the one from the latest
            // bind. With no listener or no tag, a click does nothing.
            if(listener != null && itemView.getTag() != null) {
                listener.onLoginsSelected((List<LoginInfo>)itemView.getTag());
            }
        };
    }

    public void bind(LoginsWithIdItem item) {
        itemView.setTag(item.data);

        // While a check runs, the footer keeps whatever state the previous bind gave it.
        if(CsidCheckManager.getInstance().isChecking()) {
            // These guards change a view's visibility only when it differs from the wanted state.
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (reviewButton.getVisibility() != View.GONE) {
                reviewButton.setVisibility(View.GONE);
            }
            recommendedText.setText(R.string.csid_password_in_progress);
        }
        else {
            if (reviewButton.getVisibility() != View.VISIBLE) {
                reviewButton.setVisibility(View.VISIBLE);
            }
            if (progressBar.getVisibility() != View.GONE) {
                progressBar.setVisibility(View.GONE);
            }

            // The sequence id is used as the last-scan time in epoch milliseconds: null hides the
            // footer, 0 reads as never scanned, and any other value is formatted.
            if (item.getSequenceId() != null) {
                footerText.setVisibility(View.VISIBLE);
                if (item.getSequenceId() == 0) {
                    footerText.setText(itemView.getContext().getString(R.string.csid_last_scan_never));
                } else {
                    SimpleDateFormat formatter = new SimpleDateFormat("M/dd/yy-h:mm a", Locale.US);
                    String d = formatter.format(new Date(item.getSequenceId()));
                    // The pattern puts a hyphen between the date and the time, so splitting on it
                    // gives a date part (M/dd/yy) and a time part (h:mm with AM or PM). These
                    // become the two arguments of the csid_last_scan string.
                    String[] split = d.split("-");
                    footerText.setText(itemView.getContext().getString(R.string.csid_last_scan, split[0], split[1]));
                }
            } else {
                footerText.setVisibility(View.GONE);
            }

            // A non-empty list means breaches were found: one login gets the singular message,
            // more get the count, and the button reads review in red.
            if (item.data != null && item.data.size() != 0) {
                if (item.data.size() == 1) {
                    recommendedText.setText(itemView.getContext().getString(R.string.section_item_breached_single));
                } else {
                    recommendedText.setText(itemView.getContext().getString(R.string.section_item_breached, item.data.size()));
                }
                reviewButton.setText(R.string.button_review);
                reviewButton.setTextColor(itemView.getContext().getResources().getColor(R.color.red));
            } else {
                // With no breaches the button offers a new check. It turns red once the last scan
                // is at least a week old, and stays black otherwise, including when no scan time
                // is known.
                recommendedText.setText(R.string.section_item_breached_check);
                reviewButton.setText(R.string.check);
                if (item.getSequenceId() != null && isOlderThanWeek(item.getSequenceId(), System.currentTimeMillis())) {
                    reviewButton.setTextColor(itemView.getContext().getResources().getColor(R.color.red));
                } else {
                    reviewButton.setTextColor(itemView.getContext().getResources().getColor(R.color.black));
                }
            }
        }
    }

    /**
     * Compares whole days since the epoch rather than elapsed milliseconds. A scan late on day N
     * and a check early on day N+7 count as 7 days apart and return true, even though less than a
     * full week has passed.
     */
    private boolean isOlderThanWeek(long sequenceLatest, long current){
        long curDays = TimeUnit.MILLISECONDS.toDays(current);
        long seqDays = TimeUnit.MILLISECONDS.toDays(sequenceLatest);
        long diffDays = curDays - seqDays;

        return diffDays >= 7;
    }

    public interface OnBreachedClickListener {
        void onLoginsSelected(List<LoginInfo> logins);
    }
}
