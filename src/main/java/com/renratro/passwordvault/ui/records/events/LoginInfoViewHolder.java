/*
 * Base row holder for a single login. It shows an app icon or a lettered avatar, the display name,
 * and a username line that shows an incomplete-login message when the username or password is
 * missing. LoginRecordViewHolder extends it and calls this bind before binding its own fields.
 */
package com.renratro.passwordvault.ui.records.events;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.util.ColorUtil;
import com.renratro.pwm.android.sprint.R;

public class LoginInfoViewHolder extends BaseViewHolder {
    private Logger log = LoggerFactory.getLogger(LoginInfoViewHolder.class.getSimpleName());

    protected TextView   iconView;
    protected TextView   nameView;
    protected TextView   usernameView;
    /**
     * Field initializers run after super(v), so itemView is already set when this reads its
     * context.
     */
    Context context = this.itemView.getContext();

    public LoginInfoViewHolder(View v) {
        super(v);

        iconView = v.findViewById(R.id.login_info_item_icon);
        nameView = v.findViewById(R.id.login_info_item_name);
        usernameView = v.findViewById(R.id.login_info_item_username);
        // The username line starts hidden; only showUsername makes it visible.
        if (usernameView != null) {
            usernameView.setVisibility(View.GONE);
        }
    }

    protected void bind(LoginInfo loginInfo, int position) {

        // Clearing the background and text first stops a recycled view from showing the previous
        // row's letter avatar behind the icon.
        if (loginInfo.icon != null) {
            iconView.setBackground(null);
            iconView.setText("");

            try {
                iconView.setBackground(loginInfo.icon);
            }
            catch (NullPointerException npe) {
                log.error("Cannot set background icon for app '" + loginInfo.appName + "': ", npe);
                bindIcon(loginInfo);
            }
        } else {
            bindIcon(loginInfo);
        }

        nameView.setText(loginInfo.displayName);

        // A missing password or username puts the error text in the username line; otherwise the
        // username itself is shown.
        if (TextUtils.isEmpty(loginInfo.fuzzwrd) || TextUtils.isEmpty(loginInfo.username)) {
            showUsername(context.getString(R.string.error_incomplete_login));
        } else if (!TextUtils.isEmpty(loginInfo.username)) {
            showUsername(loginInfo.username);
        }
    }

    private void bindIcon(LoginInfo loginInfo) {
        iconView.setBackgroundResource(R.drawable.oval_light_grey);
        iconView.setText("");
        if(!TextUtils.isEmpty(loginInfo.displayName)) {
            // Only the first character is used, upper-cased; for example, a display name starting
            // with m shows M on the grey oval.
            String firstLetter = String.valueOf(loginInfo.displayName.charAt(0)).toUpperCase();
            iconView.setText(firstLetter);
        }
        ColorUtil.applyColorResource(iconView, loginInfo.colorScheme);
    }

    private void showUsername(String username) {
        usernameView.setVisibility(View.VISIBLE);
        usernameView.setText(username);
    }
}
