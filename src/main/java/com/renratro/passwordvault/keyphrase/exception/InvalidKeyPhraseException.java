/*
 * Checked exception carrying only a message; VerifyKeyphraseFragment catches it when the key
 * phrase check fails.
 */
package com.renratro.passwordvault.keyphrase.exception;

public final class InvalidKeyPhraseException extends Exception
{
    public InvalidKeyPhraseException(String msg)
    {
        super(msg);
    }
}
