/*
 * Deferred scroll posted by RegisterKeyphraseFragment on focus; when run, it asks the fragment, or
 * its reset subclass, to scroll to the given field id.
 */
package com.renratro.passwordvault.keyphrase;

class ScrollRunnable implements Runnable {
    final RegisterKeyphraseFragment owner;
    final int position;

    ScrollRunnable(RegisterKeyphraseFragment owner, int position) {
        this.owner = owner;
        this.position = position;

    }

    @Override
    public void run() {
        owner.scrollToField(position);
    }
}
