/*
 * Shows email scan results in a RecyclerView, reusing the shared login row holder and adding
 * selection state and click handling. The adapter keeps the caller's list itself. setResults swaps
 * that list without a change notification, while clearSelection notifies on its own. Clicks reach
 * the listener through the row's tag, which bind sets to the bound item.
 */
package com.renratro.passwordvault.emailscanner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.ui.records.events.LoginInfoViewHolder;
import com.renratro.pwm.android.sprint.R;

import java.util.List;

class EmailScanResultAdapter extends RecyclerView.Adapter<EmailScanResultAdapter.ResultViewHolder> {
    private List<EmailScanResult> results;
    private final LayoutInflater inflater;
    private OnResultClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    EmailScanResultAdapter(final List<EmailScanResult> result, final LayoutInflater inflater) {
        this.results = result;
        this.inflater = inflater;
    }

    /**
     * Holders capture the listener in onCreateViewHolder, so rows created before this call keep
     * the old one.
     */
    void setClickListener(final OnResultClickListener clickListener) {
        this.clickListener = clickListener;
    }

    void clearSelection() {
        if (results == null) {
            return;
        }

        for (EmailScanResult result : results) {
            // The flag lives on the result objects, so anyone sharing the same list sees the
            // change.
            result.isSelected = false;
        }

        notifyDataSetChanged();
    }

    public EmailScanResult getItem(final int position) {
        // A null list, a negative position or one past the end gives null instead of throwing;
        // onBindViewHolder then leaves the row as it was.
        return results == null || results.size() <= position || position < 0 ? null : results.get(position);
    }

    void setResults(final List<EmailScanResult> results) {
        this.results = results;
    }

    @Override
    public void onBindViewHolder(final ResultViewHolder holder, final int position) {
        final EmailScanResult i = getItem(position);
        if (i != null) {
            holder.bind(i, position);
        }
    }

    @Override
    public ResultViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        final View view = inflater.inflate(R.layout.view_email_scan_result_item, viewGroup, false);
        return new ResultViewHolder(view, longClickListener, clickListener);
    }

    @Override
    public int getItemCount() {
        return results != null ? results.size() : 0;
    }

    static class ResultViewHolder extends LoginInfoViewHolder implements View.OnClickListener {

        ResultViewHolder(final View view, final View.OnLongClickListener longClickListener, final OnResultClickListener clickListener) {
            super(view);
            this.clickListener = clickListener;
            // Rows created while no listener is set get no click handler and stay unclickable.
            if (clickListener != null) {
                itemView.setOnClickListener(this);
            }
            if (longClickListener != null) {
                itemView.setOnLongClickListener(longClickListener);
            }
        }

        private OnResultClickListener clickListener;

        @Override
        protected void bind(final LoginInfo info, final int position) {
            super.bind(info, position);
            // Marks the row view selected to match the item, and tags it so onClick can recover
            // the item without the adapter.
            itemView.setSelected(info.isSelected);
            itemView.setTag(info);
        }

        @Override
        public void onClick(final View v) {
            final Object o = v.getTag();
            // The type check skips rows tagged with a plain LoginInfo; getAdapterPosition can be
            // -1 while the row is being removed.
            if (o != null && o instanceof EmailScanResult) {
                if (clickListener != null) {
                    clickListener.onResultClick((EmailScanResult) o, getAdapterPosition());
                }
            }
        }
    }

    interface OnResultClickListener {
        void onResultClick(final EmailScanResult result, final int position);
    }
}
