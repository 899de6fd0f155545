/*
 * Text watcher for a SetupKeyPhraseFragment field: each edit refreshes the strength meter, then
 * clears any shown error and enables Next only while the confirmation matches.
 */
package com.renratro.passwordvault.keyphrase;

import android.text.Editable;
import android.text.TextWatcher;

class KeyPhraseTextWatcher2 implements TextWatcher {
    final SetupKeyPhraseFragment fragment;

    KeyPhraseTextWatcher2(SetupKeyPhraseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (fragment.errorText.length() != 0) {
            fragment.errorText.setText("");
        }
        // On a match the confirm error is cleared as well; otherwise Next is disabled, so a later
        // mismatch turns it off again.
        if (fragment.isConfirmMatching()) {
            fragment.setNextEnabled(true);
            fragment.clearConfirmError();
            return;
        }
        fragment.setNextEnabled(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.editField.updateStrength(KeyphraseStrength.getStrength(s));
    }
}
