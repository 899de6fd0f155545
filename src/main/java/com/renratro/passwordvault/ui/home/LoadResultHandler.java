/*
 * Applies a LoginLoadTask result to a LoginListAdapter and forwards start and position events to
 * the adapter's SelectionListener. The data array is positional and matches LoginLoadTask's
 * onResult(count, items, ids, categorized result) call.
 */
package com.renratro.passwordvault.ui.home;

import com.renratro.passwordvault.applogin.CategorizedLogins;
import com.renratro.passwordvault.ui.adapter.models.ModelItem;

import java.util.List;

class LoadResultHandler implements LoginLoadTask.LoadCallback {
    final LoginListAdapter adapter;

    LoadResultHandler(LoginListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResult(Object... data) {
        // A failed cast is logged and swallowed, and fields assigned before the failure keep their
        // new values.
        try {
            adapter.recommendedCount = (int)data[0];
            adapter.items = (List<ModelItem>) data[1];
            adapter.itemIds = (List<String>) data[2];
            adapter.notifyDataSetChanged();

            if (adapter.listener != null) {
                adapter.listener.onPositionChanged((int)data[0]);

                // The fourth element is null when the task never queried the store, so the
                // instanceof check skips the account callback in that case.
                if (adapter.listener instanceof AccountSelectListener && data.length >= 4 &&
                        data[3] instanceof CategorizedLogins) {
                    ((AccountSelectListener) adapter.listener)
                            .onAccountSelected((CategorizedLogins)data[3], adapter.recommendedCount);
                }
            }
        } catch (Exception e) {
            adapter.logger.error("Exception in Adapter.", e);
        }
    }

    @Override
    public void onStart() {
        // Called from the task's onPreExecute, before any background work starts.
        if (adapter.listener != null) {
            adapter.listener.onRefresh();
        }
    }
}
