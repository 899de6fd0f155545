/*
 * Eye-icon listener for a SetupKeyPhraseFragment that starts masked: the first click shows the
 * password, the next reapplies the single reused PasswordTransformationMethod, and the icon's
 * selected state mirrors visibility.
 */
package com.renratro.passwordvault.keyphrase;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

class PasswordToggleListener implements View.OnClickListener {
    final SetupKeyPhraseFragment fragment;
    private boolean passwordVisible;
    private PasswordTransformationMethod transformationMethod;

    PasswordToggleListener(SetupKeyPhraseFragment fragment) {
        this.fragment = fragment;
        transformationMethod = new PasswordTransformationMethod();
    }

    @Override
    public void onClick(View view) {
        if (passwordVisible) {
            fragment.setPasswordTransformation(transformationMethod);
        } else {
            fragment.showPassword();
        }
        passwordVisible = !passwordVisible;
        view.setSelected(passwordVisible);
    }
}
