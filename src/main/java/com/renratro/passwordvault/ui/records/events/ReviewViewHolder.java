/*
 * Row holder that offers a set of logins for review. bind stores the list in the row's tag, and
 * taps on the row or its review button pass that list to the listener.
 */
package com.renratro.passwordvault.ui.records.events;

import android.view.View;

import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.ui.adapter.models.LoginsItem;
import com.renratro.pwm.android.sprint.R;

import java.util.List;

public class ReviewViewHolder extends BaseViewHolder {

    public ReviewViewHolder(View v, OnReviewClickListener listener) {
        super(v);

        View.OnClickListener clickListener = createClickListener(listener);
        v.findViewById(R.id.btn_review).setOnClickListener(clickListener);
        v.setOnClickListener(clickListener);
    }

    private View.OnClickListener createClickListener(OnReviewClickListener listener) {
        // The tag is read at click time, so after a rebind a click delivers the newest list; with
        // a null tag or listener, a click does nothing.
        return v -> {
            if(listener != null && itemView.getTag() != null) {
                listener.onLoginsSelected((List<LoginInfo>)itemView.getTag());
            }
        };
    }

    public void bind(LoginsItem loginsItem) {
        itemView.setTag(loginsItem.data);
    }

    public interface OnReviewClickListener {
        void onLoginsSelected(List<LoginInfo> logins);
    }
}
