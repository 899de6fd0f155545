/*
 * Toggles masking of the owner's passwordInput on each click and marks the clicked view selected
 * while the text is shown.
 */
package com.renratro.passwordvault.ui.fragment;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

class ConfirmShowPasswordClickListener implements View.OnClickListener
{
    final CreateAccountPasswordFragment owner;

    /**
     * Starts false, so the first click removes the mask, because the current value is applied
     * before it is flipped.
     */
    private boolean passwordVisible;
    private PasswordTransformationMethod passwordTransformation;

    ConfirmShowPasswordClickListener(CreateAccountPasswordFragment owner)
    {
        this.owner = owner;

        passwordTransformation = new PasswordTransformationMethod();
    }

    private void setPasswordVisible(boolean isVisible, EditText passwordInput)
    {
        if (isVisible)
        {
            passwordInput.setTransformationMethod(passwordTransformation);
        }
        else
        {
            passwordInput.setTransformationMethod(null);
        }

        // Puts the cursor back at the end of the text after the transformation changes.
        passwordInput.setSelection(passwordInput.length());
    }

    @Override
    public void onClick(View view)
    {
        setPasswordVisible(passwordVisible, owner.passwordInput);
        passwordVisible = !passwordVisible;
        view.setSelected(passwordVisible);
    }
}
