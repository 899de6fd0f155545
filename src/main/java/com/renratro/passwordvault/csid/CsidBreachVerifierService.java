/*
 * Runs a full breach check on the IntentService worker thread and reports to CsidCheckManager. It
 * needs a session, may refresh the subscription, rejects accounts without BreachDetection, then
 * sends every complete login through BreachCheckClient.verifyRecords. Results are walked one
 * record at a time with a half-second pause each so progress can be shown. A changed isBreached
 * flag is saved, and the stolen count and check time are stored. An IOException at any stage is
 * reported as OTHER_ERROR.
 */
package com.renratro.passwordvault.csid;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.StatusCode;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.passwordvault.analytics.AnalyticsEvent;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.applogin.LoginInfoStore;
import com.renratro.passwordvault.applogin.LoginStore;
import com.renratro.passwordvault.provisioning.AccountSession;
import com.renratro.passwordvault.subscription.SubscriptionService;
import com.renratro.passwordvault.util.SessionManager;
import com.renratro.pwm.android.sprint.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CsidBreachVerifierService extends IntentService {

    private final Logger logger = LoggerFactory.getLogger(CsidBreachVerifierService.class.getSimpleName());

    public CsidBreachVerifierService() {
        super("CsidBreachVerifierService");
    }

    /**
     * startService queues the intent, and IntentService handles queued intents one at a time on
     * its worker thread.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, CsidBreachVerifierService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            runBreachCheck();
        }
    }

    private void runBreachCheck() {
        if (!SessionManager.hasSession()) {
            CsidCheckManager.getInstance().notifyResult(2, StatusCode.OTHER_ERROR);
            return;
        }

        try {
            // The subscription is refreshed from the server only when the
            // isSubscriptionApiSupported resource is true; otherwise the check goes straight on.
            if (getApplicationContext().getResources().getBoolean(R.bool.isSubscriptionApiSupported)) {
                SubscriptionService.getInstance().fetchMdnResponse(VaultSettings.mdn.get());
                if (!AccountSession.getInstance().isSubscriptionType("BreachDetection")) {
                    CsidCheckManager.getInstance().notifyResult(2, StatusCode.UNSUPPORTED_SUBSCRIPTION);
                    return;
                }
            }

            CsidCheckManager.getInstance().notifyResult(0, StatusCode.OK);

            // Get all logins.
            byte[] sessionKey = SessionManager.getSessionKey();
            boolean hasResult = checkLogins(new LoginInfoStore().getCategorizedLogins(sessionKey).completeLogins);

            // The check time is stored only on success; resetAndNotify then passes on whether
            // anything was found.
            VaultSettings.lastPasswordCheckTime.set(System.currentTimeMillis());
            CsidCheckManager.getInstance().resetAndNotify(hasResult);

            AnalyticsEvent.TotalStolenAccounts.create().dispatch();
        } catch (IOException e) {
            logger.error("CSID checking failed.", e);
            CsidCheckManager.getInstance().notifyResult(2, StatusCode.OTHER_ERROR);
        }
    }

    /**
     * Returns true when at least one record came back found. For example, 10 logins with 2 found
     * send progress 1/10 through 10/10 over about five seconds of pauses, store 2 as the stolen
     * count and return true.
     */
    private boolean checkLogins(List<LoginInfo> logins) throws IOException {
        // convert to breach records
        final List<BreachRecord> records = new ArrayList<>();
        for (LoginInfo login : logins) {
            records.add(BreachRecord.toBreachRecord(login));
        }

        BreachCheckClient.getInstance(this).verifyRecords(records);

        int count = 0;
        boolean hasResult = false;
        final LoginStore store = new LoginStore();
        final int maxCount = records.size();
        for (int i = 0; i < maxCount; i++) {
            CsidCheckManager.getInstance().notifyProgress(i + 1, maxCount);
            try {
                // sleep for a moment for progress to show
                Thread.sleep(500);
                BreachRecord record = records.get(i);
                if (record.found) {
                    count++;
                }
                // Logins are matched by id and written back only when their flag differs, so
                // unchanged logins cause no store writes.
                for (LoginInfo login : logins) {
                    if (login.id.equals(record.id)) {
                        if (login.isBreached != record.found) {
                            login.isBreached = record.found;
                            store.updateLogin(login);
                        }
                    }
                    if (!hasResult && record.found) {
                        hasResult = true;
                    }
                }
            } catch (InterruptedException e) {
                logger.error("CSID checking failed for one item.", e);
            }
        }
        VaultSettings.noOfStolenPasswords.set(count);

        return hasResult;
    }

}
