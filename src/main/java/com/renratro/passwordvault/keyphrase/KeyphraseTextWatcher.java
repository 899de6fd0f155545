/*
 * Rechecks the key phrase after every edit on the reset fragment and updates its inline error text
 * and Next button.
 */
package com.renratro.passwordvault.keyphrase;

import android.text.Editable;
import android.text.TextWatcher;

import com.renratro.pwm.android.sprint.R;

class KeyphraseTextWatcher implements TextWatcher {
    final ResetKeyphraseFragment fragment;

    KeyphraseTextWatcher(ResetKeyphraseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // A phrase that is too short shows the minimum length message in the primary colour; once
        // the phrase is long enough, the text is cleared, but only when something is showing, to
        // avoid a redundant setText.
        if (!KeyPhraseValidator.isLongEnough(fragment.editField.getText())) {
            fragment.errorText.setTextColor(fragment.getResources().getColor(R.color.colorPrimary));
            fragment.errorText.setText(fragment.minLengthMessage);
        } else if (fragment.errorText.length() != 0) {
            fragment.errorText.setText("");
        }
        // Next is enabled and errors are cleared only when canSubmit passes, so the button follows
        // every keystroke.
        if (fragment.canSubmit()) {
            fragment.setNextEnabled(true);
            fragment.clearErrors();
        } else {
            fragment.setNextEnabled(false);
        }
    }
}
