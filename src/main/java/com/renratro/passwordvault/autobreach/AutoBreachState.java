/*
 * Holds in memory whether the breach notification is on; AutoBreachNotifier sets it. It is not
 * persisted, so it starts false in each process.
 */
package com.renratro.passwordvault.autobreach;

/**
 * Maintains the current state of the automatic breach check.
 */
public class AutoBreachState {
    private static AutoBreachState instance;

    private boolean enabled;

    public static synchronized AutoBreachState getInstance() {
        if (instance == null) {
            instance = new AutoBreachState();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
