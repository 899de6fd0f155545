/*
 * Serializable holder of a status string and an attempt count measured against a maximum.
 */
package com.renratro.passwordvault.keyphrase;

import java.io.Serializable;

public class KeyPhraseResetEmailResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    public int attempts;
    public int maxAttempts;
    public String status;

    @Override
    public String toString() {
        // Status "ok" with 2 attempts out of a maximum of 5 prints as "ok - 2/5".
        return status + " - " + attempts + "/" + maxAttempts;
    }
}
