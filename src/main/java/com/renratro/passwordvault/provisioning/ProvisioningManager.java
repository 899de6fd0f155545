/*
 * Shared base for the account provisioning flows. Subclasses implement the server steps (status
 * check, email code, key phrase, restore, password reset, update), while this class supplies the
 * singleton, the key-phrase reset request and the sync of stored logins. getInstance picks the
 * implementation once from a boolean resource and caches it in a static field. syncAccounts reads
 * the server's login version, fetches that version's logins, merges them into the local LoginStore
 * and reports the last non-deleted login together with the placeholder login. Step failures
 * surface as StandardException.
 */
package com.renratro.passwordvault.provisioning;

import android.content.Context;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.LockoutPolicy;
import com.renratro.passwordvault.LoginResult;
import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.keyphrase.KeyPhraseResetEmailResponse;
import com.renratro.passwordvault.sync.EncryptedLogin;
import com.renratro.passwordvault.sync.LoginSync;
import com.renratro.passwordvault.sync.PasswordManagerApi;
import com.renratro.passwordvault.util.AccessibilityUtils;
import com.renratro.passwordvault.loginversion.LoginVersionService;
import com.renratro.pwm.android.sprint.R;

import java.io.IOException;
import java.util.List;

public abstract class ProvisioningManager {
    private static ProvisioningManager sInstance;
    private Logger logger = LoggerFactory.getLogger(ProvisioningManager.class);
    protected Context context;

    protected ProvisioningManager(Context context) {
        // Keeps the application context so the singleton does not hold on to an Activity passed in
        // by a caller.
        this.context = context.getApplicationContext();
    }

    public static synchronized ProvisioningManager getInstance(Context context) {
        // Once an instance exists, the context passed on later calls is ignored, and the resource
        // flag is read only on the first call.
        if(sInstance == null) {
            boolean useCognito = context.getResources().getBoolean(R.bool.UseCognito);
            sInstance = useCognito ? new AccountProvisioner(context) : new VaultProvisioning(context);
        }
        return sInstance;
    }

    public boolean isEmailVerified() {
        try {
            LoginResult result = checkStatus();
            return result.isEmailVerified();
        } catch (StandardException e) {
            logger.error("Error during email verification check.", e, new Object[0]);
            return false;
        }
    }

    public abstract LoginResult checkStatus() throws StandardException;

    public abstract LoginResult startProvisioning(ProvisioningRequest request) throws StandardException;

    public abstract LoginResult requestEmailCode(ProvisioningRequest request) throws StandardException;

    public abstract LoginResult verifyCode(String code) throws StandardException;

    public abstract LoginResult requestKeyPhrase(ProvisioningRequest request) throws StandardException;

    public abstract LoginResult submitKeyPhrase(ProvisioningRequest request) throws StandardException;

    public abstract LoginResult fetchSyncStatus() throws StandardException;

    public abstract LoginResult restoreAccount(ProvisioningRequest request) throws StandardException;

    public abstract LoginResult resetPassword(ProvisioningRequest request) throws StandardException;

    public LoginResult resetKeyPhrase(ProvisioningRequest request) throws StandardException {
        try {
            KeyPhraseResetEmailResponse response = PasswordManagerApi.getInstance().requestKeyPhraseReset(request.username);
            return new LoginResult(context, ProvisioningError2.lockoutFrom(response));
        } catch (IOException e) {
            ProvisioningError2 error = ProvisioningError2.fromException(e);
            // Status 423 or 506 is reported as a lockout carrying the counters parsed from the
            // response body. Any other failure, including server errors that fromException reduces
            // to status 0, goes through StandardException.from.
            if (error.statusCode == 423 || error.statusCode == 506) {
                throw new StandardException(context, StatusCode.INVALID_VERIFICATION_CODE_LOCKOUT, error.lockout, e);
            } else {
                throw StandardException.from(context, e);
            }
        }
    }

    public abstract LoginResult updateAccount(ProvisioningRequest request) throws StandardException;

    LoginResult createStartupResult(Context context) throws IOException {
        AccountSession session = AccountSession.getInstance();
        // Uploads local logins and posts the stored app version only when an account id is known
        // and a stored value exists. In both branches the returned LoginResult is built the same
        // way, with a null second argument.
        if (session.hasAccountId() && AccessibilityUtils.hasStoredValue()) {
            LoginSync.uploadLogins();
            LoginVersionService.getInstance().postLoginVersion(VaultSettings.appVersion.get());
            return new LoginResult(context, null);
        }
        return new LoginResult(context, null);
    }

    /**
     * Syncs accounts with the server and creates a LoginResult from the results.
     * Returns an empty LoginResult if the version is 1.0 and no accounts are found.
     */
    public LoginResult syncAccounts(Context context, LockoutPolicy lockoutPolicy) throws IOException {
        String version = LoginVersionService.getInstance().fetchCurrentLoginVersion();
        logger.debug("Current version: " + version, new Object[0]);
        List<EncryptedLogin> logins = PasswordManagerApi.getInstance().fetchLogins(version);

        boolean loginsEmpty = (logins == null || logins.isEmpty());

        // Version "1.0" with no logins (a null list counts as empty) means nothing to restore, so
        // the method returns before saving the version or touching the LoginStore.
        if ("1.0".equals(version) && loginsEmpty){
            // no accounts yet
            logger.debug("No existing accounts yet.", new Object[0]);
            return new LoginResult(context, null, null, null);
        }

        // The fetched version is stored before merging, so later calls to createStartupResult post
        // this value.
        VaultSettings.appVersion.set(version);

        new LoginStore().mergeLogins(EncryptedLogin.setSynced(logins), true);
        return buildSyncResult(context, lockoutPolicy);
    }

    private LoginResult buildSyncResult(Context context, LockoutPolicy lockoutPolicy) {
        EncryptedLogin existingLogin;
        EncryptedLogin placeholderLogin;
        LoginStore loginStore = new LoginStore();
        List<EncryptedLogin> nonDeletedLogins = loginStore.getNonDeletedLogins();
        placeholderLogin = loginStore.getPlaceholderLogin();
       // The last element of the non-deleted list is taken as the existing login; with three
       // stored logins that is index 2.
       if(nonDeletedLogins != null && !nonDeletedLogins.isEmpty()){
           existingLogin = nonDeletedLogins.get(nonDeletedLogins.size() -1 ) ;
       }else{
           existingLogin =  null;
       }

        if(existingLogin != null) {
            logger.debug("Existing Record found.", new Object[0]);
        }
        if(placeholderLogin != null) {
            logger.debug("KeyPhrase Found.", new Object[0]);
        }
        return new LoginResult(context, placeholderLogin, existingLogin, null);
    }
}
