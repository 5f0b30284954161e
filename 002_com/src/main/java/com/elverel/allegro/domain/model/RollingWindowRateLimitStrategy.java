package com.elverel.allegro.domain.model;

import java.time.Duration;
import java.time.Instant;

/**
 * Refill strategy that continuously refills a bucket based on the number of milliseconds since the last
 * update, relative to the configured refill cycle and capacity.
 */
class RollingWindowRateLimitStrategy extends RateLimitStrategy {

    static final String ROLLING_WINDOW_SHORTNAME = "rw";

    @Override public Duration getTimeToRefill(double tokensNeededToFill, long capacity, Instant current,
                                       Duration fullDuration) {
        // Linear rate of capacity tokens per fullDuration, and current is not used. Example: 25 of
        // 100 tokens over one hour gives 25 * 3600000 / 100 = 900000 ms. Fractions of a
        // millisecond are truncated.
        return Duration.ofMillis((long)(tokensNeededToFill * fullDuration.toMillis() / capacity));
    }

    /**
     * @deprecated Replaced by {@link #refill(long, Duration, Instant, Instant)}
     */
    @Deprecated
    @Override public double refill(long capacity, Duration lastUpdatedDuration, Duration fullDuration) {
        // Same linear rate, taking the elapsed time directly instead of two instants.
        double millisecondsSinceLastUpdate = lastUpdatedDuration.toMillis();
        return millisecondsSinceLastUpdate * capacity / fullDuration.toMillis();
    }

    @Override public double refill(long capacity, Duration refillCycleDuration, Instant current, Instant lastUpdate) {

        Duration duration = Duration.between(lastUpdate, current);

        // Example: 30 minutes elapsed of a one-hour cycle at capacity 100 gives 0.5 * 100 = 50
        // tokens. The result is not capped here, because the bucket clamps it.
        return ((double)duration.toMillis() / (double) refillCycleDuration.toMillis()) * (double) capacity;
    }

    @Override
    public String getShortName() {
        return ROLLING_WINDOW_SHORTNAME;
    }
}
