package com.renratro.android.lib.provisioning;

import java.io.Serializable;

/**
 * Body of the email verification call: the code that was sent to the account's email.
 */
public class VerificationCodeRequest implements Serializable {
    private static final long serialVersionUID = 4402468553411872367L;

    public String code;
}
