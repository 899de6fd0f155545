package com.renratro.passwordvault.emailscanner;

import android.text.TextUtils;

import com.renratro.android.lib.common.configuration.TypedConfiguration;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.util.AppUtils;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.MessagePart;
import com.google.api.services.gmail.model.MessagePartHeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates EmailScanResults from the headers of the user's email messages.
 */
public class EmailScanner implements EmailScanContract {
    EmailScanContract.ScanCallback resultListener;
    boolean stopRequested;
    long messagesToSkip;
    List<EmailScanResult> results = new ArrayList<>();
    Gmail gmailClient;
    List<String> senderHeaders = new ArrayList<>();
    List<String> unsubscribeHeaders = new ArrayList<>();
    /**
     * Field initializers run in order, so processedCount takes messagesToSkip's default of 0.
     */
    long processedCount = messagesToSkip;
    private String scannedFromId;

    /**
     * The scanning account's email is recorded on every result as scannedFromId.
     */
    EmailScanner(String applicationName, EmailAccountProvider accountProvider) {
        scannedFromId = accountProvider.getEmail();
        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        GsonFactory jsonFactory = GsonFactory.getDefaultInstance();
        Gmail.Builder builder =
                new Gmail.Builder(transport, jsonFactory,
                        accountProvider.getCredential());
        builder.setApplicationName(applicationName);
        // The mail API address is a setting, so it can point at another host.
        builder.setRootUrl(TypedConfiguration.getInstance().get("GmailRootUrl", String.class, Gmail.DEFAULT_ROOT_URL));
        gmailClient = builder.build();

        senderHeaders.add("From");

        unsubscribeHeaders.add("List-Unsubscribe");
    }

    /**
     * Resets messagesToSkip to processedCount and clears the stop request.
     */
    public void finishScan() {
        messagesToSkip = processedCount;
        stopRequested = false;
    }

    /**
     * Header names match case-sensitively. A later header of the same name overwrites an earlier
     * one. The whole message is skipped if From or To holds more than one address.
     */
    void processMessage(MessagePart message) throws IOException {
        if (message == null) {
            return;
        }
        String sender = null;
        String unsubscribe = null;
        String emailedTo = null;
        String subject = null;
        for (MessagePartHeader header : message.getHeaders()) {
            if (senderHeaders.contains(header.getName())) {
                String value = header.getValue();
                if (EmailAddressUtils.isSingleAddress(value)) {
                    sender = value;
                } else {
                    return;
                }
            } else if (unsubscribeHeaders.contains(header.getName())) {
                unsubscribe = header.getValue();
            } else if ("To".equals(header.getName())) {
                String value = header.getValue();
                if (EmailAddressUtils.isSingleAddress(value)) {
                    emailedTo = value;
                } else {
                    return;
                }
            } else if ("Subject".equals(header.getName())) {
                subject = header.getValue();
            }
        }
        createResult(sender, unsubscribe, emailedTo, subject);
    }

    /**
     * Nothing is created without a From value.
     */
    private void createResult(String sender, String unsubscribe, String emailedTo, String subject) {
        if (sender != null) {
            EmailScanResult result = new EmailScanResult();
            result.emailFrom = sender;
            result.emailedTo = emailedTo;
            result.subject = subject;
            result.url = EmailAddressUtils.extractHost(unsubscribe);
            result.username = EmailAddressUtils.extractAddress(emailedTo);
            String senderName = EmailAddressUtils.extractSenderName(sender);
            // The app name comes from the sender's display name. It falls back to the brand of the
            // List-Unsubscribe host only when that name is empty.
            if (TextUtils.isEmpty(senderName) && !TextUtils.isEmpty(result.url)) {
                result.appName = AppUtils.getBrandName(result.url);
            } else {
                result.appName = senderName;
            }
            result.recordType = 3;
            result.scannedFromId = scannedFromId;
            // Results with no app name are dropped.
            if (TextUtils.isEmpty(result.appName)) {
                return;
            }

            // Duplicates are judged by EmailScanResult.equals. With a listener set, new results go
            // to the listener and are not added to results, so later duplicates are checked only
            // against stored ones.
            if (!results.contains(result)) {
                if (resultListener != null) {
                    resultListener.onResultFound(result);
                } else {
                    results.add(result);
                }
            }
        }
    }

    /**
     * Null is ignored. There is no duplicate check here.
     */
    void addResult(EmailScanResult other) {
        if (other == null) {
            return;
        }
        results.add(other);
    }

    /**
     * Scan results match ignoring case, through equals. Other logins need an exact, case-sensitive
     * match of username and appName, and a null username never matches.
     */
    boolean containsAccount(LoginInfo otherAccount) {
        if (otherAccount == null) {
            return false;
        }
        if (otherAccount instanceof EmailScanResult) {
            return results.contains(otherAccount);
        } else {
            for (EmailScanResult result : results) {
                if (result.username != null && result.username.equals(otherAccount.username) &&
                        result.appName != null && result.appName.equals(otherAccount.appName)) {
                    return true;
                }
            }
            return false;
        }
    }
}
