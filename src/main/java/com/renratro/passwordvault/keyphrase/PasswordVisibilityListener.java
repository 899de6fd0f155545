/*
 * Click handler that can serve the three eye icons of ChangeKeyPhraseActivity, each of which
 * toggles its own field between masked and plain text. The state lives in each icon's tag rather
 * than in the listener, so one instance keeps the icons independent, and the clicked icon's id
 * picks the field.
 */
package com.renratro.passwordvault.keyphrase;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.renratro.pwm.android.sprint.R;

class PasswordVisibilityListener implements View.OnClickListener {
    private PasswordTransformationMethod transformationMethod;
    final ChangeKeyPhraseActivity activity;

    PasswordVisibilityListener(ChangeKeyPhraseActivity activity) {
        this.activity = activity;
        transformationMethod = new PasswordTransformationMethod();
    }

    @Override
    public void onClick(View view) {
        // The tag tracks whether the clicked field currently shows its text in plain form
        boolean isSelected = view.getTag() == null ? false : (Boolean) view.getTag();
        if (view.getId() == R.id.icShowCurrentPassword) {
            if (isSelected) {
                activity.currentPasswordField.setTransformationMethod(transformationMethod);
            } else {
                activity.currentPasswordField.setTransformationMethod(null);
            }
            // After the transformation changes, the cursor is moved to the end of the text.
            activity.currentPasswordField.setSelection(activity.currentPasswordField.length());
        } else if (view.getId() == R.id.icShowPassword) {
            if (isSelected) {
                activity.keyPhraseField.setTransformationMethod(transformationMethod);
            } else {
                // The keyphrase field is unmasked through showPlainText, and its cursor is not
                // moved.
                activity.keyPhraseField.showPlainText();
            }
        } else if (view.getId() == R.id.icShowConfirmPassword) {
            if (isSelected) {
                activity.confirmPasswordField.setTransformationMethod(transformationMethod);
            } else {
                activity.confirmPasswordField.setTransformationMethod(null);
            }
            activity.confirmPasswordField.setSelection(activity.confirmPasswordField.length());
        }
        // The flip runs for any id, so an icon that matches none of the ids still changes its tag
        // and selected state.
        isSelected = !isSelected;
        view.setSelected(isSelected);
        view.setTag(isSelected);
    }
}
