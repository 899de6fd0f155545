/*
 * Handles taps on login rows so that at most one login is expanded at a time. The row position
 * comes from the view's tag and the login from the adapter. The adapter holds the selected login,
 * which this listener replaces and then redraws.
 */
package com.renratro.passwordvault.ui.helpers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.ui.home.LoginListAdapter;

public class LoginItemClickListener implements View.OnClickListener {

    private final LoginListAdapter adapter;
    private final RecyclerView recyclerView;

    public LoginItemClickListener(LoginListAdapter adapter, RecyclerView recyclerView) {
        this.adapter = adapter;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        // The tag must hold an Integer position, and the item data must be a LoginInfo, or a cast
        // fails.
        int position = (int) v.getTag();
        LoginInfo login = (LoginInfo) adapter.getItem(position).data;
        if (login == null) {
            return;
        }

        // Collapse the previously expanded login, if it is another one
        LoginInfo selectedLogin = adapter.getSelectedLogin();
        // Ids are compared with equals, so selectedLogin.id must not be null.
        if (selectedLogin != null && !selectedLogin.id.equals(login.id)) {
            selectedLogin.isExpanded = false;
            adapter.notifyItemChanged(adapter.findPositionById(selectedLogin.id));
        }

        // Tapping the expanded row again collapses it and clears the selection.
        login.isExpanded = !login.isExpanded;

        if (login.isExpanded) {
            adapter.setSelectedLogin(login);
        } else {
            adapter.setSelectedLogin(null);
        }
        // Redraw and scroll only after the flag and selection change, so the row binds with its
        // new state.
        adapter.notifyItemChanged(position);
        recyclerView.smoothScrollToPosition(position);
    }
}
