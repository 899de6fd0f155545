/*
 * Clickable header span that hands the list of logins stored in the clicked view's tag to a review
 * listener.
 */
package com.renratro.passwordvault.ui.records.events;

import android.content.Context;
import android.view.View;

import com.renratro.passwordvault.applogin.LoginInfo;

import java.util.List;

class ListItemClickListener extends SectionHeaderViewHolder.HeaderClickableSpan {

    private final SectionHeaderViewHolder owner;
    final ReviewViewHolder.OnReviewClickListener listener;

    ListItemClickListener(SectionHeaderViewHolder owner, Context context,
                          ReviewViewHolder.OnReviewClickListener listener) {
        // HeaderClickableSpan is an inner class of SectionHeaderViewHolder, so this qualified
        // super call ties the span to the owner instance.
        owner.super(context);
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The tag is cast unchecked; it is expected to hold a List of LoginInfo.
        List<LoginInfo> defaultList = (List<LoginInfo>)view.getTag();

        listener.onLoginsSelected(defaultList);
    }
}
