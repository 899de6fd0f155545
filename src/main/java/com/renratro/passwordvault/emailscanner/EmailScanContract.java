package com.renratro.passwordvault.emailscanner;

public interface EmailScanContract {
    /**
     * Sentinel for "no id". It is a boxed Long, so compare it with equals.
     */
    Long NO_ID = -1L;

    interface ScanCallback {

        /**
         * Occurs with every email processed
         *
         * @param progress the total number of items processed
         */
        void onProgress(long progress);

        /**
         * Occurs with each valid login credentials found
         */
        void onResultFound(EmailScanResult result);
    }
}
