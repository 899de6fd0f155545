/*
 * Answers lockout questions from a fixed snapshot of attempt counts and a lockout duration, and no
 * method changes that state after construction. A primary attempt limit and a secondary
 * ignored-attempt limit are checked separately, and a limit of zero or below turns that check off.
 */
package com.renratro.passwordvault;

import java.util.concurrent.TimeUnit;

public class LockoutPolicy {
    private int maxAttempts;
    private int maxIgnoredAttempts;
    private int attempts;
    private int ignoreAttempts;
    private long lockoutMillis;

    public LockoutPolicy(int maxAttempts, int attempts, long lockoutMillis) {
        // Passes 0 for both the ignored-attempt limit and the ignored count, which turns the
        // secondary lockout off.
        this(maxAttempts, attempts, lockoutMillis, 0, 0);
    }

    public LockoutPolicy(int maxAttempts, int attempts, long lockoutMillis, int ignoredAttempts, int currentIgnoreAttempts) {
        this.maxAttempts = maxAttempts;
        this.attempts = attempts;
        this.lockoutMillis = lockoutMillis;
        this.maxIgnoredAttempts = ignoredAttempts;
        this.ignoreAttempts = currentIgnoreAttempts;
    }

    public boolean isLockedOut() {
        return maxAttempts > 0 && attempts >= maxAttempts;
    }

    public boolean isSecondaryLockedOut() {
        return maxIgnoredAttempts > 0 && ignoreAttempts >= maxIgnoredAttempts;
    }

    public int getRemainingAttempts() {
        return attempts > maxAttempts ? 0 : maxAttempts - attempts;
    }

    /**
     * Example: 3,725,000 ms splits into 1 h, 2 min and 5 s, giving "1 hour and 2 minutes", because
     * seconds are dropped once hours are shown.
     */
    public String getRemainingTimeText() {
        long hours = TimeUnit.MILLISECONDS.toHours(lockoutMillis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(lockoutMillis % (1000*60*60));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(lockoutMillis % (1000*60));

        StringBuilder builder = new StringBuilder();
        if (hours > 1) {
            builder.append(hours).append(" hours");
        } else if (hours == 1) {
            builder.append(hours).append(" hour");
        }

        if (hours > 0 && minutes > 0)
            builder.append(" and ");

        if (minutes > 1) {
            builder.append(minutes).append(" minutes");
        } else if (minutes == 1) {
            builder.append(minutes).append(" minute");
        }

        if (hours > 0)
            return builder.toString();

        if (minutes > 0 && seconds > 0)
            builder.append(" and ");

        if (seconds > 1) {
            builder.append(seconds).append(" seconds");
        } else if (seconds == 1){
            builder.append(seconds).append(" second");
        }

        // A duration under one second would leave the text empty, so "1 second" is returned
        // instead.
        if (hours == 0 && minutes == 0 && seconds == 0) {
            return "1 second";
        }

        return builder.toString();
    }

    public boolean isOnFinalAttempt() {
        // True when one ignored attempt remains before the secondary limit and the primary limit
        // is not yet reached, e.g. a limit of 3 with 2 ignored attempts.
        return (ignoreAttempts == maxIgnoredAttempts - 1) && (attempts < maxAttempts);
    }
}
