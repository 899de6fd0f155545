/*
 * Holds decoded logins split into deleted and undeleted lists. Null lists passed to the
 * constructor are replaced with empty ones, so addRecord can always add. The emptiness checks
 * still guard against null because the fields are public.
 */
package com.renratro.passwordvault.applogin;

import java.util.ArrayList;
import java.util.List;

public class LoginSplit {
    public List<LoginInfo> deletedRecords;
    public List<LoginInfo> undeletedRecords;

    public LoginSplit() {
        this(null, null);
    }

    public boolean isDeletedEmpty() {
        return deletedRecords == null || deletedRecords.isEmpty();
    }

    public boolean isUndeletedEmpty() {
        return undeletedRecords == null || undeletedRecords.isEmpty();
    }

    /**
     * Routes a login by the deleted flag of its encrypted record.
     */
    public void addRecord(boolean isDeleted, LoginInfo loginInfo) {
        if (isDeleted) {
            deletedRecords.add(loginInfo);
        } else {
            undeletedRecords.add(loginInfo);
        }
    }

    public String toString() {
        return "Deleted records: " + deletedRecords + "\nUn-Deleted records: " + undeletedRecords;
    }

    /**
     * Non-null lists are stored as given, so records added later also appear in the caller's
     * lists.
     */
    public LoginSplit(List<LoginInfo> deletedRecords, List<LoginInfo> undeletedRecords) {
        this.deletedRecords = (deletedRecords != null ? deletedRecords : new ArrayList<LoginInfo>());
        this.undeletedRecords = (undeletedRecords != null ? undeletedRecords : new ArrayList<LoginInfo>());
    }
}
