/*
 * Handles a tap in the app picker list. It reads the AppItem at the tapped position, shows that
 * app's icon on the account icon view, and stores both its package name and the item itself on the
 * activity.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.renratro.passwordvault.ui.home.AppItem;
import com.renratro.pwm.android.sprint.R;

class AppPickerItemClickListener implements AdapterView.OnItemClickListener {

    final AddNewLoginAccountActivity activity;

    AppPickerItemClickListener(AddNewLoginAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppItem item = (AppItem) parent.getAdapter().getItem(position);
        // Clears any text on the icon view so that only the app's background image shows.
        activity.accountIcon.setText("");
        try {
            activity.accountIcon.setBackground(item.icon);
        } catch (NullPointerException npe) {
            activity.log.error(
                "Cannot set background icon for app '" + item.label + "': ", npe);
            activity.accountIcon.setBackgroundColor(
                activity.getResources().getColor(R.color.greyNormal));
        }
        activity.packageName = item.packageName;
        activity.loginRecord = item;
    }

}
