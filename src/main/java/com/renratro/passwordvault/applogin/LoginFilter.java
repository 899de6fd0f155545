/*
 * Filters, groups and splits LoginInfo records using criteria collected in Builder. Each
 * with-method stores a value and turns on a matching has-flag. shouldExclude tests every enabled
 * criterion in a fixed order and excludes a login as soon as one check fails. filterLogins returns
 * the kept logins as a list and groupLogins sorts them into CategorizedLogins.
 * splitEncryptedLogins first decodes each encrypted record with the session key and then splits
 * the kept logins by their deleted flag.
 */
package com.renratro.passwordvault.applogin;

import android.content.Context;
import android.text.TextUtils;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.passwordvault.sync.EncryptedLogin;

import java.util.ArrayList;
import java.util.List;

public class LoginFilter {

    public static List<LoginInfo> filterLogins(List<LoginInfo> logins, Builder builder) {

        // A null builder returns the very list that was passed in, while any builder yields a new
        // list, even when no criteria are set.
        if (builder == null) {
            return logins;
        }

        // filter the result.
        List<LoginInfo> filtered = new ArrayList<>();
        for(LoginInfo loginInfo : logins) {
            boolean exclude = shouldExclude(builder, loginInfo);

            if (exclude) {
                continue;
            }

            filtered.add(loginInfo);
        }

        return filtered;
    }

    static CategorizedLogins groupLogins(List<LoginInfo> logins, Builder builder) {

        CategorizedLogins result = new CategorizedLogins();

        for (int i = 0; i < logins.size(); i++) {
            LoginInfo loginInfo = logins.get(i);

            // With a null builder every login goes to addLogin, which still drops records whose
            // type is not complete, partial or scanned.
            boolean exclude = builder != null && shouldExclude(builder, loginInfo);

            if (exclude) {
                continue;
            }
            result.addLogin(loginInfo);
        }

        return result;
    }

    public static LoginSplit splitEncryptedLogins(byte[] sessionKey, List<EncryptedLogin> encryptedLogins, Builder builder) {
        LoginSplit result = new LoginSplit();

        for (int i = 0; i < encryptedLogins.size(); i++) {
            EncryptedLogin encryptedLogin = encryptedLogins.get(i);
            LoginInfo loginInfo = LoginInfoCodec.decodeLoginInfo(encryptedLogin, sessionKey);
            // Records that fail to decode with this session key are skipped without error.
            if (loginInfo == null) {
                continue;
            }

            boolean exclude = builder != null && shouldExclude(builder, loginInfo);

            if (exclude) {
                continue;
            }

            // The record's del flag decides whether the login goes into the deleted or undeleted
            // list.
            result.addRecord(encryptedLogin.del, loginInfo);
        }

        return result;
    }

    private static boolean shouldExclude(Builder builder, LoginInfo loginInfo) {
        if (builder.hasRecordType && loginInfo.recordType != builder.recordType) {
            return true;
        }

        if (builder.hasPackageName && !builder.packageName.equals(loginInfo.packageName)) {

            return true;
        }

        if (builder.hasSignatureCheck && LoginMatcher.matchesSignatures(builder.signingPackage, builder.context, loginInfo.packageName, loginInfo.signatures)) {
            return true;
        }

        // Exact, case-sensitive comparison; a login with a null username fails whenever a username
        // filter is set.
        if (builder.hasUsername && !builder.username.equals(loginInfo.username)) {
            return true;
        }

        // matchesSearch is case-insensitive and also accepts a display name contained in the
        // search text.
        if (builder.hasSearchText && !LoginMatcher.matchesSearch(builder.searchText, loginInfo)) {
            return true;
        }

        if (builder.hasDisplayName && !builder.displayName.equals(loginInfo.displayName)) {
            return true;
        }

        // Keeps a login when its package signatures match matchPackage, or when its name matches
        // and either package is empty. Example: matchName "Mail" with empty matchPackage keeps a
        // login displayed as "My Mail". With matchPackage "com.a", a login for "com.b" that
        // matches by name but not by signature is excluded.
        if (builder.hasMatchFilter) {
            boolean matchesSearch = LoginMatcher.matchesSearch(builder.matchName, loginInfo);
            boolean matchesSignature = LoginMatcher.matchesSignatures(builder.matchPackage, builder.context, loginInfo.packageName, loginInfo.signatures);
            boolean passThroughMatchName = (matchesSearch && TextUtils.isEmpty(builder.matchPackage));
            boolean passThroughLoginInfoName = (matchesSearch && TextUtils.isEmpty(loginInfo.packageName));

            if (!(matchesSignature || passThroughLoginInfoName || passThroughMatchName)) {
                return true;
            }
        }

        return false;
    }

    public static class Builder {
        private boolean hasRecordType;
        /**
         * Only read when hasRecordType is set, so -1 never filters anything on its own.
         */
        private int recordType = -1;
        private boolean hasSearchText;
        private String searchText;
        private boolean hasDisplayName;
        private String displayName;
        private boolean hasPackageName;
        private String packageName;

        private Context context;
        private boolean hasSignatureCheck;
        private String signingPackage;

        private boolean hasUsername;
        private String username;

        private boolean hasMatchFilter;
        private String matchName;
        private String matchPackage;

        public Builder withRecordType(int recordType) {
            this.hasRecordType = true;
            this.recordType = recordType;
            return this;
        }

        public Builder withSearchText(String searchText) {
            // Unlike withDisplayName and withUsername, the flag is set even for empty text. Empty
            // text keeps every login whose display name is non-null, because any string contains
            // "".
            this.hasSearchText = true;
            this.searchText = searchText;
            return this;
        }

        public Builder withDisplayName(String displayName) {
            // An empty or null display name turns the filter off instead of matching only empty
            // names.
            this.hasDisplayName = !TextUtils.isEmpty(displayName);
            this.displayName = displayName;
            return this;
        }

        public Builder withUsername(String username) {
            this.hasUsername = !TextUtils.isEmpty(username);
            this.username = username;

            return this;
        }

        public Builder withMatchNameAndPackage(String matchName, String matchPackage) {
            // At least name of match is required
            this.hasMatchFilter = !TextUtils.isEmpty(matchName);
            this.matchName = matchName;
            this.matchPackage = matchPackage;
            // Signature matching needs a PackageManager, so the application context is fetched
            // here whenever a match filter is configured.
            this.context = (Context) AppConfiguration.getInstance().get("AppContext");

            return this;
        }

        public List<LoginInfo> filterLogins(List<LoginInfo> logins) {
            return LoginFilter.filterLogins(logins, this);
        }

        public CategorizedLogins groupLogins(List<LoginInfo> logins) {
            return LoginFilter.groupLogins(logins, this);
        }
    }
}
