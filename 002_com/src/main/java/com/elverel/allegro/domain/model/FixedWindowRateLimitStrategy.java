/*
 * Fixed-window refill rule: time is cut into windows aligned to the Unix epoch, and a bucket
 * regains its full capacity at once when a window boundary is crossed, never a partial amount.
 */
package com.elverel.allegro.domain.model;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

class FixedWindowRateLimitStrategy extends RateLimitStrategy {

    static final String FIXED_WINDOW_SHORT_NAME = "fw";

    private final ChronoUnit m_unit;

    FixedWindowRateLimitStrategy(ChronoUnit unit) {
        this.m_unit = unit;
    }

    @Override
    public Duration getTimeToRefill(double tokensNeededToFill, long capacity, Instant now, Duration fullDuration) {
        Instant startTime = truncate(now, fullDuration);
        Instant nextRefill = startTime.plus(fullDuration);
        return Duration.between(now, nextRefill);
    }

    /**
     * Rounds down to the start of the window by integer division, e.g. 130000 ms with a 60 s
     * window gives 2 * 60000 = 120000 ms; a window shorter than 1 ms makes the divisor zero and
     * throws.
     */
    private Instant truncate(Instant time, Duration fullDuration) {
        long n = time.toEpochMilli() / fullDuration.toMillis();
        return Instant.ofEpochMilli(n * fullDuration.toMillis());
    }

    @Deprecated
    @Override
    public double refill(long capacity, Duration lastUpdatedDuration, Duration fullDuration) {
        return lastUpdatedDuration.toMillis() >= fullDuration.toMillis() ? (double)capacity : 0.0;
    }

    /**
     * Full capacity returns once current reaches the window after lastUpdate's, e.g. a last update
     * at 119 s with 60 s windows refills at 120 s, not at 179 s.
     */
    @Override
    public double refill(long capacity, Duration refillCycleDuration, Instant current, Instant lastUpdate) {
        Instant previousCycleStart = truncate(lastUpdate, refillCycleDuration);
        Instant nextRefill = previousCycleStart.plus(refillCycleDuration);
        return current.toEpochMilli() >= nextRefill.toEpochMilli() ? (double)capacity : 0.0;
    }

    @Override
    public String getShortName() {
        return FIXED_WINDOW_SHORT_NAME;
    }
}
