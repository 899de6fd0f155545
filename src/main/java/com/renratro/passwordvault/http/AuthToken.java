/*
 * Serializable bundle of a user name, password and auth token; the public fields carry no checks.
 */
package com.renratro.passwordvault.http;

import java.io.Serializable;

public class AuthToken implements Serializable {
    private static final long serialVersionUID = -5108937586440352489L;

    public String user;
    public String password;
    public String authToken;
}
