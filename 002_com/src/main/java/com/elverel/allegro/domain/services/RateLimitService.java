/*
 * Tracks token-bucket rate limits kept in a storage backend: it reports the tokens left and the
 * time until a given amount refills, resets a bucket, and consumes tokens under a condition. Each
 * public method opens its own rate-limit repository and closes it through try-with-resources.
 * Reads fetch a config-and-state snapshot, write any capacity change from the config into the
 * state, then answer from the state. Consumption runs through tryConsume, which repeats
 * optimisticTryConsume when a ConcurrentModificationException signals a competing write. Buckets
 * without config count as unlimited, and storage errors are logged rather than thrown, except in
 * getBucketProperties.
 */
package com.elverel.allegro.domain.services;

import com.google.common.base.Preconditions;
import com.elverel.allegro.api.v1.model.AllegroApiErrorCode;
import com.elverel.allegro.cache.DefaultCacheKeyNamespace;
import com.elverel.allegro.cache.IRateLimitRepository;
import com.elverel.allegro.cache.IStorage;
import com.elverel.allegro.deprecated.AllegroLogger;
import com.elverel.allegro.domain.exceptions.AllegroRedisException;
import com.elverel.allegro.domain.interfaces.IRateLimitService;
import com.elverel.allegro.domain.model.ConfigStateDataSnapshot;
import com.elverel.allegro.domain.model.IBucketId;
import com.elverel.allegro.domain.model.RateLimitBucket;
import com.elverel.allegro.domain.model.RateLimitConfigBucket;
import com.elverel.allegro.usageevents.UsageEvent;
import com.elverel.allegro.usageevents.UsageEventProcessor;

import java.time.Duration;
import java.util.ConcurrentModificationException;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.function.Predicate;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

public class RateLimitService implements IRateLimitService {

    /**
     * Counts retries after the first attempt, so one consume can make up to four attempts.
     */
    private static final int MAX_RETRIES = 3;

    private final IStorage m_storage;
    private final RetryPolicy m_consumeRetryPolicy;
    private UsageEventProcessor m_usageEventProcessor;

    private final AllegroLogger LOGGER = AllegroLogger.getLogger(getClass());

    public RateLimitService(IStorage storage, UsageEventProcessor usageEventProcessor) {
        // Only ConcurrentModificationException triggers a retry; any other exception type is not
        // retried.
        m_consumeRetryPolicy = new RetryPolicy().retryOn(ConcurrentModificationException.class).withMaxRetries(MAX_RETRIES);
        m_storage = storage;
        m_usageEventProcessor = usageEventProcessor;
    }

    @Override
    public long getAvailableTokens(IBucketId bucketId) {
        try (IRateLimitRepository repository = m_storage.getRateLimitRepository()) {
            final Optional<ConfigStateDataSnapshot<RateLimitConfigBucket, RateLimitBucket>> bucketSnapshot = repository.getConfigAndStateBucketsSnapshot(bucketId);

            // The capacity sync runs before the read, so the count returned reflects the
            // configured capacity rather than a stale one.
            updateStateBucketIfCapacityChanged(bucketSnapshot, repository);

            Optional<RateLimitConfigBucket> config = bucketSnapshot.map(d -> d.getConfigBucket());
            // Rounds down, so an available value of 7.9 reports 7; an unconfigured bucket reports
            // Long.MAX_VALUE, meaning unlimited.
            return config.isPresent() ? (long) Math.floor(bucketSnapshot.get().getStateBucket().getAvailable()) : Long.MAX_VALUE;
        } catch (AllegroRedisException e) {
            LOGGER.error(e.toString());
        }
        // Reached only after a storage error, which therefore also reads as unlimited.
        return Long.MAX_VALUE;
    }

    @Override
    public void consumeTokensUnconditionally(IBucketId bucketId, long amount, OptionalLong newCapacityAndTime) {
        // The always-true condition consumes whatever tokens are available, and the boolean result
        // is dropped.
        tryConsume(bucketId, amount, rateLimitConfigBucket -> true, newCapacityAndTime);
    }

    @Override
    public boolean consumeTokensIfAvailable(IBucketId bucketId, long amount, OptionalLong newCapacity) {
        // The predicate receives the state bucket despite its parameter name, and it runs after
        // any capacity update, so the check uses the new capacity.
        return tryConsume(bucketId, amount, rateLimitConfigBucket -> rateLimitConfigBucket.getAvailable() >= amount, newCapacity);
    }

    @Override
    public void refill(IBucketId bucketId) {
        try (IRateLimitRepository repository = m_storage.getRateLimitRepository()) {
            // Deleting the stored state is how a refill is done; a storage failure is logged with
            // the key and not rethrown.
            repository.deleteRateLimitStateBucket(bucketId);
        } catch (AllegroRedisException e) {
            LOGGER.error(String.format("failed to delete state bucket with redis key %s", DefaultCacheKeyNamespace.getStateBucketKeyName(bucketId)));
        }
    }

    @Override
    public RateLimitConfigBucket getBucketProperties(IBucketId bucketId) throws AllegroRedisException {
        try (IRateLimitRepository rateLimitRepository = m_storage.getRateLimitRepository()) {
            // A null config becomes an AllegroRedisException carrying DESCRIPTOR_NOT_FOUND_ERROR,
            // so callers never receive null.
            return Optional.ofNullable(rateLimitRepository.getRateLimitConfigBucket(bucketId))
                    .orElseThrow(() -> new AllegroRedisException("bucket not found", AllegroApiErrorCode.DESCRIPTOR_NOT_FOUND_ERROR));
        }
    }

    @Override
    public Duration getTimeToRefill(IBucketId bucketId, long amount) {
        try (IRateLimitRepository repository = m_storage.getRateLimitRepository()) {
            final Optional<ConfigStateDataSnapshot<RateLimitConfigBucket, RateLimitBucket>> bucketSnapshot = repository.getConfigAndStateBucketsSnapshot(bucketId);

            updateStateBucketIfCapacityChanged(bucketSnapshot, repository);

            Optional<RateLimitConfigBucket> config = bucketSnapshot.map(d -> d.getConfigBucket());
            // As in getAvailableTokens, an unconfigured bucket or a storage error yields
            // Duration.ZERO.
            return config.isPresent() ? bucketSnapshot.get().getStateBucket().getTimeToRefill(amount) : Duration.ZERO;
        } catch (AllegroRedisException e) {
            LOGGER.error(e.toString());
        }
        return Duration.ZERO;
    }

    /**
     * Does nothing when the snapshot is empty or either bucket is null; otherwise, on a mismatch,
     * it persists the config's capacity into the state.
     */
    private void updateStateBucketIfCapacityChanged(Optional<ConfigStateDataSnapshot<RateLimitConfigBucket, RateLimitBucket>> bucketSnapshot, IRateLimitRepository repository) throws AllegroRedisException {
        if (!bucketSnapshot.isPresent()) {
            return;
        }

        final RateLimitConfigBucket desiredRateLimitConfig = bucketSnapshot.get().getConfigBucket();
        final RateLimitBucket actualRateLimitState = bucketSnapshot.get().getStateBucket();

        if (desiredRateLimitConfig == null || actualRateLimitState == null) {
            return;
        }

        final long desiredCapacity = desiredRateLimitConfig.getCapacity();
        final long actualCapacity = actualRateLimitState.getCapacity();

        if (desiredCapacity != actualCapacity) {
            LOGGER.info(String.format("Updating capacity to %d (old: %d)", desiredCapacity, actualCapacity));
            actualRateLimitState.updateCapacity(desiredCapacity);
            repository.updateRateLimitStateBucket(actualRateLimitState);
        }
    }

    /**
     * A negative amount throws IllegalArgumentException, and zero succeeds without touching
     * storage; if every retry hits a conflict, the result is false.
     */
    private boolean tryConsume(IBucketId bucketId, long amount, Predicate<RateLimitBucket> condition, OptionalLong newCapacityAndTime) {
        Preconditions.checkArgument(amount >= 0L);
        if (amount == 0L) {
            return true;
        }

        try {
            return Failsafe
                    .with(m_consumeRetryPolicy)
                    .get(() -> optimisticTryConsume(bucketId, amount, condition, newCapacityAndTime));
        } catch (ConcurrentModificationException e) {
            LOGGER.error(String.format("consume quota: retries exhausted for state bucket with redis key %s",
                    DefaultCacheKeyNamespace.getStateBucketKeyName(bucketId)));
            return false;
        }
    }

    /**
     * Each call is one optimistic attempt on a fresh snapshot, so a retry re-reads the state
     * instead of reusing values from a failed attempt. A storage error caught below returns
     * whatever result was reached, which is false if the error came before the condition test.
     */
    private boolean optimisticTryConsume(IBucketId bucketId, long amount, Predicate<RateLimitBucket> condition, OptionalLong newCapacityAndTime) throws ConcurrentModificationException {
        boolean tryConsumeResult = false;
        try (IRateLimitRepository repository = m_storage.getRateLimitRepository()) {
            final var configStateSnapshot = repository.getConfigAndStateBucketsSnapshot(bucketId);
            Optional<RateLimitConfigBucket> config = configStateSnapshot.map(d -> d.getConfigBucket());
            if (!config.isPresent()) {
                // non-configured buckets are considered unlimited
                return true;
            }

            // A null or empty override falls back to the config; with a config of 100 and an
            // override of 50, the bucket is resized to 50.
            final long capacity = newCapacityAndTime == null || !newCapacityAndTime.isPresent() ?
                    config.get().getCapacity() : newCapacityAndTime.getAsLong();
            RateLimitBucket bucket = configStateSnapshot.get().getStateBucket();

            boolean updateNeeded = false;
            // A capacity change alone forces a write, even when the condition later fails.
            if (capacity != bucket.getCapacity()) {
                LOGGER.info(String.format("Updating capacity to %d (old: %d)", capacity, bucket.getCapacity()));
                bucket.updateCapacity(capacity);
                updateNeeded = true;
            }

            tryConsumeResult = condition.test(bucket);
            if (tryConsumeResult) {
                bucket.consume(amount);
                updateNeeded = true;
            }

            // Derived after any consume; with a capacity of 100 and 40 available, 60 tokens count
            // as used.
            final Long usedTokens = bucket.getCapacity() - bucket.getAvailable();
            // The first flag is true when the request was denied.
            final UsageEvent usageEvent = new UsageEvent(!tryConsumeResult,
                    bucketId,
                    amount,
                    bucket.getCapacity(),
                    usedTokens);

            LOGGER.debug(String.format("[After consume] Capacity: %d, Available : %d, Requested amount: %d, granted: %s",
                    bucket.getCapacity(),
                    bucket.getAvailable(),
                    amount,
                    tryConsumeResult));

            // When nothing changed, the write is skipped.
            if (updateNeeded) {
                repository.updateRateLimitStateBucket(bucket);
            }
            // The usage event, with the outcome and the used count after the consume, is sent
            // only after the state is written, so an attempt that is retried or whose write
            // fails sends none.
            handleUsageEvent(usageEvent);

        } catch (AllegroRedisException e) {
            LOGGER.error(String.format("consume quota: failed to fetch state bucket with redis key %s",
                    DefaultCacheKeyNamespace.getStateBucketKeyName(bucketId)));
        }

        // Stays false if the snapshot read failed before the condition test.
        return tryConsumeResult;
    }

    /**
     * Passes each event to the processor given at construction; every consume attempt that writes
     * its state, or needs no write, reaches this call.
     */
    private void handleUsageEvent(UsageEvent usageEvent) {
        m_usageEventProcessor.handleUsageEvent(usageEvent);
    }
}
