/*
 * Runs one consume through RateLimitService against an in-memory repository whose second state
 * write throws ConcurrentModificationException, and counts the usage events the service hands on.
 * Setup writes the config and a full state (10 of 10) directly into the repository. That state
 * write is write 1, so the consume's first write is write 2 and fails, and any later write passes
 * to the real store. The test requires exactly one usage event for the single consume, whatever
 * number of write attempts it took.
 */
package com.elverel.allegro.domain.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.allegro.cache.IConcurrencyLimitRepository;
import com.elverel.allegro.cache.IRateLimitRepository;
import com.elverel.allegro.cache.IStorage;
import com.elverel.allegro.cache.inmemory.InMemoryRateLimitRepository;
import com.elverel.allegro.domain.exceptions.AllegroRedisException;
import com.elverel.allegro.domain.model.BucketId;
import com.elverel.allegro.domain.model.RateLimitBucket;
import com.elverel.allegro.domain.model.RateLimitConfigBucket;
import com.elverel.allegro.domain.model.RateLimitStrategy;
import com.elverel.allegro.usageevents.UsageEvent;
import com.elverel.allegro.usageevents.UsageEventProcessor;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.OptionalLong;

import org.junit.jupiter.api.Test;

/**
 * Consuming from a rate-limit bucket, and the usage it reports.
 */
class RateLimitServiceTest {

    @Test
    void aConsumeRetriedAfterAConcurrentChangeIsReportedOnce() throws Exception {
        BucketId bucketId = BucketId.createRateBucket("extracts", "1");
        InMemoryRateLimitRepository repository = new InMemoryRateLimitRepository() {
            // Counts every state write, including the setup write below.
            private int writes;

            @Override
            public void updateRateLimitStateBucket(RateLimitBucket bucket) throws AllegroRedisException {
                // The consume's first write finds the bucket changed by another consume, as Redis
                // reports it.
                if (++writes == 2) {
                    // Only write 2 fails. Every other write reaches the in-memory store unchanged.
                    throw new ConcurrentModificationException();
                }
                super.updateRateLimitStateBucket(bucket);
            }
        };
        repository.updateRateLimitConfigBucket(new RateLimitConfigBucket(bucketId, 10, Duration.ofDays(1),
                RateLimitStrategy.FIXED_WINDOW_DAILY));
        // The setup state is write 1: 10 available of capacity 10, with a daily fixed window.
        repository.updateRateLimitStateBucket(new RateLimitBucket(bucketId, Instant.now(), 10, OptionalLong.empty(), 10,
                Duration.ofDays(1), RateLimitStrategy.FIXED_WINDOW_DAILY));
        List<UsageEvent> events = new ArrayList<>();
        IStorage storage = new IStorage() {
            @Override
            public IConcurrencyLimitRepository getConcurrencyLimitRepository() {
                // Rate consumption is expected to leave the concurrency repository alone, so any
                // call to it fails the test.
                throw new UnsupportedOperationException();
            }

            @Override
            public IRateLimitRepository getRateLimitRepository() {
                return repository;
            }
        };
        // Records each usage event in the list instead of processing it.
        UsageEventProcessor processor = new UsageEventProcessor(null, null) {
            @Override
            public void handleUsageEvent(UsageEvent usageEvent) {
                events.add(usageEvent);
            }
        };

        // Consumes 1 token with no capacity override. This drives write 2, which throws.
        new RateLimitService(storage, processor).consumeTokensIfAvailable(bucketId, 1, OptionalLong.empty());

        // Exactly one event, even though the state write was attempted more than once.
        assertEquals(1, events.size());
    }
}
