package com.renratro.passwordvault.pushnotification;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each push message type to the screens that listen for it. Messages may arrive off the main
 * thread; listeners post their UI work themselves.
 */
public class PushNotificationManager {

    private static final PushNotificationManager instance = new PushNotificationManager();

    private final List<PushListener> listeners = new CopyOnWriteArrayList<>();

    public static PushNotificationManager getInstance() {
        return instance;
    }

    public void addListener(PushListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PushListener listener) {
        listeners.remove(listener);
    }

    public void notifyListeners(String messageType) {
        for (PushListener listener : listeners) {
            listener.onPushEvent(messageType);
        }
    }

    public interface PushListener {
        void onPushEvent(String messageType);
    }
}
