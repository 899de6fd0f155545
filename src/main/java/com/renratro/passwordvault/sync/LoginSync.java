/*
 * Moves encrypted login records between the local LoginStore and PasswordManagerApi, and rewrites
 * stored records from their decrypted LoginInfo. downloadLogins and uploadLogins need an account
 * id. updateBreachStatus needs a session, and refreshLoginInfos also needs premium status and a
 * non-empty hmac setting. Each method opens its own LoginStore, and the decrypting methods read
 * the session key again for every record.
 */
package com.renratro.passwordvault.sync;

import android.text.TextUtils;

import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginInfoCodec;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.passwordvault.util.SessionManager;

import java.util.List;

public final class LoginSync {
    /**
     * Returns null both when there is no account id and when the server sends a null or empty
     * list, so callers cannot tell the two apart; otherwise the fetched list is merged with the
     * true flag and returned.
     */
    public static List<EncryptedLogin> downloadLogins(String loginVersion) throws StandardException {
        if (!AccountSession.getInstance().hasAccountId()) {
            return null;
        }
        final List<EncryptedLogin> logins = PasswordManagerApi.getInstance().fetchLogins(loginVersion);
        if (logins != null && !logins.isEmpty()) {

            final LoginStore loginStore = new LoginStore();
            loginStore.mergeLogins(EncryptedLogin.setSynced(logins), true);
            return logins;
        } else {
            return null;
        }
    }

    public static void updateBreachStatus() {
        if (!SessionManager.hasSession()) {
            return;
        }
        final LoginStore loginStore = new LoginStore();
        for (final EncryptedLogin login : loginStore.getBreachedLogins()) {
            // Only a stored value of -1 counts as breached; 0, 1 or any other value gives false.
            final boolean newFlag = login.breached == -1;
            LoginInfo loginInfo = LoginInfoCodec.decodeLoginInfo(login, SessionManager.getSessionKey());
            // Records that fail to decode, or whose decoded flag already matches, are not
            // rewritten.
            if (loginInfo != null && loginInfo.isBreached != newFlag) {
                loginInfo.isBreached = newFlag;
                loginStore.updateLoginSynced(loginInfo, true);
            }
        }

        // This pass runs after the first one and copies each active record's decoded isBreached
        // flag into the store, keyed by lId.
        for (final EncryptedLogin login : loginStore.getActiveLogins()) {
            LoginInfo loginInfo = LoginInfoCodec.decodeLoginInfo(login, SessionManager.getSessionKey());
            if (loginInfo != null) {
                loginStore.setBreached(login.lId, loginInfo.isBreached);
            }
        }
    }

    public static void uploadLogins() throws StandardException {
        if (!AccountSession.getInstance().hasAccountId()) {
            return;
        }
        final LoginStore loginStore = new LoginStore();
        final List<EncryptedLogin> logins = loginStore.getUnsyncedLogins();
        // The upload comes before the merge, so if it throws, the local records are left as they
        // were.
        PasswordManagerApi.getInstance().uploadLogins(logins);
        loginStore.mergeLogins(EncryptedLogin.setSynced(logins), false);
    }

    public static void refreshLoginInfos() {
        // Any one missing condition makes this a no-op.
        if (!AccountSession.getInstance().isPremium() || !SessionManager.hasSession()
                || TextUtils.isEmpty(VaultSettings.hmac.get())) {
            return;
        }
        final LoginStore loginStore = new LoginStore();
        for (final EncryptedLogin login : loginStore.getUnhashedLogins()) {
            final LoginInfo loginInfo = LoginInfoCodec.decodeLoginInfo(login, SessionManager.getSessionKey());
            if (loginInfo != null) {
                loginStore.updateLoginSynced(loginInfo, true);
            }
        }
    }

}
