/*
 * Serializable pair of public code and user strings, with no behavior of its own.
 */
package com.renratro.passwordvault.keyphrase;

import java.io.Serializable;

public class KeyPhraseResetPayload implements Serializable {
    private static final long serialVersionUID = 1;
    public String code;
    public String user;
}
