package com.renratro.android.lib.common.http.retry;

import java.io.Serializable;

/**
 * Class representing a state object for a retry. 
 * The {@link HttpRetryService} uses this object for making sure a retry is still valid before it does something with it.
 */
public class HttpRetry implements Serializable {
	private static final long serialVersionUID = 5002117443710376875L;
	/**
	 * Cleared while a processor handles it; unscheduled retries are never due and add no wakeup.
	 */
	boolean scheduled;
	String retryId;
	long startTime;
	HttpRetryStrategy strategy;
	/**
	 * Zero until the first reschedule; after that, due times follow lastTime plus interval.
	 */
	long lastTime;
	long interval;

	public void cancel() {
		HttpRetryManager.getInstance().cancelRetry(this);
	}

	/**
	 * Overridden for comparing instances in collections.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj != null && obj.getClass() == HttpRetry.class) {
			HttpRetry other = (HttpRetry) obj;
			// Identity is the retryId alone, which is also the key of its file.
			return retryId.equals(other.retryId);
		} else {
			return false;
		}
	}

	public final long getInterval() {
		return interval;
	}

	public final long getLastTime() {
		return lastTime;
	}

	public final String getRetryId() {
		return retryId;
	}

	public final long getStartTime() {
		return startTime;
	}

	public final HttpRetryStrategy getStrategy() {
		return strategy;
	}

	/**
	 * Overridden for comparing instances in collections.
	 */
	@Override
	public int hashCode() {
		return retryId.hashCode();
	}

	public void reschedule() {
		reschedule(strategy);
	}

	/**
	 * Evaluate the maximum retry duration and return whether this retry should continue further attempts.
	 */
	public boolean shouldRetry() {
		final long now = System.currentTimeMillis();
		// Measured from startTime, not the last attempt, so rescheduling never extends the total
		// window.
		final long diff = now - startTime;
		return diff < strategy.maxElapsedTime;
	}

	public void reschedule(HttpRetryStrategy strategy) {
		HttpRetryManager.getInstance().rescheduleRetry(this, strategy);
	}
}
