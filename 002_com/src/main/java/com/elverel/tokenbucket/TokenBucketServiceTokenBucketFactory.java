/*
 * Wraps an ITokenBucketService so that each bucket is a light handle: it holds the shared service
 * and one TokenBucketId and forwards every call with that id. Nothing is cached, so each query
 * goes to the service. Overloads that take a capacity pass it as a present OptionalLong, and the
 * others pass an empty one.
 */
package com.elverel.tokenbucket;

import com.elverel.tokenbucket.service.ITokenBucketService;
import com.elverel.tokenbucket.service.TokenBucketId;
import com.elverel.tokenbucket.service.TokenBucketProperties;

import java.time.Duration;
import java.util.OptionalLong;

/**
 * A @ref ITokenBucketFactory implementation for creating and using buckets backed by an ITokenBucketService
 */
public class TokenBucketServiceTokenBucketFactory implements ITokenBucketFactory {
    private final ITokenBucketService m_service;

    public TokenBucketServiceTokenBucketFactory(ITokenBucketService service) {
        m_service = service;
    }

    @Override
    public ITokenBucket bucket(String type, String id) {
        // Without a tier the id gets the TokenBucketId default tier, so bucket(t, i) and
        // bucket("default", t, i) build ids from the same strings.
        return new TokenBucketServiceTokenBucket(m_service, new TokenBucketId(type, id));
    }

    @Override
    public ITokenBucket bucket(String type, long id) {
        // A long id becomes its decimal string, so 42L and "42" give the same id text.
        return new TokenBucketServiceTokenBucket(m_service, new TokenBucketId(type, Long.toString(id)));
    }

    @Override
    public ITokenBucket bucket(String tier, String type, String id) {
        return new TokenBucketServiceTokenBucket(m_service, new TokenBucketId(tier, type, id));
    }

    @Override
    public ITokenBucket bucket(String tier, String type, long id) {
        return new TokenBucketServiceTokenBucket(m_service, new TokenBucketId(tier, type, Long.toString(id)));
    }

    static final class TokenBucketServiceTokenBucket extends AbstractTokenBucket {
        private final ITokenBucketService m_service;
        private final TokenBucketId m_id;

        TokenBucketServiceTokenBucket( ITokenBucketService service, TokenBucketId id ) {
            m_service = service;
            m_id = id;
        }

        @Override
        public long getAvailableTokens() {
            return m_service.getAvailableTokens( m_id );
        }

        @Override
        public boolean consumeTokensIfAvailable( long amount ) {
            // An empty OptionalLong sends no capacity to the service; the overload below sends the
            // caller's value instead.
            return m_service.consumeTokensIfAvailable( m_id, amount, OptionalLong.empty() );
        }

        @Override
        public boolean consumeTokensIfAvailable( long amount, long capacity ) {
            return m_service.consumeTokensIfAvailable( m_id, amount, OptionalLong.of( capacity ) );
        }

        @Override public void consumeTokensUnconditionally(long amount) {
            m_service.consumeTokensUnconditionally( m_id, amount, OptionalLong.empty() );
        }

        @Override
        public void consumeTokensUnconditionally( long amount, long capacity ) {
            m_service.consumeTokensUnconditionally( m_id, amount, OptionalLong.of( capacity ) );
        }

        @Override
        public void refill() {
            m_service.refill( m_id );
        }

        @Override
        public long getCapacity() {
            TokenBucketProperties props = m_service.getBucketProperties( m_id );
            // When the service has no properties for this id, the capacity is reported as
            // Long.MAX_VALUE, i.e. unbounded, and the call does not fail.
            return ( props == null  ) ? Long.MAX_VALUE : props.getCapacity();
        }

        @Override
        public Duration getTimeToRefill( long targetAmount ) {
            // Passed straight to the service, with no local check for a bucket that already holds
            // the target.
            return m_service.getTimeToRefill( m_id, targetAmount );
        }

    }

}
