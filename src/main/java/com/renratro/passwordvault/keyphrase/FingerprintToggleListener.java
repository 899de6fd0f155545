/*
 * Clears stored fingerprint keys whenever the registration screen's fingerprint switch turns off;
 * turning it on does nothing here, since the key is created later in onNextClicked.
 */
package com.renratro.passwordvault.keyphrase;

import android.widget.CompoundButton;

import com.renratro.passwordvault.fingerprint.FingerprintKeyHelper;

class FingerprintToggleListener implements CompoundButton.OnCheckedChangeListener {
    final RegisterKeyphraseFragment owner;

    FingerprintToggleListener(RegisterKeyphraseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(!isChecked) {
            FingerprintKeyHelper.resetKeys();
        }
    }
}
