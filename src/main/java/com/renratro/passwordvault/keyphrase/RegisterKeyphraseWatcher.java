/*
 * Watches the keyphrase field on the create and reset screens: every edit refreshes the strength
 * meter, clears any error text, and enables Next only while canSubmit holds.
 */
package com.renratro.passwordvault.keyphrase;

import android.text.Editable;
import android.text.TextWatcher;

class RegisterKeyphraseWatcher implements TextWatcher {
    final RegisterKeyphraseFragment owner;

    RegisterKeyphraseWatcher(RegisterKeyphraseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        owner.editField.updateStrength(KeyphraseStrength.getStrength(s));
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (owner.errorText.length() != 0) {
            owner.errorText.setText("");
        }

        // On the reset screen the subclass's canSubmit and clearErrors apply, so the reset code
        // field counts too.
        if (owner.canSubmit()) {
            owner.setNextEnabled(true);
            owner.clearErrors();
        } else {
            owner.setNextEnabled(false);
        }
    }
}
