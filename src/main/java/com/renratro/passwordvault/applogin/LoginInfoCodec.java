/*
 * Turns a LoginInfo into a JSON object and encrypts it, and reverses that for a stored
 * EncryptedLogin. encryptLoginInfo takes the current key from SessionManager and hands off to
 * encodeLoginInfo, while decodeLoginInfo decrypts with a key the caller passes in. Both directions
 * fill an undefined record type through LoginInfo.getInitialType, and both handle signatures only
 * while the signature-capture flag is on. JSON errors are swallowed in both directions, so callers
 * get whatever was built before the failure rather than an exception.
 */
package com.renratro.passwordvault.applogin;

import android.content.pm.Signature;
import android.text.TextUtils;

import com.renratro.passwordvault.FeatureFlags;
import com.renratro.passwordvault.sync.EncryptedLogin;
import com.renratro.passwordvault.util.CryptoUtil;
import com.renratro.passwordvault.util.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoginInfoCodec {

    /**
     * Encodes to JSON and encrypts with the session key.
     */
    public static String encryptLoginInfo(LoginInfo loginInfo) {
        byte[] sessionKey = SessionManager.getSessionKey();
        return encodeLoginInfo(loginInfo, sessionKey);
    }

    /**
     * Writes only the fields that have values and never fails on JSON errors: if a put throws, the
     * keys added so far are still encrypted and returned.
     */
    public static String encodeLoginInfo(LoginInfo loginInfo, byte[] sessionKey) {
        JSONObject json = new JSONObject();
        // encode the fields to JSON
        try {
            // Empty strings are skipped the same as null, so after a round trip optString gives
            // back an empty string for them.
            if (!TextUtils.isEmpty(loginInfo.id)) {
                json.put("uuid", loginInfo.id);
            }

            if (!TextUtils.isEmpty(loginInfo.username)) {
                json.put("username", loginInfo.username);
            }

            if (!TextUtils.isEmpty(loginInfo.fuzzwrd)) {
                json.put("password", loginInfo.fuzzwrd);
            }

            if (!TextUtils.isEmpty(loginInfo.url)) {
                json.put("url", loginInfo.url);
            }

            if (!TextUtils.isEmpty(loginInfo.packageName)) {
                json.put("package_name", loginInfo.packageName);
            }

            // These three fields are tested only for null, so an empty display name, app name or
            // scan id is still written as an empty value.
            if (loginInfo.displayName != null) {
                json.put("name", loginInfo.displayName);
            }

            if (loginInfo.appName != null) {
                json.put("account_identifier", loginInfo.appName);
            }

            if (loginInfo.scannedFromId != null) {
                json.put("scannedFromId", loginInfo.scannedFromId);
            }

            // This changes the caller's object: an undefined record type is replaced in place
            // before it is written.
            if (loginInfo.recordType == LoginInfo.TYPE_UNDEFINED) {
                loginInfo.recordType = LoginInfo.getInitialType(loginInfo);
            }
            json.put("record_type", loginInfo.recordType);
            // The flag is stored as 1 or 0, which the breached check in decodeLoginInfo reads
            // back.
            json.put("breached", (loginInfo.isBreached ? 1 : 0));

            // Signatures are kept as their char-string form, one array element per signature, in
            // array order.
            if (FeatureFlags.isSignatureCaptureEnabled() && loginInfo.signatures != null) {
                JSONArray signatureArray = new JSONArray();
                for (Signature signature : loginInfo.signatures) {
                    signatureArray.put(signature.toCharsString());
                }

                json.put("signatures", signatureArray);
            }
        } catch (JSONException ignore) {
        }

        // encrypt the encoded JSON with sessionKey
        return CryptoUtil.encryptString(json.toString(), sessionKey);
    }

    /**
     * Returns null for a missing record, empty ciphertext or a decryption that yields nothing, and
     * otherwise a LoginInfo that may be only partly filled.
     */
    public static LoginInfo decodeLoginInfo(EncryptedLogin encryptedLogin, byte[] sessionKey) {
        LoginInfo loginInfo = null;

        if (encryptedLogin == null || TextUtils.isEmpty(encryptedLogin.data)) {
            return null;
        }

        // decrypt the data
        String data = CryptoUtil.decryptString(encryptedLogin.data, sessionKey);
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        // parse the JSON into fields
        try {
            JSONObject json = new JSONObject(data);
            loginInfo = new LoginInfo();
            // The id comes from the stored record, not from the uuid key inside the JSON.
            loginInfo.id = encryptedLogin.lId;
            loginInfo.url = json.optString("url");
            loginInfo.displayName = json.optString("name");
            loginInfo.username = json.optString("username");
            loginInfo.fuzzwrd = json.optString("password");
            loginInfo.appName = json.optString("account_identifier");
            loginInfo.packageName = json.optString("package_name");
            loginInfo.recordType = json.optInt("record_type");
            loginInfo.scannedFromId = json.optString("scannedFromId");
            // A breached column of 0 defers to the encrypted JSON, and any other value overrides
            // it: for example column 0 with JSON breached 1 gives true, column -1 gives true, and
            // column 1 gives false whatever the JSON says.
            if (encryptedLogin.breached == 0) {
                loginInfo.isBreached = json.optInt("breached", 0) == 1;
            } else {
                loginInfo.isBreached = encryptedLogin.breached == -1;
            }
            if (loginInfo.recordType == LoginInfo.TYPE_UNDEFINED) {
                loginInfo.recordType = LoginInfo.getInitialType(loginInfo);
            }

            // getJSONArray throws when the key is absent; the catch below swallows that, so the
            // object is returned with every other field already set and signatures left unset.
            if (FeatureFlags.isSignatureCaptureEnabled()) {
                loginInfo.signatures = parseSignatures(json.getJSONArray("signatures"));
            }
        } catch (JSONException ignore) {
        }

        return loginInfo;
    }

    //---------// PRIVATE // ---------//

    private static Signature[] parseSignatures(JSONArray signatureArray) throws JSONException {
        Signature[] signatures = null;
        // A missing or empty array yields null rather than an empty array.
        if (signatureArray != null && signatureArray.length() != 0) {
            signatures = new Signature[signatureArray.length()];
            int length = signatureArray.length();
            for (int i = 0; i < length; i++) {
                signatures[i] = new Signature(signatureArray.getString(i));
            }
        }

        return signatures;
    }

}
