/*
 * Finds logins by reading mail headers through the Gmail API. The constructor builds a client from
 * the account's credential and a configurable root URL; countMessages sizes a query, and
 * fetchResults pages through matching threads, fetching each in full and passing its first
 * message's payload to processMessage, which turns the From, To, Subject and List-Unsubscribe
 * headers into an EmailScanResult. Scan state is shared across calls: stopRequested from cancel,
 * plus messagesToSkip and processedCount, which finishScan uses so the next fetch resumes after
 * the threads already counted.
 */
package com.renratro.passwordvault.emailscanner;

import android.text.TextUtils;

import com.renratro.android.lib.common.configuration.TypedConfiguration;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.applogin.LoginInfo;
import com.renratro.passwordvault.util.AppUtils;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.ListThreadsResponse;
import com.google.api.services.gmail.model.Message;
import com.google.api.services.gmail.model.MessagePart;
import com.google.api.services.gmail.model.MessagePartHeader;
import com.google.api.services.gmail.model.Thread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates EmailScanResults from the headers of the user's email messages.
 */
public class EmailScanner implements EmailScanContract {
    /**
     * With a listener set, new results and progress go to it and are not stored in results.
     */
    EmailScanContract.ScanCallback resultListener;
    boolean stopRequested;
    /**
     * Consumed one per listed thread by parseMessages until it reaches zero.
     */
    long messagesToSkip;
    /**
     * Stored results, used for duplicate checks and returned by fetchResults; with a listener set,
     * only addResult adds to it.
     */
    List<EmailScanResult> results = new ArrayList<>();
    Gmail gmailClient;
    /**
     * Header names are matched case-sensitively against these lists.
     */
    List<String> senderHeaders = new ArrayList<>();
    List<String> unsubscribeHeaders = new ArrayList<>();
    /**
     * Field initializers run in order, so processedCount takes messagesToSkip's default of 0.
     */
    long processedCount = messagesToSkip;
    private String scannedFromId;

    private final Logger log = LoggerFactory.getLogger(EmailScanner.class.getSimpleName());

    EmailScanner(String applicationName, EmailAccountProvider accountProvider) {
        // Read once, so every result from this scanner is tagged with the account's email as it
        // was at construction.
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
     * Later copies of a header overwrite earlier ones. If a From or To value fails
     * isSingleAddress, the whole message is dropped with no result, even when the other headers
     * were fine.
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
     * Without a From header nothing is made. The app name is the sender's display name; only when
     * that is empty and the unsubscribe header yields a host does the brand of that host take its
     * place.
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
            if (TextUtils.isEmpty(senderName) && !TextUtils.isEmpty(result.url)) {
                result.appName = AppUtils.getBrandName(result.url);
            } else {
                result.appName = senderName;
            }
            result.recordType = LoginInfo.TYPE_SCANNED;
            result.scannedFromId = scannedFromId;
            if (TextUtils.isEmpty(result.appName)) {
                return;
            }

            // Duplicates are judged by EmailScanResult.equals, app name and username ignoring
            // case, and only against the stored list, so with a listener set the check sees only
            // what addResult put there.
            if (!results.contains(result)) {
                if (resultListener != null) {
                    resultListener.onResultFound(result);
                } else {
                    results.add(result);
                }
            }
        }
    }

    void addResult(EmailScanResult other) {
        if (other == null) {
            return;
        }
        results.add(other);
    }

    /**
     * EmailScanResults go through equals and ignore case; any other LoginInfo needs an exact,
     * case-sensitive match of both username and app name, and a stored result with a null field
     * never matches.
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

    public void setProgressListener(final EmailScanContract.ScanCallback listener) {
        resultListener = listener;
    }

    /**
     * Sets stopRequested. It is checked between pages and between messages, so a request already
     * in flight still finishes.
     */
    public void cancel() {
        stopRequested = true;
    }

    /**
     * Adds up getThreads() sizes over every page, following getNextPageToken() until it is null.
     * A null getThreads() counts as zero.
     */
    public long countMessages(final String userId, final String query) throws IOException {
        final Gmail.Users messages = gmailClient.users();
        // Pages hold up to 1000 threads: pages of 1000, 1000 and 250 give 2250. Threads are
        // counted, not single messages.
        final Gmail.Users.Threads.List listRequest = messages.threads().list(userId).setQ(query).setMaxResults(1000L);

        ListThreadsResponse listResponse = listRequest.execute();
        long count = 0;
        if (listResponse.getThreads() != null) {
            count = listResponse.getThreads().size();
        }
        while (listResponse.getNextPageToken() != null) {
            final String pageToken = listResponse.getNextPageToken();
            listResponse = listRequest.setPageToken(pageToken).execute();
            count += listResponse.getThreads() != null ? listResponse.getThreads().size() : 0;
        }

        return count;
    }

    /**
     * Lists threads for the query page by page, parsing each page before requesting the next.
     */
    public List<EmailScanResult> fetchResults(final String userId, final String query) throws IOException {
        final Gmail.Users gService = gmailClient.users();
        final Gmail.Users.Threads.List ml = gService.threads().list(userId).setQ(query);
        ListThreadsResponse messageResponse = ml.execute();
        parseMessages(messageResponse.getThreads(), gService, userId);
        // A stop request ends paging at the next page boundary.
        while (messageResponse.getNextPageToken() != null && !stopRequested) {
            final String pageToken = messageResponse.getNextPageToken();
            messageResponse = ml.setPageToken(pageToken).execute();
            parseMessages(messageResponse.getThreads(), gService, userId);
        }

        // A stop gives null even when every page was already read; otherwise the live results
        // field is returned, not a copy.
        if (stopRequested) {
            return null;
        }

        return results;
    }

    /**
     * Each listed thread costs one more FULL-format request, and only the first message of the
     * thread is parsed.
     */
    private void parseMessages(final List<Thread> messages, final Gmail.Users gService, final String userId) throws IOException {
        log.debug("Parse Messages: " + (messages != null ? messages.size() : null));
        // A page without threads, or a pending stop, ends here without touching messagesToSkip.
        if (messages == null || stopRequested) {
            return;
        }

        for (Thread m : messages) {
            // The first messagesToSkip messages are skipped without fetching or counting them.
            // With messagesToSkip 3, fetching starts at the fourth.
            if (messagesToSkip > 0) {
                messagesToSkip--;
                continue;
            } else if (resultListener != null) {
                // processedCount only advances when a listener is set. It is reported before the
                // message is fetched, so messages without parts are still counted.
                resultListener.onProgress(++processedCount);
            }
            final Thread msg = gService.threads().get(userId, m.getId()).setFormat("FULL").execute();
            List<Message> parts = msg.getMessages();
            if (parts == null || parts.isEmpty()) {
                continue;
            }

            final Message part = parts.get(0);
            // Checked after the request returns, so cancel() during a fetch still keeps that
            // thread from being parsed.
            if (stopRequested) {
                return;
            }

            processMessage(part.getPayload());
        }
    }
}
