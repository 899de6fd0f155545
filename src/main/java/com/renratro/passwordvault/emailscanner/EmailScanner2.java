package com.renratro.passwordvault.emailscanner;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.IOException;
import java.util.List;

public class EmailScanner2 extends EmailScanner {

    private final Logger log = LoggerFactory.getLogger(EmailScanner2.class.getSimpleName());

    EmailScanner2(final String userEmail, final EmailAccountProvider authService) {
        super(userEmail, authService);

    }

    /**
     * Receives progress and found results during fetchResults.
     */
    public void setProgressListener(final EmailScanContract.ScanCallback listener) {
        resultListener = listener;
    }

    /**
     * scanInProgress acts as the stop flag here. It is checked between pages and between messages,
     * so a request already in flight still finishes.
     */
    public void cancel() {
        scanInProgress = true;
    }

    /**
     * Adds up d() sizes over every page, following c() until it is null. A null d() counts as
     * zero.
     */
    public long countMessages(final String userId, final String query) throws IOException {
        final c.b.b.b.a.a_2.b_2 messages = gmailClient.g();
        final c.b.b.b.a.a_2.b_2.b_3.b_4 listRequest = messages.b().a(userId).b(query).a(1000L);

        c.b.b.b.a.a.b_2 listResponse = listRequest.c();
        long count = 0;
        if (listResponse.d() != null) {
            count = listResponse.d().size();
        }
        while (listResponse.c() != null) {
            final String pageToken = listResponse.c();
            listResponse = listRequest.a(pageToken).c();
            count += listResponse.d() != null ? listResponse.d().size() : 0;
        }

        return count;
    }

    public List<EmailScanResult> fetchResults(final String userId, final String query) throws IOException {
        final c.b.b.b.a.a_2.b_2 gService = gmailClient.g();
        final c.b.b.b.a.a_2.b_2.b_3.b_4 ml = gService.b().a(userId).b(query);
        c.b.b.b.a.a.b_2 messageResponse = ml.c();
        parseMessages(messageResponse.d(), gService, userId);
        while (messageResponse.c() != null && !scanInProgress) {
            final String pageToken = messageResponse.c();
            messageResponse = ml.a(pageToken).c();
            parseMessages(messageResponse.d(), gService, userId);
        }

        // A stopped scan returns null, not the partial results.
        if (scanInProgress) {
            return null;
        }

        return results;
    }

    private void parseMessages(final List<c.b.b.b.a.a.g> messages, final c.b.b.b.a.a_2.b_2 gService, final String userId) throws IOException {
        log.debug("Parse Messages: " + (messages != null ? messages.size() : null));
        if (messages == null || scanInProgress) {
            return;
        }

        for (c.b.b.b.a.a.g m : messages) {
            // The first checkpoint messages are skipped without fetching or counting them. With
            // checkpoint 3, fetching starts at the fourth.
            if (checkpoint > 0) {
                checkpoint--;
                continue;
            } else if (resultListener != null) {
                // baseline only advances when a listener is set. It is reported before the message
                // is fetched, so messages without parts are still counted.
                resultListener.onProgress(++baseline);
            }
            final c.b.b.b.a.a.g msg = gService.b().a(userId, m.c()).a("FULL").c();
            List<c.b.b.b.a.a.c_2> parts = msg.d();
            if (parts == null || parts.isEmpty()) {
                continue;
            }

            // Only the first part is processed.
            final c.b.b.b.a.a.c_2 part = parts.get(0);
            // Checked after the full message is fetched, so a stop request skips processing it.
            if (scanInProgress) {
                return;
            }

            processMessage(part.c());
        }
    }
}
