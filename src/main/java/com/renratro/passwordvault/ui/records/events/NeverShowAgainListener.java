/*
 * Menu handler for the inbox-scan popup that reports the never-show-again choice together with the
 * holder's adapter position.
 */
package com.renratro.passwordvault.ui.records.events;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.renratro.pwm.android.sprint.R;

class NeverShowAgainListener implements PopupMenu.OnMenuItemClickListener {

    private final InboxScanViewHolder owner;
    final InboxScanViewHolder.OnInboxActionListener listener;

    NeverShowAgainListener(InboxScanViewHolder owner,
                           InboxScanViewHolder.OnInboxActionListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Returns false only when never-show-again is picked with no listener, leaving the click
        // unconsumed; other entries are consumed with no action.
        if (menuItem.getItemId() == R.id.menu_never_show_again) {
            if (listener == null) {
                return false;
            } else {
                // getAdapterPosition gives RecyclerView.NO_POSITION (-1) when the holder has no
                // current position, and that value is passed on as-is.
                listener.onHeaderAction(owner.getAdapterPosition());
            }
        }
        return true;
    }

}
