/*
 * Keeps the breach-service username setting in step with a text field and, after each edit, asks
 * the owning AddBreachServiceFragment to refresh its Next button.
 */
package com.renratro.passwordvault.ui.fragment;

import android.content.Context;
import android.text.Editable;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.ui.watchers.UsernameWatcher;
import com.renratro.passwordvault.ui.views.CustomTextInputLayout;

/**
 * Class to watch username field.
 */
class ContextFieldWatcher extends UsernameWatcher
{
    final AddBreachServiceFragment owner;

    ContextFieldWatcher(AddBreachServiceFragment owner, Context context, CustomTextInputLayout textInputLayout) {
        super(context, textInputLayout);
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        // The base watcher runs first; an empty field clears the setting to null rather than
        // saving an empty string.
        VaultSettings.breachServiceUsername.set(s.length() == 0 ? null :s.toString());
        owner.updateNextButton();
    }
}
