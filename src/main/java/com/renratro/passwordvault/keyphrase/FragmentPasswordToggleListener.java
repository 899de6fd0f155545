package com.renratro.passwordvault.keyphrase;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Starts with the text masked, so the first click reveals it through showKeyPhrase() and the next
 * click masks it again.
 */
class FragmentPasswordToggleListener implements View.OnClickListener {
    private PasswordTransformationMethod transformationMethod;
    final KeyPhraseSetupFragment fragment;
    private boolean passwordVisible;

    FragmentPasswordToggleListener(KeyPhraseSetupFragment fragment) {
        this.fragment = fragment;
        transformationMethod = new PasswordTransformationMethod();
    }

    @Override
    public void onClick(View view) {
        if (passwordVisible) {
            fragment.applyTransformation(transformationMethod);
        } else {
            fragment.showKeyPhrase();
        }
        passwordVisible = !passwordVisible;
        // The icon's selected state follows visibility.
        view.setSelected(passwordVisible);
    }
}
