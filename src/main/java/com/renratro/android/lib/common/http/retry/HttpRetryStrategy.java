package com.renratro.android.lib.common.http.retry;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Strategy for building retry logic.  In general a retry should start by
 * progressively adding more delay up to some maximum before trying again.
 */
public final class HttpRetryStrategy implements Serializable {
	private static final long serialVersionUID = 4150354578391805950L;
	double backoffMultiplier, randomizationFactor;
	boolean blockingRetry;
	/**
	 * All times are milliseconds.
	 */
	long blockingRetryDelay, initialInterval, maxElapsedTime, maxInterval, startDelay;
	Map<String, Serializable> extras;
	String processor;

	public static final class Builder {
		/**
		 * build returns this same instance, so later setter calls change an already built
		 * strategy.
		 */
		private final HttpRetryStrategy strategy = new HttpRetryStrategy();

		public Builder() {
			strategy.backoffMultiplier = 2;
		}

		public final Builder setBlockingRetry(boolean blockingRetry) {
			strategy.blockingRetry = blockingRetry;
			return this;
		}

		public final Builder setInitialInterval(long initialInterval) {
			strategy.initialInterval = initialInterval;
			return this;
		}

		public final Builder setMaxElapsedTime(long maxElapsedTime) {
			strategy.maxElapsedTime = maxElapsedTime;
			return this;
		}

		public final Builder setMaxInterval(long maxInterval) {
			strategy.maxInterval = maxInterval;
			return this;
		}

		public final Builder setStartDelay(long startDelay) {
			strategy.startDelay = startDelay;
			return this;
		}

		/**
		 * The delay used when the {@code blockingRetry} flag is set.  It must not be negative
		 * and must be 30 seconds or less.
		 *
		 * @param delay the delay of the blocking retry in milliseconds
		 *
		 * @return the current builder for chaining
		 */
		public final Builder setBlockingRetryDelay(long delay) {
			strategy.blockingRetryDelay = delay;
			return this;
		}

		/**
		 * The frequency of the retry will be apply over a range inclined by the specified factor.
		 * A factor of 0.5 will allow a retry to occur between half and one and a half times the
		 * interval.
		 */
		public final Builder setRandomizationFactor(double randomizationFactor) {
			strategy.randomizationFactor = randomizationFactor;
			return this;
		}

		public final Builder setProcessor(String processor) {
			// An empty name becomes null so build treats it as missing.
			strategy.processor = TextUtils.isEmpty(processor) ? null : processor;
			return this;
		}

		/**
		 * Provide another increase weighting for each interval.  The default of 2 essentially
		 * doubles the time each time.
		 */
		public final Builder setBackoffMultiplier(double backoffMultiplier) {
			strategy.backoffMultiplier = backoffMultiplier;
			return this;
		}

		/**
		 * @return the built strategy, or a reduced copy for a blocking retry without a processor
		 */
		public final HttpRetryStrategy build() {
			final HttpRetryStrategy result = strategy;
			// Accepted range is 0 inclusive to 1 exclusive.
			if (result.randomizationFactor < 0 || result.randomizationFactor >= 1) {
				throw new IllegalStateException("Randomization factor must be between 0 and 1");
			}

			// Check for a blocking retry
			if (result.blockingRetry) {
				// Zero is accepted, and so is up to 30000 ms inclusive.
				if (result.blockingRetryDelay < 0) {
					throw new IllegalStateException("Blocking delay must be greater than 0");
				} else if (result.blockingRetryDelay > TimeUnit.SECONDS.toMillis(30)) {
					throw new IllegalStateException("Blocking delay must be 30 seconds or less");
				} else if (result.processor == null) {
					// The reduced copy keeps only the blocking fields and randomization factor.
					// Intervals, elapsed time and multiplier are 0, and it cannot be scheduled
					// through HttpRetryManager, which requires a processor.
					HttpRetryStrategy copy = new HttpRetryStrategy();
					copy.blockingRetry = result.blockingRetry;
					copy.blockingRetryDelay = result.blockingRetryDelay;
					copy.randomizationFactor = result.randomizationFactor;
					return copy;
				}
			}

			// Non-blocking strategies, and blocking ones with a processor, need a processor plus
			// positive intervals and elapsed time.
			if (result.processor == null) {
				throw new IllegalStateException("Processor must not be null unless this is a blocking retry");
			} else if (result.initialInterval <= 0) {
				throw new IllegalStateException("Initial interval must be greater than 0");
			} else if (result.maxInterval <= 0) {
				throw new IllegalStateException("Max interval must be greater than 0");
			} else if (result.initialInterval > result.maxInterval) {
				throw new IllegalStateException("Initial interval must be lower than max interval");
			} else if (result.maxElapsedTime <= 0) {
				throw new IllegalStateException("Max elapsed time must be greater than 0");
			}

			// If the start delay wasn't explicitly set, the effective delay will
			// be the initial interval.
			if (result.startDelay == 0) {
				// Example: initialInterval 60000 with no start delay makes the first attempt due
				// 60000 ms after scheduling. An explicit 0 cannot be kept.
				result.startDelay = result.initialInterval;
			}

			return strategy;
		}
	}

	public final double getBackoffMultiplier() {
		return backoffMultiplier;
	}

	public final long getBlockingRetryDelay() {
		return blockingRetryDelay;
	}

	public final Map<String, Serializable> getExtras() {
		return extras;
	}

	public final long getInitialInterval() {
		return initialInterval;
	}

	public final long getMaxElapsedTime() {
		return maxElapsedTime;
	}

	public final long getMaxInterval() {
		return maxInterval;
	}

	public final String getProcessor() {
		return processor;
	}

	public final double getRandomizationFactor() {
		return randomizationFactor;
	}

	public final long getStartDelay() {
		return startDelay;
	}

	public final boolean isBlockingRetry() {
		return blockingRetry;
	}
}
