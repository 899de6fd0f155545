package com.renratro.passwordvault.provisioning;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginInfoCodec;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.loginversion.LoginVersionService;
import com.renratro.passwordvault.crypto.migration.LoginMigrator;
import com.renratro.passwordvault.keyphrase.exception.InvalidKeyPhraseException;
import com.renratro.passwordvault.sync.EncryptedLogin;
import com.renratro.passwordvault.sync.PasswordManagerApi;
import com.renratro.passwordvault.util.CryptoUtil;
import com.renratro.passwordvault.util.SessionManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Derives, verifies and rotates the key that encrypts stored logins. Methods taking a key phrase
 * zero the caller's char array after deriving the key, so that array cannot be reused.
 */
public class KeyPhraseManager {

    private static Logger logger = LoggerFactory.getLogger(KeyPhraseManager.class);

    /**
     * API to verify a given key phrase. On successful verification of a key phrase the derived key
     * is returned.
     *
     * @throws InvalidKeyPhraseException - Invalid Key Phrase Exception
     */
    public static byte[] verifyKeyPhrase(char[] keyPhrase, EncryptedLogin cloudVerificationData, EncryptedLogin localVerificationData) throws InvalidKeyPhraseException {
        logger.debug("Verify Keyphrase...", new Object[0]);

        /* Get the key from the given key phrase */
        byte[] key = CryptoUtil.deriveKey(keyPhrase);
        // The phrase is wiped right after derivation, before any check that could throw.
        Arrays.fill(keyPhrase, (char) 0);

        /* Validate the key phrase */
        LoginInfo localVerificationLogin = LoginInfoCodec.decodeLoginInfo(localVerificationData, key);
        LoginInfo cloudVerificationLogin = LoginInfoCodec.decodeLoginInfo(cloudVerificationData, key);
        // Fails when neither record decrypts, or when a local record exists but does not decrypt.
        // With no local record, the cloud record alone must decrypt. With a local record that
        // decrypts, the cloud record may fail.
        if ((cloudVerificationLogin == null && localVerificationLogin == null)
                || (localVerificationData != null && localVerificationLogin == null)) {
            throw new InvalidKeyPhraseException("KeyPhrase is Invalid.");
        }

        logger.debug("Keyphrase is Valid.", new Object[0]);

        return key;
    }

    /**
     * API to create a new key phrase against which all the saved logins of a user will be
     * encrypted.
     *
     * @throws IOException - On failure
     */
    public static byte[] setupKeyPhrase(char[] keyPhrase) throws IOException {
        logger.debug("Setting up Keyphrase...", new Object[0]);

        /* get a unique salt generated for this key phrase */
        String salt = CryptoUtil.generateSalt();

        /* create key to be used for encrypting secrets */
        byte[] key = CryptoUtil.deriveKeyWithSalt(keyPhrase, salt);
        // The phrase is cleared before setup runs, even if setup then throws.
        Arrays.fill(keyPhrase, (char) 0);

        /* sync to cloud store in case of Paid/Logged-in users
         * & create a local verification record against which the key phrase can be verified upon content sync
         */
        completeKeyPhraseSetup(salt, key);

        return key;
    }

    /**
     * API to save the verified key phrase to local store.
     */
    public static void saveVerifiedKeyPhrase(byte[] key, EncryptedLogin verificationData) {
        // If verificationData does not decrypt with key, a fresh local record is created.
        // Otherwise the given record's data and vId become the local verification state.
        LoginInfo localLogin = LoginInfoCodec.decodeLoginInfo(verificationData, key);

        if (localLogin == null) {
            // Setup new verification record
            LoginStore localLoginStore = new LoginStore();
            localLoginStore.saveLogin(LoginStore.createVerificationRecord(key, VaultSettings.appVersion.get()));
        } else {
            // Setup verification record retrieved from PM
            VaultSettings.verification.set(verificationData.data);
            VaultSettings.appVersion.set(verificationData.vId);
        }

        logger.debug("Saved verified keyphrase successfully.", new Object[0]);
    }

    /**
     * API to save the newly setup key phrase to local store.
     *
     * @throws IOException - On failure
     */
    public static void completeKeyPhraseSetup(String salt, byte[] key) throws IOException {
        // New verification record will be created
        EncryptedLogin verificationRecord = LoginStore.createVerificationRecord(key, salt);
        // A null record stops setup before anything is uploaded or stored.
        if (verificationRecord == null) {
            throw new IOException("Cannot proceed with KeyPhrase Setup!");
        }

        // Paid/Logged-in users requires cloud sync
        if (AccountSession.getInstance().hasAccountId()) {
            // The upload and the salt save come before the local save, so a failure here throws
            // before anything is stored locally.
            PasswordManagerApi.getInstance().uploadLogin(verificationRecord);
            LoginVersionService.getInstance().postLoginVersion(salt);
        }

        // Create a verification record for key phrase verification upon unlock
        LoginStore localLoginStore = new LoginStore();
        localLoginStore.saveLogin(verificationRecord);
    }

    /**
     * API to change to a new key phrase. The stored logins are re-encrypted with a newly generated
     * key and persisted locally, and synced to the Cloud store for paid/logged-in users.
     *
     * @throws IOException - On failure
     */
    public static void changeKeyPhrase(char[] newKeyPhrase) throws IOException {
        // Order: re-encrypt, upload if logged in, replace locally, then switch the session key.
        // localLogins is used after migrate without reassignment, so the same list carries the
        // migrated entries into the upload and the save. The session key changes only if
        // replaceAllLogins returns true.
        logger.debug("Change Keyphrase...", new Object[0]);

        /* load the stored logins to perform the secret migration */
        LoginStore localLoginStore = new LoginStore();
        List<EncryptedLogin> localLogins = localLoginStore.getAllLogins();

        /* generate the new salt & key pair */
        String newSalt = CryptoUtil.generateSalt();
        byte[] newKey = CryptoUtil.deriveKeyWithSalt(newKeyPhrase, newSalt);
        Arrays.fill(newKeyPhrase, (char) 0);

        /* Re-encrypt/Migrate secrets with the new key-salt pair */
        LoginMigrator.reencryptLogins(localLogins, newKey, SessionManager.getSessionKey(), newSalt);

        /* Sync for paid/logged-in users */
        if (AccountSession.getInstance().hasAccountId()) {
            PasswordManagerApi.getInstance().uploadLogins(localLogins);
            LoginVersionService.getInstance().postLoginVersion(newSalt);

            /* re-encrypted logins were uploaded, set synced flag */
            localLogins = EncryptedLogin.setSynced(localLogins);
        }

        /* save the re-keyed logins to the local store */
        if (localLoginStore.replaceAllLogins(localLogins)) {
            /* start persisting the new key to current session */
            SessionManager.updateSession(newKey);
        }
    }

    /**
     * API to migrate new fingerprint data
     */
    public static void migrateFingerprintData(String salt, byte[] key, byte[] fingerprintData) {
        // Keeps the existing key and salt and re-encrypts with the new fingerprint data only.
        // Results are merged rather than replaced, and nothing is uploaded.
        logger.debug("Migrate FingerprintData...", new Object[0]);

        /* load the stored logins to perform the secret migration */
        LoginStore localLoginStore = new LoginStore();
        List<EncryptedLogin> localLogins = localLoginStore.getAllLogins();

        /* Re-encrypt/Migrate secrets with the new fingerprint data and existing
         * key-salt pair */
        LoginMigrator.reencryptLogins(localLogins, key, fingerprintData, salt);

        /* save the re-keyed logins to the local store */
        localLoginStore.mergeLogins(localLogins, false);
    }
}
