/*
 * Row holder for logins suggested by an inbox scan. bind stores the list in the row's tag and
 * shows its count, and a tap on the row passes that list to the listener. A settings button opens
 * a popup menu that is built once in the constructor; its never-show-again entry is tinted, and
 * selections go to NeverShowAgainListener, which calls onHeaderAction on the same listener.
 */
package com.renratro.passwordvault.ui.records.events;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.ui.adapter.models.SecondaryLoginsItem;
import com.renratro.pwm.android.sprint.R;

import java.util.List;

public class InboxScanViewHolder extends BaseViewHolder implements View.OnClickListener {
    private Context context;
    private TextView recommendedText;
    private ImageButton settingsButton;
    private androidx.appcompat.view.menu.MenuPopupHelper popupMenu;

    public InboxScanViewHolder(View v, OnInboxActionListener listener) {
        super(v);

        context = v.getContext();
        recommendedText = v.findViewById(R.id.recommended_text);

        // Without a listener the row gets no click handler at all.
        if(listener != null) {
            v.setOnClickListener(viewClicked -> {
                if(listener != null && viewClicked.getTag() != null) {
                    listener.onLoginsSelected((List<LoginInfo>)viewClicked.getTag());
                }
            });
        }

        settingsButton = v.findViewById(R.id.button_settings);
        settingsButton.setVisibility(View.VISIBLE);
        settingsButton.setOnClickListener(this);
        // The PopupMenu inflates and holds the menu; the menu is displayed through the
        // MenuPopupHelper built below, which forces icons to show.
        PopupMenu popup = new PopupMenu(settingsButton.getContext(), settingsButton);
        popup.setGravity(Gravity.BOTTOM);
        popup.inflate(R.menu.menu_recommended_inbox_scan);

        // Show the "never show again" entry in the error color
        MenuItem menuItem = popup.getMenu().findItem(R.id.menu_never_show_again);
        if (menuItem != null) {
            CharSequence title = menuItem.getTitle();
            Spannable coloredTitle = new SpannableString(title);
            // The span runs from 0 to the title's length, so the whole title takes the error
            // color.
            coloredTitle.setSpan(new ForegroundColorSpan(settingsButton.getContext().getResources().getColor(R.color.textColorError)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menuItem.setTitle(coloredTitle);
        }
        // Menu selections go to NeverShowAgainListener, which reports the holder's adapter
        // position to the same listener.
        popup.setOnMenuItemClickListener(new NeverShowAgainListener(this, listener));

        popupMenu = new androidx.appcompat.view.menu.MenuPopupHelper(context, (androidx.appcompat.view.menu.MenuBuilder) popup.getMenu(), settingsButton);
        popupMenu.setForceShowIcon(true);
    }

    @Override
    public void onClick(View view) {
        if (popupMenu == null) {
            return;
        }

        popupMenu.show();
    }


    /**
     * A null item returns early, so the previous tag and text stay in place.
     */
    public void bind(SecondaryLoginsItem secondaryItem) {
        if(secondaryItem == null) {
            return;
        }

        itemView.setTag(secondaryItem.getData());

        // The count falls back to 0 when the list is null, so the text still shows a number.
        int numRecommended = (secondaryItem.data == null) ? 0 :
                secondaryItem.data.size();

        recommendedText.setText(context.getString(R.string.recommended_based_on_scan, numRecommended));
    }

    /**
     * onLoginsSelected receives a row's tagged list; onHeaderAction receives the adapter position
     * when never-show-again is chosen.
     */
    public interface OnInboxActionListener{
        void onLoginsSelected(List<LoginInfo> logins);
        void onHeaderAction(int position);
    }
}
