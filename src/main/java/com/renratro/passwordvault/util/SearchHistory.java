package com.renratro.passwordvault.util;

import android.text.TextUtils;

import com.renratro.passwordvault.VaultSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SearchHistory {

    public static void addSearchTerm(String searchTerm) {
        // Terms are stored lowercased and comma-separated, so a term containing a comma is read
        // back as several terms.
        searchTerm = searchTerm.toLowerCase();
        String recents = VaultSettings.breachServiceEmailSuggestions.get();
        if (TextUtils.isEmpty(recents)) {
            recents = searchTerm;
        } else {
            // trim spaces in string
            recents = recents.trim();
            List<String> recentSearches = new ArrayList<>(Arrays.asList(recents.split(",")));
            // Duplicates are ignored; new terms go to the end, so reversed order lists the newest
            // first. Example: "a,b" plus "C" becomes "a,b,c".
            if (!recentSearches.contains(searchTerm)) {
                recents = "";
                for (String recent : recentSearches) {
                    recents += String.format("%s,", recent);
                }
                recents += String.format("%s", searchTerm);
            } else {
                return; // do not proceed with saving
            }
        }

        VaultSettings.breachServiceEmailSuggestions.set(recents);
    }

    public static List<String> getSearchTerms(boolean reversed) {
        String recents = VaultSettings.breachServiceEmailSuggestions.get();
        if (TextUtils.isEmpty(recents)) {
            return new ArrayList<>();
        } else {
            // the list is fixed-size, backed by the split array
            List<String> recentSearches = Arrays.asList(recents.split(","));
            if (reversed) {
                // Reverses in place; the fixed-size list still allows this.
                Collections.reverse(recentSearches);
            }

            return recentSearches;
        }
    }
}
