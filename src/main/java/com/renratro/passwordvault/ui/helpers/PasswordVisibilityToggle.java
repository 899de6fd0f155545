/*
 * Click handler that switches an EditText between masked and plain text and marks the toggle view
 * as selected while the password shows. Subclasses implement onToggled.
 */
package com.renratro.passwordvault.ui.helpers;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

public abstract class PasswordVisibilityToggle implements View.OnClickListener {
    private PasswordTransformationMethod transformationMethod = new PasswordTransformationMethod();

    private EditText editText;
    private View toggleView;
    /**
     * Starts false whatever the field currently shows, so the first click always calls
     * showPassword.
     */
    private boolean passwordVisible;

    public PasswordVisibilityToggle(EditText editText, View toggleView) {
        this.editText = editText;
        this.toggleView = toggleView;
    }

    public void hidePassword() {
        editText.setTransformationMethod(transformationMethod);
        passwordVisible = false;
        // Puts the cursor back at the end of the text after the display changes.
        editText.setSelection(editText.length());
        toggleView.setSelected(passwordVisible);
    }

    public void showPassword() {
        editText.setTransformationMethod(null);
        passwordVisible = true;
        editText.setSelection(editText.length());
        toggleView.setSelected(passwordVisible);
        // onToggled runs only when the password is revealed, because hidePassword does not call
        // it.
        onToggled(toggleView);
    }

    @Override
    public void onClick(View v) {
        if (passwordVisible) {
            hidePassword();
        } else {
            showPassword();
        }
    }

    public abstract void onToggled(View view);
}
