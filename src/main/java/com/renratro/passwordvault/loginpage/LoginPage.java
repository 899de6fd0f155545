package com.renratro.passwordvault.loginpage;

import java.io.Serializable;

public class LoginPage  implements Serializable
{
    /**
     * Keep this value fixed so previously serialized pages still deserialize.
     */
    private static final long serialVersionUID = -8113335911981390554L;

    // Website URL, or package name optionally joined with an activity name.
    public String id;

    public LoginPage()
    {

    }
    public LoginPage(String id)
    {
        this.id = id;
    }
}
