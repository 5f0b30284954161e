/*
 * Checks that the in-memory rate-limit repository tells bucket ids apart by more than their hash.
 * Two sites whose ids share a String hash code get capacities 10 and 20, and reading the first
 * back must still give 10.
 */
package com.elverel.allegro.cache.inmemory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.allegro.domain.model.BucketId;
import com.elverel.allegro.domain.model.RateLimitConfigBucket;
import com.elverel.allegro.domain.model.RateLimitStrategy;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * The rate-limit buckets kept in memory: each id keeps its own.
 */
class InMemoryRateLimitRepositoryTest {

    @Test
    void twoSitesKeepTheirOwnConfigWhenTheirIdsHashAlike() throws Exception {
        InMemoryRateLimitRepository repository = new InMemoryRateLimitRepository();
        // "Aa" and "BB" have the same String hash code.
        repository.updateRateLimitConfigBucket(new RateLimitConfigBucket(BucketId.createRateBucket("extracts", "Aa"),
                10, Duration.ofDays(1), RateLimitStrategy.FIXED_WINDOW_DAILY));
        // Written second, so a store keyed by hash alone would hold 20 under "Aa". The assertion
        // requires 10.
        repository.updateRateLimitConfigBucket(new RateLimitConfigBucket(BucketId.createRateBucket("extracts", "BB"),
                20, Duration.ofDays(1), RateLimitStrategy.FIXED_WINDOW_DAILY));

        assertEquals(10, repository.getRateLimitConfigBucket(BucketId.createRateBucket("extracts", "Aa")).getCapacity());
    }
}
