/*
 * Toggles masking of the registration screen's confirm field: the first click unmasks it, the next
 * reapplies the single PasswordTransformationMethod held here, and so on alternately.
 */
package com.renratro.passwordvault.keyphrase;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

class PasswordVisibilityToggle implements View.OnClickListener {
    final RegisterKeyphraseFragment owner;
    private boolean passwordVisible;
    private PasswordTransformationMethod transformation;

    PasswordVisibilityToggle(RegisterKeyphraseFragment owner) {
        this.owner = owner;
        this.transformation = new PasswordTransformationMethod();
    }

    @Override
    public void onClick(View view) {
        if (this.passwordVisible) {
            owner.setTransformation(transformation);
        } else {
            owner.showConfirmation();
        }

        this.passwordVisible = !this.passwordVisible;
        // The clicked view's selected state tracks visibility, true while the confirm text is
        // shown.
        view.setSelected(this.passwordVisible);
    }
}
