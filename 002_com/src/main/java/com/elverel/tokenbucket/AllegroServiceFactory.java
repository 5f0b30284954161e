/*
 * Adapts a remote rate limit service to the token bucket interface: each bucket call builds a new
 * adapter around the shared service and a TokenBucketId made from the type, a fixed site value and
 * the id. The adapter forwards queries and consumption to the service. When a call throws, it logs
 * at info level and answers as if no throttling applies: unlimited tokens, a granted consume and
 * no wait. Capacity arguments and the tier are dropped, so the overloads with and without them
 * behave alike.
 */
package com.elverel.tokenbucket;

import com.elverel.allegro.api.v1.model.ConsumedRateLimitQuota;
import com.elverel.allegro.api.v1.model.TokenBucketId;
import com.elverel.allegro.api.v2.client.IRateLimitService;

import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A @ref ITokenBucketFactory implementation for creating and using bucket services from the rate limit service
 */
public class AllegroServiceFactory implements ITokenBucketFactory {

    private final IRateLimitService m_rateLimitService;
    /**
     * Fixed value passed as the middle TokenBucketId argument for every bucket this factory
     * creates, so buckets differ only by type and id.
     */
    private final String SITE_LUID = "siteLuid";

    public AllegroServiceFactory(IRateLimitService rateLimitService) {
        m_rateLimitService = rateLimitService;
    }

    @Override
    public ITokenBucket bucket(String type, String id) {
        return new AllegroRateLimitService(m_rateLimitService, new TokenBucketId(type, SITE_LUID, id));
    }

    @Override
    public ITokenBucket bucket(String type, long id) {
        // Long ids become their decimal string, so bucket(t, 42L) and bucket(t, "42") build ids
        // from the same three strings.
        return new AllegroRateLimitService(m_rateLimitService, new TokenBucketId(type, SITE_LUID, Long.toString(id)));
    }

    @Override
    public ITokenBucket bucket(String tier, String type, String id) {
        // tier is ignored
        return new AllegroRateLimitService(m_rateLimitService, new TokenBucketId(type, SITE_LUID, id));
    }

    @Override
    public ITokenBucket bucket(String tier, String type, long id) {
        // tier is ignored
        return new AllegroRateLimitService(m_rateLimitService, new TokenBucketId(type, SITE_LUID, Long.toString(id)));
    }

    static final class AllegroRateLimitService extends AbstractTokenBucket {
        private final IRateLimitService m_service;
        private final TokenBucketId m_id;
        private final Logger m_log = LoggerFactory.getLogger(getClass());

        AllegroRateLimitService( IRateLimitService service, TokenBucketId id ) {
            m_service = service;
            m_id = id;
        }

        @Override
        public long getAvailableTokens() {
            try {
                return m_service.getAvailableRateLimitQuota(m_id).get();
            } catch ( Exception e ) {
                // Catching InterruptedException clears the thread's interrupt flag, so it is set
                // again for callers further up the stack.
                if ( e instanceof InterruptedException ) {
                    Thread.currentThread().interrupt();
                }
                m_log.info( "Couldn't get available quota for " + m_id.getScopeValue() + " not throttling job.", e );
                // Long.MAX_VALUE makes callers see a bucket that is never empty, so work goes
                // ahead when the service cannot be reached.
                return Long.MAX_VALUE;
            }
        }

        @Override
        public boolean consumeTokensIfAvailable( long amount ) {
            try {
                long quotaAcquired = m_service.consumeQuotaIfAvailable(m_id, amount).get().getQuotaAcquired();
                // Any positive grant counts as success, even one below the requested amount:
                // asking for 5 and acquiring 3 returns true, and acquiring 0 returns false.
                return quotaAcquired > 0;
            } catch ( Exception e ) {
                if ( e instanceof InterruptedException ) {
                    Thread.currentThread().interrupt();
                }
                m_log.info( "Couldn't provide throttle advise for " + m_id.getScopeValue() + " not throttling job.", e );
            }
            // Reached only after an exception, where a failed call is reported as a granted
            // consume.
            return true;
        }

        @Override
        public boolean consumeTokensIfAvailable( long amount, long capacity ) {
            // The service call takes no capacity, so the value is discarded.
            return consumeTokensIfAvailable(amount);
        }

        @Override public void consumeTokensUnconditionally(long amount) {
            try {
                m_service.consumeQuotaUnconditionally(m_id, amount);
            } catch ( Exception e ) {
                m_log.info( "Couldn't provide throttle advise for " + m_id.getScopeValue() + " not throttling job.", e );
            }
        }

        @Override
        public void consumeTokensUnconditionally( long amount, long capacity ) {
            consumeTokensUnconditionally(amount);
        }

        @Override
        public void refill() {
            try {
                // reset serves as this bucket's refill; a failure is only logged.
                m_service.reset(m_id);
            } catch ( Exception e ) {
                m_log.info( "Couldn't refill the bucket for" + m_id.getScopeValue(), e);
            }
        }
        
        @Override
        public long getCapacity() {
            // Capacity is treated as unbounded for this bucket
            return Long.MAX_VALUE;
        }

        /**
         * Asks for the available tokens first. That method returns Long.MAX_VALUE on failure, so a
         * failing service yields Duration.ZERO here without any consume call.
         */
        @Override
        public Duration getTimeToRefill( long targetAmount ) {
            // A bucket that already holds the target needs no wait and is not asked to consume.
            if (getAvailableTokens() >= targetAmount) {
                return Duration.ZERO;
            }
            try {
                // The service has no read-only query for the delay: a consumeQuotaIfAvailable call
                // for more than the bucket holds is refused, takes nothing, and gives the delay.
                long timeToRefill = m_service.consumeQuotaIfAvailable(m_id, targetAmount).get().getRetryAfterSeconds();
                // The retry-after value is in whole seconds, so 3 becomes a 3-second Duration.
                return Duration.ofSeconds(timeToRefill);
            } catch ( Exception e ) {
                if ( e instanceof InterruptedException ) {
                    Thread.currentThread().interrupt();
                }
                m_log.info( "Couldn't provide time to refill for " + m_id.getScopeValue() + " not throttling job.", e );
            }
            // Reached only after an exception, so callers are told to wait zero and go ahead.
            return Duration.ZERO;
        }

    }

}
