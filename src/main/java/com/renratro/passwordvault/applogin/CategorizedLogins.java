/*
 * Holds logins sorted into lists by record type, plus an optional list of usernames. addLogin
 * sends complete, partial and scanned records to their own lists and also adds complete records
 * flagged as breached to the breached list. Records of any other type are dropped. The
 * constructors never leave a list field null, but the fields are public, so the getters still
 * guard against null.
 */
package com.renratro.passwordvault.applogin;

import java.util.ArrayList;
import java.util.List;

public class CategorizedLogins {
    public List<LoginInfo> completeLogins;
    public List<LoginInfo> partialLogins;
    public List<LoginInfo> scannedLogins;
    public List<LoginInfo> breachedLogins;
    /**
     * No constructor sets this, so it stays null until a caller assigns it.
     */
    public List<String> usernames;

    CategorizedLogins() {
        this(null, null, null, null);
    }

    public CategorizedLogins(List<LoginInfo> completeLogins) {
        this(completeLogins, null, null, null);
    }

    /**
     * Null arguments become new empty lists; non-null lists are stored as given, so later adds go
     * into the caller's list.
     */
    CategorizedLogins(List<LoginInfo> completeLogins, List<LoginInfo> partialLogins, List<LoginInfo> scannedLogins, List<LoginInfo> breachedLogins) {
        this.completeLogins = (completeLogins != null ? completeLogins : new ArrayList<LoginInfo>());
        this.partialLogins = (partialLogins != null ? partialLogins : new ArrayList<LoginInfo>());
        this.scannedLogins = (scannedLogins != null ? scannedLogins : new ArrayList<LoginInfo>());
        this.breachedLogins = (breachedLogins != null ? breachedLogins : new ArrayList<LoginInfo>());
    }


    void addLogin(LoginInfo loginInfo) {
        switch (loginInfo.recordType) {
            case LoginInfo.TYPE_COMPLETE:
                this.completeLogins.add(loginInfo);
                // Only complete logins are checked for a breach, so a breached partial or scanned
                // login never reaches breachedLogins and a breached complete one sits in two
                // lists.
                if (loginInfo.isBreached) {
                    this.breachedLogins.add(loginInfo);
                }
                break;
            case LoginInfo.TYPE_PARTIAL:
                this.partialLogins.add(loginInfo);
                break;
            case LoginInfo.TYPE_SCANNED:
                this.scannedLogins.add(loginInfo);
                // TYPE_UNDEFINED and any unknown type match no case and are silently ignored.
                break;
        }
    }

    public boolean isCompleteEmpty() {
        // The null checks cover public fields reassigned to null after construction; null and
        // empty both count as empty.
        return completeLogins == null || completeLogins.isEmpty();
    }

    public boolean isPartialEmpty() {
        return partialLogins == null || partialLogins.isEmpty();
    }

    public boolean isBreachedEmpty() {
        return breachedLogins == null || breachedLogins.isEmpty();
    }

    public int getPartialCount(){
        return partialLogins == null ? 0: partialLogins.size();
    }

    public int getCompleteCount(){
        return completeLogins == null ? 0: completeLogins.size();
    }
    public int getBreachedCount(){
        return breachedLogins == null ? 0: breachedLogins.size();
    }
}
