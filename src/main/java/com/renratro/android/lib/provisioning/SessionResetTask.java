package com.renratro.android.lib.provisioning;

/**
 * Invoker for {@link UnifiedSessionProvider#onSessionReset()}
 */
class SessionResetTask implements Runnable {

    final UnifiedSessionProvider provider;

    /**
     * @param provider Provider whose onSessionReset() is executed
     */
    SessionResetTask(UnifiedSessionProvider provider) {
        this.provider = provider;
    }

    /**
     * Executes the provider's session reset callback
     */
    @Override
    public void run() {
        // Runs on whichever thread executes the task; UnifiedSessionProvider posts it to the main
        // looper.
        provider.onSessionReset();
    }
}
