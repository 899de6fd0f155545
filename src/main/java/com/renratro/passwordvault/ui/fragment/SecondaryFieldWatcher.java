/*
 * Stores the secondary field's text as the breach-service app setting on each edit, then has the
 * owning AddBreachServiceFragment refresh its Next button; showErrorIfEmpty is passed straight to
 * RequiredTextWatcher.
 */
package com.renratro.passwordvault.ui.fragment;

import android.text.Editable;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.ui.watchers.RequiredTextWatcher;
import com.renratro.passwordvault.ui.views.CustomTextInputLayout;

/**
 * Class to watch secondary field.
 */
class SecondaryFieldWatcher extends RequiredTextWatcher
{
    final AddBreachServiceFragment owner;

    SecondaryFieldWatcher(AddBreachServiceFragment owner, CustomTextInputLayout textInputLayout, String requiredErrorMessage, boolean showErrorIfEmpty) {
        super(textInputLayout, requiredErrorMessage, showErrorIfEmpty);
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        // Empty text clears the setting to null instead of saving an empty string.
        VaultSettings.breachServiceApp.set(s.length() == 0 ? null :s.toString());
        owner.updateNextButton();
    }
}
