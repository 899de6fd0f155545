/*
 * Keeps the account icon in step with the typed name once LoadApplicationsTask attaches this
 * watcher. After each edit it either keeps the chosen login record, when the text still overlaps
 * its label, or drops the record and redraws the icon as a grey oval tinted from the text and
 * labelled with its first character.
 */
package com.renratro.passwordvault.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.renratro.passwordvault.util.ColorUtil;
import com.renratro.pwm.android.sprint.R;

class AccountNameTextWatcher implements TextWatcher {
    
    final LoadApplicationsTask parent;

    AccountNameTextWatcher(LoadApplicationsTask parent) {
        this.parent = parent;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        
        // The record survives only when the text is non-empty and still overlaps its label. With
        // label "Mail", "Ma" keeps it, while "Box" or an empty field clears it. The null check
        // runs before matchesSelectedAccount, which reads the label.
        if (s.length() == 0
                || (parent.activity.loginRecord == null || !parent.matchesSelectedAccount())) {
            parent.activity.loginRecord = null;
            parent.activity.accountIcon.setBackground(parent.activity.getDrawable(R.drawable.oval_light_grey));
            ColorUtil.applyColorFromName(parent.activity.accountIcon, s.toString());
            // An empty field gets a blank icon, since charAt(0) would throw on length zero.
            if (s.length() > 0) {
                parent.activity.accountIcon.setText(String.valueOf(s.charAt(0)));
            } else {
                parent.activity.accountIcon.setText("");
            }
        }
    }
    
}
