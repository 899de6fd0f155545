/*
 * Re-encrypts each login record in place, moving its data from the old key to the new one, and
 * returns the same list it was given. Records that fail to decode are only logged and left
 * unchanged, so the result can mix migrated and unmigrated entries.
 */
package com.renratro.passwordvault.crypto.migration;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginInfoCodec;
import com.renratro.passwordvault.sync.EncryptedLogin;

import java.util.List;

public final class LoginMigrator {
    private static Logger log = LoggerFactory.getLogger(LoginMigrator.class);

    public static List<EncryptedLogin> reencryptLogins(List<EncryptedLogin> logins, byte[] newKey, byte[] oldKey, String vId) {
        for (EncryptedLogin l : logins) {
            LoginInfo loginInfo = LoginInfoCodec.decodeLoginInfo(l, oldKey);
            // A null result means the old key could not decode this record.
            if (loginInfo != null) {
                l.data = LoginInfoCodec.encodeLoginInfo(loginInfo, newKey);
                l.mdt = System.currentTimeMillis();
                l.vId = vId;
                // mark as unsynced
                l.synced = false;
            } else {
                log.warn("Unable to migrate: lId: " + l.lId);
            }
        }

        return logins;
    }
}
