/*
 * One click listener for both show-password icons. The clicked view's id picks the password or
 * confirm field, each with its own visibility flag, and the icon is marked selected while its
 * field's text is shown.
 */
package com.renratro.passwordvault.ui.fragment;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.renratro.pwm.android.sprint.R;

class ShowPasswordClickListener implements View.OnClickListener
{
    final PasswordSetupFragment owner;

    /**
     * Both flags start false, so the first click on either icon unmasks its field, because the
     * value is applied before being flipped.
     */
    private boolean passwordVisible;
    private boolean confirmPasswordVisible;
    private PasswordTransformationMethod passwordTransformation;

    ShowPasswordClickListener(PasswordSetupFragment owner)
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

        // Moves the cursor to the end after the transformation changes.
        passwordInput.setSelection(passwordInput.length());
    }

    @Override
    public void onClick(View view)
    {
        int viewId = view.getId();

        // Clicks from views with any other id do nothing.
        if (viewId == R.id.icShowPassword)
        {
            setPasswordVisible(passwordVisible, owner.passwordField);
            passwordVisible = !passwordVisible;
            view.setSelected(passwordVisible);
        }
        else if (viewId == R.id.icConfirmShowPassword)
        {
            setPasswordVisible(confirmPasswordVisible, owner.confirmPasswordField);
            confirmPasswordVisible = !confirmPasswordVisible;
            view.setSelected(confirmPasswordVisible);
        }
    }
}
