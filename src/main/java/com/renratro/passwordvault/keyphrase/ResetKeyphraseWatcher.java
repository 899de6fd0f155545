/*
 * On each edit of a verify-screen field, clears and hides any visible error text and sets Next
 * from validateInput; the other two TextWatcher hooks do nothing.
 */
package com.renratro.passwordvault.keyphrase;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class ResetKeyphraseWatcher implements TextWatcher {
    final VerifyKeyphraseFragment owner;

    ResetKeyphraseWatcher(VerifyKeyphraseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (owner.errorText.length() != 0) {
            owner.errorText.setText("");
            owner.errorText.setVisibility(View.GONE);
        }

        // validateInput runs on every change, so Next turns on and off as the text becomes valid
        // or invalid.
        owner.setNextEnabled(owner.validateInput());
    }
}
