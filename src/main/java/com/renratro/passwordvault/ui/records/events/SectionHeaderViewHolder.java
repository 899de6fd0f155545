/*
 * Binds a list section header from a StatusItem. For a logins header with incomplete entries, it
 * builds a styled sentence holding the incomplete and total counts, part of which is clickable. It
 * also stores the login list as the text view's tag. With no entries it shows the completed
 * string, and a cards header gets the to-do string.
 */
package com.renratro.passwordvault.ui.records.events;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.ui.adapter.models.StatusItem;
import com.renratro.pwm.android.sprint.R;

import java.util.List;

public class SectionHeaderViewHolder extends BaseViewHolder {
    private TextView headerText;
    private Context context;
    private HeaderClickableSpan linkSpan;
    private ReviewViewHolder.OnReviewClickListener listener;

    public SectionHeaderViewHolder(View view, ReviewViewHolder.OnReviewClickListener listener) {
        super(view);
        this.listener = listener;
        context = view.getContext();

        headerText = view.findViewById(R.id.text_header);
        // LinkMovementMethod sends taps on a ClickableSpan to its onClick. Without it, the link
        // span would draw but never respond.
        headerText.setMovementMethod(LinkMovementMethod.getInstance()); // make listener work
        if (listener != null) {
            linkSpan = new ListItemClickListener(this, context, listener);
        }
    }

    private Spannable buildHeaderText(int incompleteCount, int totalCount) {
        // The spans use fixed offsets into the formatted string. Character 10 gets the light
        // colour, index 11 up to the last character is the clickable span, and the last character
        // is also coloured light. The resource text must keep that shape for the styling to line
        // up.
        Spannable spannable = new SpannableString(context.getString(R.string.section_header_complete_with_inc, incompleteCount, totalCount));
        int len = spannable.length();
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.textLight)), 10, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(linkSpan, 11, len - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.textLight)), len - 1, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public void bind(StatusItem statusItem) {
        if (statusItem.isLoginsHeader()) {
            List<LoginInfo> loginInfoList = statusItem.getLogins();
            if (loginInfoList == null || loginInfoList.isEmpty()) {
                headerText.setText(context.getString(R.string.section_header_complete));
            } else {
                int incompleteCount = loginInfoList.size();
                // The total adds the incomplete logins to getData(). For example, data 5 with 2
                // logins gives counts 2 and 7.
                int totalCount = statusItem.getData() +  incompleteCount;
                headerText.setTag(loginInfoList);
                headerText.setText(buildHeaderText(incompleteCount, totalCount));
            }

        } else if (statusItem.isCardsHeader()) {
            headerText.setText(context.getString(R.string.section_header_todo));
        }
    }

    abstract class HeaderClickableSpan extends ClickableSpan {
        private Context context;

        HeaderClickableSpan(Context context) {
            this.context = context;
        }

        /**
         * The colour is replaced after the default link styling is applied. The text keeps the
         * link underline but is drawn in textLight instead of the link colour.
         */
        @Override public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(context.getResources().getColor(R.color.textLight));
        }
    }

}
