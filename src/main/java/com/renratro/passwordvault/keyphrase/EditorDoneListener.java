/*
 * Treats the keyboard's Done action on the verify screen like a Next tap, but only when the
 * fragment's input validates; any other editor action is ignored.
 */
package com.renratro.passwordvault.keyphrase;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.renratro.passwordvault.util.KeyboardUtils;

class EditorDoneListener implements TextView.OnEditorActionListener {
    final VerifyKeyphraseFragment owner;

    EditorDoneListener(VerifyKeyphraseFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (owner.validateInput()) {
                owner.setNextEnabled(true);
                KeyboardUtils.hideKeyboard(owner.getActivity());
                owner.onNextClicked();
            }
        }

        // Returning false leaves the action unconsumed, so the editor's default Done handling
        // still runs.
        return false;
    }
}
