/*
 * Decides whether the current page or app belongs to a domain listed in FeatureFlags.getDomains by
 * checking the last two labels, and then the last three, against that set.
 */
package com.renratro.passwordvault.accessibility;

import com.renratro.passwordvault.FeatureFlags;
import com.renratro.passwordvault.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * DomainMatcher determines whether a URL or package name corresponds to a known domain.
 */
public class DomainMatcher {
    private static DomainMatcher instance = new DomainMatcher();
    
    public static DomainMatcher getInstance() {
        return instance;
    }
    
    /**
     * A url takes priority: its host from NetworkUtils.extractHost is split on dots and reversed
     * so the top-level label comes first, while a package name is already in that order. Host
     * login.example.com becomes com, example, login and checks example.com, then
     * login.example.com. Package com.example.app checks example.com, then app.example.com. Fewer
     * than two tokens returns false.
     */
    public boolean isKnownDomain(String pkgName, String url) {
        String domain = (url != null) ? NetworkUtils.extractHost(url) : ((pkgName != null) ? pkgName : null);
        if (domain == null) {
            return false;
        }
        List<String> tokens = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(domain.trim().toLowerCase(), ".");
        while (st.hasMoreTokens()) {
            tokens.add(st.nextToken());
        }
        
        if (url != null) {
            Collections.reverse(tokens);
        }
        
        Set<String> domains = FeatureFlags.getDomains();

        if (tokens.size() >= 2) {
            String browserUrl = tokens.get(1) + "." + tokens.get(0);
            if (domains.contains(browserUrl)) {
                return true;
            }
        }
        
        if (tokens.size() >= 3) {
            String browserUrl = tokens.get(2) + "." + tokens.get(1) + "." + tokens.get(0);
            if (domains.contains(browserUrl)) {
                return true;
            }
        }
        
        return false;
    }
}
