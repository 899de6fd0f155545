/*
 * Receives the email breach scan result, stores it on the registration fragment, disables input,
 * then resumes the fragment's deferred navigation.
 */
package com.renratro.passwordvault.keyphrase;

class BreachResultHandler implements RegisterKeyphraseFragment.BreachResultCallback {
    final RegisterKeyphraseFragment owner;

    BreachResultHandler(RegisterKeyphraseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int result) {
        owner.breachResult = result;
        owner.setInputEnabled(false);
        owner.continueAfterBreachScan();
    }
}
