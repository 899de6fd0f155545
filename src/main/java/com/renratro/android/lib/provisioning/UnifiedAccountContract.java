/*
 * Serializable holder for an account contract's type string, kept in a public mutable field.
 */
package com.renratro.android.lib.provisioning;

import java.io.Serializable;

public class UnifiedAccountContract implements Serializable {

    private static final long serialVersionUID = -1733453273065090449L;

    public String type;

}
