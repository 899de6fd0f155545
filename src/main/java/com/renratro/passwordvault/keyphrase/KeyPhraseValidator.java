/*
 * Length check for a keyphrase: valid means non-null and at least 10 characters, so a 9-character
 * phrase fails and a 10-character one passes.
 */
package com.renratro.passwordvault.keyphrase;

import android.text.Editable;

final class KeyPhraseValidator {
    static final int MIN_LENGTH = 10;

    static boolean isValid(Editable password) {
        return isLongEnough(password);
    }

    static boolean isLongEnough(Editable password) {
        return password != null && password.length() >= MIN_LENGTH;
    }
}
