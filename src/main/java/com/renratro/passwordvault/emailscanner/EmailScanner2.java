package com.renratro.passwordvault.emailscanner;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.ListThreadsResponse;
import com.google.api.services.gmail.model.Message;
import com.google.api.services.gmail.model.Thread;

import java.io.IOException;
import java.util.List;

public class EmailScanner2 extends EmailScanner {

    private final Logger log = LoggerFactory.getLogger(EmailScanner2.class.getSimpleName());

    EmailScanner2(final String applicationName, final EmailAccountProvider accountProvider) {
        super(applicationName, accountProvider);

    }

    /**
     * Receives progress and found results during fetchResults.
     */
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
     * Adds up d() sizes over every page, following c() until it is null. A null d() counts as
     * zero.
     */
    public long countMessages(final String userId, final String query) throws IOException {
        final Gmail.Users messages = gmailClient.users();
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

    public List<EmailScanResult> fetchResults(final String userId, final String query) throws IOException {
        final Gmail.Users gService = gmailClient.users();
        final Gmail.Users.Threads.List ml = gService.threads().list(userId).setQ(query);
        ListThreadsResponse messageResponse = ml.execute();
        parseMessages(messageResponse.getThreads(), gService, userId);
        while (messageResponse.getNextPageToken() != null && !stopRequested) {
            final String pageToken = messageResponse.getNextPageToken();
            messageResponse = ml.setPageToken(pageToken).execute();
            parseMessages(messageResponse.getThreads(), gService, userId);
        }

        // A stopped scan returns null, not the partial results.
        if (stopRequested) {
            return null;
        }

        return results;
    }

    private void parseMessages(final List<Thread> messages, final Gmail.Users gService, final String userId) throws IOException {
        log.debug("Parse Messages: " + (messages != null ? messages.size() : null));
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

            // Only the first part is processed.
            final Message part = parts.get(0);
            // Checked after the full message is fetched, so a stop request skips processing it.
            if (stopRequested) {
                return;
            }

            processMessage(part.getPayload());
        }
    }
}
