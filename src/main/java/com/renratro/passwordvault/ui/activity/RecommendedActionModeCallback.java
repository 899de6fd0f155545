/*
 * Drives the contextual action mode on the recommended-apps screen. It adds a single item labelled
 * with the add string, under id 0, and runs addSelectedApps when that item is clicked. When the
 * mode ends, it resets the selection state.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.renratro.pwm.android.sprint.R;

class RecommendedActionModeCallback implements ActionMode.Callback {
    
    final RecommendedAppActivity activity;
    private final int itemId;

    RecommendedActionModeCallback(RecommendedAppActivity activity) {
        this.activity = activity;
        itemId = 0;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu.add(0, itemId, 0, activity.getString(R.string.add));
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        activity.updateActionMode();
        // Returning false reports that this call did not change the menu.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        if (menuItem.getItemId() == this.itemId) {
            activity.addSelectedApps();
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing actionMode lets SelectAllClickListener start a fresh mode next time. The
        // adapter marks, the selection list and the button label all return to their unselected
        // state.
        activity.actionMode = null;
        activity.adapter.clearSelection();
        activity.selectedApps.clear();
        activity.selectAllButton.setText(activity.getString(R.string.recommended_select_all));
    }
    
}
