package com.renratro.passwordvault.util;

public final class EmailCheckHelper {

    /**
     * Keeps a checked email address among the suggestions offered for the next check.
     */
    public static void onEmailChecked(String email) {
        SearchHistory.addSearchTerm(email);
    }
}
