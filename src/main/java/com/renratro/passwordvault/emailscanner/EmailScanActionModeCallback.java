/*
 * Runs the result-selection action mode: it shows one Add item, asks the activity to refresh on
 * each prepare, adds the selected results when Add is tapped, and on exit clears the activity's
 * mode reference, the adapter selection and the selected list so a later selection starts empty.
 */
package com.renratro.passwordvault.emailscanner;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.renratro.pwm.android.sprint.R;

class EmailScanActionModeCallback implements ActionMode.Callback {
    final EmailScanActivity activity;
    private final int menuItemId;

    EmailScanActionModeCallback(EmailScanActivity activity) {
        this.activity = activity;
        // The fixed id 0 links the item created in onCreateActionMode to the check in
        // onActionItemClicked.
        this.menuItemId = 0;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, final Menu menu) {
        menu.add(Menu.NONE, menuItemId, Menu.NONE, activity.getString(R.string.add));
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        activity.updateActionMode();
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == menuItemId) {
            activity.addSelectedResults();
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        activity.actionMode = null;
        activity.resultsAdapter.clearSelection();
        activity.selectedResults.clear();
    }
}
