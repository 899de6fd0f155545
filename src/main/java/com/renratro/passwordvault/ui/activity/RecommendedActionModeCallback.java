package com.renratro.passwordvault.ui.activity;

import android.view.Menu;
import android.view.MenuItem;

import b.a.d.b_2;

import com.renratro.pwm.android.sprint.R;

class RecommendedActionModeCallback implements b_2.a_2 {
    
    final RecommendedAppActivity activity;
    private final int itemId;

    RecommendedActionModeCallback(RecommendedAppActivity activity) {
        this.activity = activity;
        // Id 0 is the only item added, so the id check below picks out that entry.
        itemId = 0;
    }

    @Override
    public boolean a(b_2 mode, Menu menu) {
        menu.add(0, itemId, 0, activity.getString(R.string.add));
        return true;
    }

    @Override
    public boolean b(b_2 mode, Menu menu) {
        activity.updateActionMode();
        return false;
    }

    @Override
    public boolean a(b_2 mode, MenuItem menuItem) {
        if (menuItem.getItemId() == this.itemId) {
            activity.addSelectedApps();
        }
        return false;
    }

    @Override
    public void a(b_2 mode) {
        // Drops the mode reference, clears every selection and resets the label, so the next mode
        // starts empty.
        activity.actionMode = null;
        activity.adapter.clearSelection();
        activity.selectedApps.clear();
        activity.selectAllButton.setText(activity.getString(R.string.recommended_select_all));
    }
    
}
