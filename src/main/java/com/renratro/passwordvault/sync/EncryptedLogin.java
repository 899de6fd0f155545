package com.renratro.passwordvault.sync;

import java.io.Serializable;
import java.util.List;

/**
 * One stored login as the database row and the password-manager service hold it: the data is the
 * login encrypted with the session key. In breached, -1 means breached, 1 not breached, 0 unset.
 */
public class EncryptedLogin implements Serializable {
    private static final long serialVersionUID = 1L;

    public String lId;
    public String data;
    public String vId;
    public String hashedData;
    public long cdt;
    public long mdt;
    public boolean del;
    public boolean synced;
    public int breached;

    /**
     * Marks every login of the list as synced and returns the same list; null stays null.
     */
    public static List<EncryptedLogin> setSynced(List<EncryptedLogin> logins) {
        if (logins != null) {
            for (EncryptedLogin login : logins) {
                login.synced = true;
            }
        }
        return logins;
    }
}
