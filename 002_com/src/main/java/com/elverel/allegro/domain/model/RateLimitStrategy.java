package com.elverel.allegro.domain.model;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

/**
 * Strategy detailing how to refill a bucket.
 */
public abstract class RateLimitStrategy {
    /**
     * Shared instances handed out by createFromShortNameOrDefault, so every bucket using a
     * strategy holds the same object.
     */
    public static RateLimitStrategy ROLLING_WINDOW = new RollingWindowRateLimitStrategy();
    public static RateLimitStrategy FIXED_WINDOW_DAILY = new FixedWindowRateLimitStrategy(ChronoUnit.DAYS);

    /**
     * Calculate the time it takes to refill the specified amount of tokens. The behavior of this
     * method depends on the concrete strategy, e.g. whether it uses a rolling or fixed window.
     *
     * @param tokensNeededToFill Tokens to add to the token bucket.
     * @param capacity The current maximum capacity of the bucket.
     * @param current The current Instant.
     * @param fullDuration The configured refill cycle.
     * @return Time to refill the provided amount of tokens.
     */
    public abstract Duration getTimeToRefill(double tokensNeededToFill, long capacity, Instant current,
                                      Duration fullDuration);


    /**
     * @deprecated Replaced by {@link #refill(long, Duration, Instant, Instant)}
     */
    @Deprecated
    public abstract double refill(long capacity, Duration lastUpdatedDuration, Duration fullDuration);

    /**
     * Refills the bucket based on the refill strategy implementation.
     *
     * @param capacity current token bucket capacity.
     * @param refillCycleDuration The config refill cycle.
     * @param current The current Instant.
     * @param lastUpdate The last update Instant.
     * @return Number of tokens to add to the bucket.
     */
    public abstract double refill(long capacity, Duration refillCycleDuration, Instant current, Instant lastUpdate);

    /**
     * Returns the name that createFromShortNameOrDefault maps back to this strategy.
     */
    public abstract String getShortName();

    /**
     * Null or unrecognised names fall back to the rolling window, as does "rw". Only "fw" selects
     * the daily fixed window.
     */
    public static RateLimitStrategy createFromShortNameOrDefault(String shortName) {
        if (shortName != null) {
            if ("fw".equals(shortName)) return FIXED_WINDOW_DAILY;
            if (RollingWindowRateLimitStrategy.ROLLING_WINDOW_SHORTNAME.equals(shortName)) return ROLLING_WINDOW;
        }
        return ROLLING_WINDOW;
    }
}
