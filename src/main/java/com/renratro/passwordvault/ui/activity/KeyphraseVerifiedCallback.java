package com.renratro.passwordvault.ui.activity;

import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.crypto.migration.LoginMigrator;
import com.renratro.passwordvault.keyphrase.migration.MigrationTask;
import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.util.SessionManager;

import java.io.IOException;

/**
 * After a fingerprint key that did not verify, the keyphrase unlock re-encrypts the logins still
 * held under that old key with the new session key, then finishes the unlock.
 */
class KeyphraseVerifiedCallback implements MigrationTask.MigrationCallback {

    final MasterPasswordActivity activity;
    private final byte[] oldKey;

    KeyphraseVerifiedCallback(MasterPasswordActivity activity, byte[] oldKey) {
        this.activity = activity;
        this.oldKey = oldKey;
    }

    @Override
    public void onMigrationStarted() {
        if (activity.progressBar != null) {
            activity.progressBar.show();
        }
    }

    @Override
    public void onMigrationFinished(LoginResult loginResult) {
        if (activity.progressBar != null) {
            activity.progressBar.hide();
        }
        activity.finishWithSuccess();
    }

    @Override
    public void migrate() throws IOException {
        LoginStore store = new LoginStore();
        store.mergeLogins(LoginMigrator.reencryptLogins(store.getAllLogins(), SessionManager.getSessionKey(), oldKey, VaultSettings.appVersion.get()), false);
    }

}
