package com.renratro.passwordvault.util;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class for managing the session key: starting, ending and providing listener based Notification
 * of the Session state.
 */
public class SessionManager {

    /**
     * Holds 0 when no session is active; endSession resets it.
     */
    private static long lastUpdated;

    private static byte[] sessionKey;

    private static Logger logger = LoggerFactory.getLogger(SessionManager.class);

    private static List<SessionListener> listeners = new ArrayList<>();

    /**
     * Update the current session values and timestamp, mark as started.
     *
     * @param sessionKey The new session key.
     */
    public static void updateSession(byte[] sessionKey) {
        logger.log("Session Updated.");

        SessionManager.lastUpdated = System.currentTimeMillis();
        // The previous array is zeroed before it is replaced. Passing in the array already held
        // would zero the new key as well, so callers must pass a fresh array.
        if(SessionManager.sessionKey != null) {
            // overwrite the old key with zeroes when replacing it
            Arrays.fill(SessionManager.sessionKey, (byte)0);
        }
        SessionManager.sessionKey = sessionKey;
    }

    /**
     * Get the session key.
     *
     * @return The key as a byte array
     *
     */
    public static byte[] getSessionKey() {
        // Returns the live array, not a copy. endSession and updateSession zero it in place, so
        // holders see zeros afterwards.
        return sessionKey;
    }

    public static boolean hasSession() {
        return sessionKey != null;
    }

    public static void notifyListeners() {
        // Iterates the plain list directly, so a listener must not add or remove listeners from
        // onChanged; doing so throws ConcurrentModificationException.
        for (SessionListener listener : listeners) {
            listener.onChanged();
        }
    }

    /**
     * Update last updated timestamp for Session
     */
    public static void onSessionSaved() {
        SessionManager.lastUpdated = System.currentTimeMillis();
        logger.log("Session saved. ");
    }

    /**
     * Remove Listener for the Session
     */

    public static void removeListener(SessionListener listener) {
        if (listener == null) return;
        if (listeners == null || !listeners.contains(listener)) return;

        listeners.remove(listener);
    }

    /**
     * Clear out the session data, and mark the session as not active.
     */
    public static void endSession() {
        logger.log("Session Ended.");
        lastUpdated = 0;
        if(sessionKey != null) {
            // overwrite the key data with zeroes
            Arrays.fill(sessionKey, (byte)0);
        }
        sessionKey = null;
    }

    /**
     * Add a listener for changes on the Session data.
     */
    public static void addListener(SessionListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified at most once per
        // call.
        if (listener == null) return;
        if (listeners == null) listeners = new ArrayList<>();
        if (listeners.contains(listener)) return;

        listeners.add(listener);
    }

    public interface SessionListener {
        void onChanged();
    }
}
