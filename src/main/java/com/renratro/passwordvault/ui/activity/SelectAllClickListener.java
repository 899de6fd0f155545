/*
 * Toggles select-all on the recommended-apps list, flipping allSelected, the button label and each
 * listed app's isSelected flag. It then redraws the list and makes sure an action mode is running.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;

import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.pwm.android.sprint.R;

import java.util.List;

class SelectAllClickListener implements View.OnClickListener {
    
    final RecommendedAppActivity activity;

    SelectAllClickListener(RecommendedAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        List<RecommendedAppActivity.ApplicationInfo> menuListArray = activity.adapter.getApps();
        if (activity.allSelected) {
            activity.selectAllButton.setText(activity.getString(R.string.recommended_select_all));
            activity.allSelected = false;
            // Deselecting removes the listed apps one by one, so any selectedApps entries not in
            // the adapter's list stay selected.
            for (LoginInfo menuInfo : menuListArray) {
                menuInfo.isSelected = false;
                activity.selectedApps.remove(menuInfo);
            }
        } else {
            activity.selectAllButton.setText(activity.getString(R.string.recommended_deselect_all));
            activity.allSelected = true;
            // Clearing first makes selectedApps hold exactly the listed apps, with no duplicates.
            activity.selectedApps.clear();
            for (LoginInfo menuInfo : menuListArray) {
                menuInfo.isSelected = true;
                activity.selectedApps.add(menuInfo);
            }
        }
        activity.adapter.notifyDataSetChanged();
        // A new mode starts only when none exists, and updateActionMode then runs in both
        // branches.
        if (activity.actionMode == null) {
            activity.actionMode = activity.startSupportActionMode(activity.actionModeCallback);
        }
        activity.updateActionMode();
    }
    
}
