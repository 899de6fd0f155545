/*
 * Forwards a click to the fragment helper's onAction, and ignores the click while that helper
 * field is still null.
 */
package com.renratro.passwordvault.ui.activity;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    
    final SetupKeyPhraseFragment parent;

    ActionClickListener(SetupKeyPhraseFragment parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        if (parent.helper != null) {
            parent.helper.onAction();
        }
    }
    
}
