package com.renratro.passwordvault.ui.activity;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

/**
 * Shows or hides the keyphrase in the visible input; the toggle is selected while it shows.
 */
class ShowPasswordListener implements View.OnClickListener {

    final MasterPasswordActivity activity;

    ShowPasswordListener(MasterPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EditText input = activity.passwordInput;
        boolean show = input.getTransformationMethod() instanceof PasswordTransformationMethod;
        input.setTransformationMethod(show ? null : PasswordTransformationMethod.getInstance());
        input.setSelection(input.length());
        v.setSelected(show);
    }

}
