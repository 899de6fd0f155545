/*
 * Keeps one shared client that makes sure the HMAC and public keys are stored in VaultSettings,
 * fetching them through ClientKeysRestClient when they are missing. It sends a list of
 * BreachRecords through BreachRestClient and copies each returned status and found flag back onto
 * the caller's records by position. Key fetching in both refreshClientKeys and verifyRecords runs
 * under the instance lock, while the breach request itself runs outside it. The username lookup is
 * a separate pass-through to BreachUsernameRestClient.
 */
package com.renratro.passwordvault.csid;

import android.content.Context;
import android.text.TextUtils;

import com.renratro.android.lib.common.util.NetworkUtil;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.FeatureFlags;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.provisioning.AccountSession;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class BreachCheckClient {

    private Logger logger = LoggerFactory.getLogger(BreachCheckClient.class.getSimpleName());
    private Context context;

    private static BreachCheckClient instance;

    private BreachCheckClient(Context context) {
        // Stores the application context, so the shared instance does not keep hold of an Activity
        // passed to getInstance.
        this.context = context.getApplicationContext();
    }

    /**
     * The context of the first caller creates the instance, and the context arguments of later
     * callers are ignored.
     */
    public static synchronized BreachCheckClient getInstance(Context context) {
        if (instance == null) {
            instance = new BreachCheckClient(context);
        }
        return instance;
    }

    /**
     * Does nothing when both keys are non-empty. Otherwise it fetches only when a network
     * connection exists and the account has the BreachDetection subscription. Any exception is
     * logged and swallowed, so callers learn the outcome only by reading the keys again.
     */
    public synchronized void refreshClientKeys() {
        if (!TextUtils.isEmpty(VaultSettings.hmac.get()) && !TextUtils.isEmpty(VaultSettings.pubKey.get())) {
            logger.info("Client keys already exist.");
        } else {
            try {
                if (!NetworkUtil.isConnected(context)) {
                    return;
                }

                if (AccountSession.getInstance().isSubscriptionType("BreachDetection")) {
                    new ClientKeysRestClient(context).fetchClientKey();
                    logger.info("Client Keys Fetch Success");
                } else {
                    logger.info("User is not subscribed to BreachDetection. Refresh Client Keys Failed.");
                    return;
                }
            } catch (Exception e) {
                logger.error("Error getting Client Keys. ", e);
            }
        }
    }

    /**
     * Returns at once, leaving the records untouched, when both hashing flags are off. Otherwise
     * the server's list must match the input in length and order. A size mismatch throws, and
     * result i is copied onto record i. For example, sending 3 records and getting 2 back throws
     * with expected=3 actual=2.
     */
    public void verifyRecords(List<BreachRecord> records) throws IOException {
        boolean sha256Enabled = FeatureFlags.isSha256Enabled();
        boolean appSpecificEnabled = FeatureFlags.isAppSpecificEnabled();
        if (!sha256Enabled && !appSpecificEnabled) {
            return;
        }

        // get client keys
        synchronized (this) {
            // When no HMAC key is stored yet, the keys are fetched first, and then every record is
            // hashed with the two flag values read above.
            if (TextUtils.isEmpty(VaultSettings.hmac.get())) {
                new ClientKeysRestClient(context).fetchClientKey();
                for (BreachRecord record : records) {
                    record.hash(sha256Enabled, appSpecificEnabled);
                }
            }
        }

        // The request runs outside the lock, so several verifications can be in flight together.
        List<BreachRecord> results = new BreachRestClient(context).checkBreaches(records);

        if (results.size() != records.size()) {
            throw new IOException("Unexpected number of results: expected=" + records.size() + " actual=" + results.size());
        }

        for (int i = 0; i < records.size(); i++) {
            BreachRecord record = records.get(i);
            BreachRecord result = results.get(i);
            record.status = result.status;
            record.found = result.found;
        }
    }

    /**
     * Wraps the record in a one-element list, so it gets the same flag check and size check as a
     * batch.
     */
    public void verifyRecord(BreachRecord breachRecord) throws IOException {
        verifyRecords(Arrays.asList(breachRecord));
    }

    /**
     * Returns BreachUsernameRestClient's status value unchanged, and an IOException passes
     * straight through.
     */
    public int checkUsername(String username) throws IOException {
        return new BreachUsernameRestClient().fetchUserStatus(username);
    }

}
