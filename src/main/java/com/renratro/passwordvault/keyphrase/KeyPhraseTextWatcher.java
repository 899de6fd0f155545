/*
 * Watches the new key phrase field. Each change is scored with KeyphraseStrength and shown in the
 * field, and any edit clears the activity's general error line.
 */
package com.renratro.passwordvault.keyphrase;

import android.text.Editable;
import android.text.TextWatcher;

class KeyPhraseTextWatcher implements TextWatcher {
    final ChangeKeyPhraseActivity activity;

    KeyPhraseTextWatcher(final ChangeKeyPhraseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        activity.keyPhraseField.updateStrength(KeyphraseStrength.getStrength(s));
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Writes only when the error line has text, so ordinary typing does not reset the view on
        // every keystroke.
        if (activity.errorView.length() != 0) {
            activity.errorView.setText("");
        }
    }
}
