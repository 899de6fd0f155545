/*
 * Required-field watcher for usernames that shows a space error while the text contains
 * whitespace.
 */
package com.renratro.passwordvault.ui.watchers;

import android.content.Context;
import android.text.Editable;

import com.renratro.passwordvault.ui.views.CustomTextInputLayout;
import com.renratro.passwordvault.util.StringUtils;
import com.renratro.pwm.android.sprint.R;

public class UsernameWatcher extends RequiredTextWatcher {
    private String spaceMessage;

    public UsernameWatcher(Context context, CustomTextInputLayout layout) {
        super(layout, context.getString(R.string.error_username_invalid));
        spaceMessage = context.getString(R.string.error_username_contains_space);
    }

    @Override
    void onTextChecked(Editable editable) {
        if (editable.length() != 0 && StringUtils.containsWhitespace(editable)) {
            layout.setError(spaceMessage);
        } else if (layout.getError() != null) {
            layout.setError(null);
        }
    }
}
