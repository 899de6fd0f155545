/*
 * Builds a breach-check record from a login by reducing the username and password to keyed,
 * stretched hashes, then encrypting the record with a stored public key into data. The constructor
 * runs the hashing at once, and feature flags choose which hash variants are made. Only id, data
 * and status take part in Java serialization, because the other fields are transient.
 */
package com.renratro.passwordvault.csid;

import android.text.TextUtils;
import android.util.Base64;

import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.FeatureFlags;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.util.CryptoUtil;

import java.io.Serializable;

public class BreachRecord implements Serializable {

    private static final long serialVersionUID = -6466185552071857953L;

    public String id;
    public transient String user;
    public transient String fuzz;

    // resulting data structures
    public String data;
    public int status;

    public transient boolean found;
    public transient String ps1;
    public transient String ps2;
    public transient String ps3;
    public transient String pu1;

    public BreachRecord() {
    }

    private String normalizeUsername(String username) {
        return (!TextUtils.isEmpty(username) ? username.trim().toLowerCase() : username);
    }

    public static BreachRecord toBreachRecord(LoginInfo loginInfo) {
        return new BreachRecord(loginInfo.id, loginInfo.username, loginInfo.fuzzwrd);
    }

    void hash(boolean addUser, boolean addUnsalted) {

        // If either the HMAC key or the public key is missing, nothing is hashed and data stays
        // null.
        if (TextUtils.isEmpty(VaultSettings.hmac.get())) {
            return;
        }
        if (TextUtils.isEmpty(VaultSettings.pubKey.get())) {
            return;
        }

        String password = fuzz;

        if (addUser && !TextUtils.isEmpty(user)) {
            // The username is replaced by its own hash, which then salts the three password
            // variants, so the same password under different users gives different values.
            user = hash(normalizeUsername(user), null);
            if (!TextUtils.isEmpty(fuzz)) {
                ps1 = hash(password, user);
                ps2 = hash(HashUtils.md5Hex(password), user);
                ps3 = hash(HashUtils.sha1Hex(password), user);
            }
        }

        if (addUnsalted && !TextUtils.isEmpty(fuzz)) {
            pu1 = hash(password, null);
        }

        data = CryptoUtil.encryptBreachRecord(this, Base64.decode(VaultSettings.pubKey.get(), Base64.DEFAULT));
    }

    private BreachRecord(String id, String user, String fuzz) {
        this.id = id;
        this.user = user;
        this.fuzz = fuzz;

        hash(FeatureFlags.isUsernameHashEnabled(), FeatureFlags.isUnsaltedHashEnabled());
    }

    private String hash(String value, String salt) {

        // Each value goes through SHA-1, then HMAC-SHA256 with the stored key, then PBKDF2; with
        // no salt given, the HMAC output is used as its own salt.
        String hash = HashUtils.sha1Hex(value);
        hash = HashUtils.hmacSha256Hex(hash, VaultSettings.hmac.get());
        if (salt == null) {
            salt = hash;
        }
        hash = HashUtils.pbkdf2Hex(hash, salt);

        return hash;
    }
}
