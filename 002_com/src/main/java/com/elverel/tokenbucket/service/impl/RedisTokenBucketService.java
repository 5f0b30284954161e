package com.elverel.tokenbucket.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.elverel.instrumentation.Instrumented;
import com.elverel.tokenbucket.service.ITokenBucketService;
import com.elverel.tokenbucket.service.TokenBucketId;
import com.elverel.tokenbucket.service.TokenBucketProperties;

import java.time.Duration;
import java.util.ConcurrentModificationException;
import java.util.OptionalLong;
import java.util.function.Predicate;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

/**
 * An ITokenBucketService using a Redis data store.
 */
public class RedisTokenBucketService implements ITokenBucketService {
    private final TokenBucketConfiguration m_bucketConfig;
    private final Supplier<RedisTokenBucketDaoFactory> m_daoFactorySupplier;
    private final RetryPolicy m_consumeRetryPolicy;

    public RedisTokenBucketService(
            final RedisTokenBucketServiceConfig serviceConfig,
            final TokenBucketConfiguration bucketConfig) {
        this.m_bucketConfig = bucketConfig;
        // The factory is built once, on the first get(), and later calls share it. shutdown() also
        // calls get(), so it builds a factory if none was made before.
        this.m_daoFactorySupplier = Suppliers.memoize(new Supplier<RedisTokenBucketDaoFactory>() {
            @Override
            public RedisTokenBucketDaoFactory get() {
                return new RedisTokenBucketDaoFactory(serviceConfig);
            }
        });
        // Only ConcurrentModificationException is retried. Retries are maxConsumeAttempts - 1, so
        // that value is the total number of tries: 3 gives one try plus two retries, and 1 gives a
        // single try.
        this.m_consumeRetryPolicy = new RetryPolicy()
                .retryOn(ConcurrentModificationException.class)
                .withMaxRetries(serviceConfig.getMaxConsumeAttempts() - 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Instrumented("service.tokenBucket.redis.getAvailableTokens")
    public long getAvailableTokens(final TokenBucketId id) {
        Preconditions.checkNotNull(id);
        if (!m_bucketConfig.isBucketDefined(id)) {
            // An undefined bucket is reported as unlimited.
            return Long.MAX_VALUE;
        }
        try (final RedisTokenBucketDao dao = m_daoFactorySupplier.get().newBucketDao()) {
            final Bucket bucket = dao.retrieve(m_bucketConfig.getBucketProperties(id));
            return (long) bucket.getAvailable();
        }
    }

    /**
     * Consume an amount of tokens regardless of what tokens are available.
     * 
     * @param id
     *            bucket identifier
     * @param amount
     *            desired token amount to consume. Must be greater than zero.
     * @param capacity
     *            bucket capacity override
     */
    @Override
    @Instrumented("service.tokenBucket.redis.consumeTokensUnconditionally")
    public void consumeTokensUnconditionally(
            final TokenBucketId id,
            final long amount,
            final OptionalLong capacity) {
        // The predicate always accepts, so tokens are taken whatever is available, and the boolean
        // result is dropped.
        tryConsume(id, amount, bucket -> true, capacity);
    }

    /**
     * Consume an amount of tokens if the available tokens satisfies the
     * requested amount.
     * 
     * @param id
     *            bucket identifier
     * @param amount
     *            desired token amount to consume. Must be greater than zero.
     * @param capacity
     *            bucket capacity override
     * @return <code>true</code> if the tokens were consumed, otherwise
     *         <code>false</code>
     */
    @Override
    @Instrumented("service.tokenBucket.redis.consumeTokensIfAvailable")
    public boolean consumeTokensIfAvailable(
            final TokenBucketId id,
            final long amount,
            final OptionalLong capacity) {
        // The predicate is evaluated against the bucket read in each attempt, after any capacity
        // update.
        return tryConsume(id, amount,
                bucket -> bucket.getAvailable() >= amount, capacity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Instrumented("service.tokenBucket.redis.refill")
    public void refill(final TokenBucketId id) {
        Preconditions.checkNotNull(id);
        if (!m_bucketConfig.isBucketDefined(id)) {
            return;
        }
        try (final RedisTokenBucketDao dao = m_daoFactorySupplier.get().newBucketDao()) {
            // Refilling removes the stored bucket state rather than writing a full bucket.
            dao.delete(id);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Instrumented("service.tokenBucket.redis.getBucketProperties")
    public TokenBucketProperties getBucketProperties(final TokenBucketId id) {
        return m_bucketConfig.getBucketProperties(id);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Instrumented("service.tokenBucket.redis.getTimeToRefill")
    public Duration getTimeToRefill(final TokenBucketId id, final long targetAmount) {
        Preconditions.checkNotNull(id);
        if (!m_bucketConfig.isBucketDefined(id)) {
            // An undefined bucket never needs to wait.
            return Duration.ZERO;
        }
        try (final RedisTokenBucketDao dao = m_daoFactorySupplier.get().newBucketDao()) {
            final Bucket bucket = dao.retrieve(m_bucketConfig.getBucketProperties(id));
            return bucket.getTimeToRefill(targetAmount);
        }
    }

    /**
     * Shut down the service by destroying its DAO factory.
     */
    void shutdown() {
        final RedisTokenBucketDaoFactory factory = m_daoFactorySupplier.get();
        if (factory != null) {
            factory.destroy();
        }
    }

    /**
     * Get a bucket and attempt to consume a desired token amount if the given
     * predicate is satisfied, retrying if necessary. If the bucket is not
     * defined as per the application's bucket configuration, this always
     * succeeds.
     * 
     * @param id
     *            bucket identifier
     * @param amount
     *            desired token amount to consume. Must be greater than zero.
     * @param checkAvailable
     *            predicate that evaluates if the amount should be consumed from
     *            the bucket based on its state
     * @param capacity
     *            optional capacity override
     * @return <code>true</code> if the token amount was consumed, or
     *         <code>false</code> if it was not
     */
    @Instrumented("service.tokenBucket.redis.tryConsume")
    private boolean tryConsume(
            final TokenBucketId id,
            final long amount,
            final Predicate<Bucket> checkAvailable,
            final OptionalLong capacity) {
        Preconditions.checkNotNull(id);
        // Zero or negative amounts throw IllegalArgumentException before any bucket lookup,
        // including for undefined buckets.
        Preconditions.checkArgument(amount > 0);
        // An undefined bucket means no limit, so the consumption counts as done without touching
        // the store.
        if (!m_bucketConfig.isBucketDefined(id)) {
            return true;
        }

        // Every retry rereads the bucket and reruns the predicate, so each attempt decides on
        // current state rather than on the state that caused the conflict.
        try {
            // Once the attempts run out, the last ConcurrentModificationException reaches the
            // catch below. The caller then gets true even though no tokens were taken.
            return Failsafe.with(m_consumeRetryPolicy).get(
                    () -> optimisticTryConsume(id, amount, checkAvailable, capacity)).booleanValue();
        } catch (final ConcurrentModificationException e) {
            // If we were not able to consume before exhausting the number of
            // retries, we assume we can consume
            return true;
        }
    }

    /**
     * Get a bucket and attempt to consume a desired token amount if the given
     * predicate is satisfied. This method fails-safe by throwing an exception
     * in case the bucket was updated externally during the consume attempt.
     * Therefore, in failure cases it is recommended to use
     * {@link #tryConsume(TokenBucketId, long, Predicate, OptionalLong)} as opposed to
     * this method.
     * 
     * @param id
     *            bucket identifier
     * @param amount
     *            desired token amount to consume. Must be greater than zero.
     * @param checkAvailability
     *            predicate that evaluates if the amount should be consumed from
     *            the bucket based on its state
     * @param capacity
     *            optional capacity override
     * @return <code>true</code> if the token amount was consumed, or
     *         <code>false</code> if it was not
     * @throws ConcurrentModificationException
     *             if the bucket was updated during the consume attempt, since
     *             the bucket probably needs to be refreshed
     */
    @Instrumented("service.tokenBucket.redis.optimisticTryConsume")
    private boolean optimisticTryConsume(
            final TokenBucketId id,
            final long amount,
            final Predicate<Bucket> checkAvailability,
            final OptionalLong capacity)
                    throws ConcurrentModificationException {
        final TokenBucketProperties props = m_bucketConfig.getBucketProperties(id);
        try (final RedisTokenBucketDao dao = m_daoFactorySupplier.get().newBucketDao()) {
            final Bucket bucket = dao.watchAndRetrieve(props);
            // A null or empty override falls back to the configured capacity. A present override
            // always wins, even over a configured value.
            final long newCapacity = capacity != null && capacity.isPresent()
                    ? capacity.getAsLong()
                    : props.getCapacity();
            boolean needsPersisted = false;
            if (newCapacity != bucket.getCapacity()) {
                // The capacity has been updated for the application for this
                // bucket
                bucket.updateCapacity(newCapacity);
                needsPersisted = true;
            }

            // Capacity is reconciled before the predicate runs, so availability is judged against
            // the new capacity.
            final boolean availability = checkAvailability.test(bucket);
            if (availability) {
                // Try to consume tokens
                bucket.consume(amount);
                needsPersisted = true;
            }
            // A capacity change and a consumption go out in one persist, so they are written
            // together. When capacity is unchanged and the predicate is false, nothing is written.
            if (needsPersisted) {
                dao.persist(bucket);
            }
            // This returns the predicate result, not whether a write happened.
            return availability;
        }
    }
}
