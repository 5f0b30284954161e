/*
 * Tracks daily rate-limit quotas in Postgres. A config row gives the capacity and a refill minute
 * of the UTC day; a state row holds the current capacity, the available tokens and the last refill
 * time. Reads and consumes both load the config and the state, and create the state from the
 * config when it is missing. They then reconcile the capacity, apply the daily refill when it is
 * due, and write the row back only when something changed. Consumes run inside a Failsafe retry
 * that repeats the whole read-modify-write on ConcurrentModificationException, and each completed
 * consume hands a UsageEvent to UsageEventProcessor. A bucket without a config row is treated as
 * unlimited.
 */
package com.elverel.allegro.domain.services;

import com.google.common.base.Preconditions;
import com.elverel.allegro.cache.DefaultCacheKeyNamespace;
import com.elverel.allegro.cache.postgres.IRateLimitConfigRepository;
import com.elverel.allegro.cache.postgres.IRateLimitRepository;
import com.elverel.allegro.cache.postgres.entity.RateLimitConfigEntity;
import com.elverel.allegro.cache.postgres.entity.RateLimitEntity;
import com.elverel.allegro.deprecated.AllegroLogger;
import com.elverel.allegro.domain.exceptions.AllegroPostgresException;
import com.elverel.allegro.domain.interfaces.IPostgresRateLimitService;
import com.elverel.allegro.domain.model.IBucketId;
import com.elverel.allegro.domain.model.postgres.RateLimitConfigMetadata;
import com.elverel.allegro.domain.model.postgres.RateLimitMetadata;
import com.elverel.allegro.usageevents.UsageEvent;
import com.elverel.allegro.usageevents.UsageEventProcessor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PostgresRateLimitService implements IPostgresRateLimitService {
    
    /**
     * This counts retries after the first attempt, so a consume runs at most four times.
     */
    private static final int MAX_RETRIES = 3;

    private final RetryPolicy m_consumeRetryPolicy;

    private final Optional<IRateLimitRepository> m_rateLimitRepository;
    private final Optional<IRateLimitConfigRepository> m_rateLimitConfigRepository;

    private UsageEventProcessor m_usageEventProcessor;

    private final AllegroLogger LOGGER = AllegroLogger.getLogger(this.getClass());

    @Autowired
    public PostgresRateLimitService(Optional<IRateLimitRepository> rateLimitRepository, 
        Optional<IRateLimitConfigRepository> rateLimitConfigRepository, UsageEventProcessor usageEventProcessor) {
        // Only ConcurrentModificationException triggers a retry.
        m_consumeRetryPolicy  = new RetryPolicy().retryOn(ConcurrentModificationException.class).withMaxRetries(MAX_RETRIES);
        this.m_rateLimitRepository = rateLimitRepository;
        this.m_rateLimitConfigRepository = rateLimitConfigRepository;
        this.m_usageEventProcessor = usageEventProcessor;
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public long getAvailableTokens(IBucketId bucketId) {
        try {
            RateLimitConfigMetadata rateLimitConfigMetadata = getRateLimitConfigMetadata(bucketId);
            RateLimitMetadata rateLimitMetadata = getRateLimitMetadata(bucketId);

            // Config is checked first, so with no config Long.MAX_VALUE is returned even when a
            // state row exists.
            if(rateLimitConfigMetadata == null) {
                return Long.MAX_VALUE;
            }

            // The first read for a bucket creates the state from the config and reports the full
            // config capacity.
            if(rateLimitMetadata == null) {
                m_rateLimitRepository.get().createOrUpdateRateLimit(new RateLimitMetadata(rateLimitConfigMetadata));
                return rateLimitConfigMetadata.getCapacity().intValue();
            }

            // Capacity here always comes from the config, so a state capacity set through a
            // consume call's capacity argument is written back to the config value.
            updateRateLimitIfCapacityChanged(rateLimitConfigMetadata, rateLimitMetadata, m_rateLimitRepository.get());
            // Available is read from the same object the update step changed in place, so a refill
            // done there is reflected.
            return (long) Math.floor(rateLimitMetadata.getAvailable().intValue());
        } catch(AllegroPostgresException e) {
            LOGGER.error(e.toString());
        }
        // A Postgres error also yields Long.MAX_VALUE, so read failures never report a bucket as
        // exhausted.
        return Long.MAX_VALUE;
    }

    @Override
    public void consumeTokensUnconditionally(IBucketId id, long amount, OptionalLong capacity) {
        // Math.toIntExact throws ArithmeticException when capacity or amount is outside the int
        // range.
        Integer intCapacity = capacity.isPresent() ? 
            Math.toIntExact(capacity.getAsLong()) : 
            null;

        // The predicate always passes, so the amount is consumed whatever is available.
        tryConsume(id, Math.toIntExact(amount), rateLimitMetadata -> true, intCapacity);
    }

    @Override
    public boolean consumeTokensIfAvailable(IBucketId id, long amount, OptionalLong capacity) {
        Integer intCapacity = capacity.isPresent() ? 
            Math.toIntExact(capacity.getAsLong()) : 
            null;

        // Example: with available 5, an amount of 5 passes and is consumed; an amount of 6 fails
        // and nothing is consumed.
        return tryConsume(
            id, 
            Math.toIntExact(amount), 
            rateLimitMetadata -> rateLimitMetadata.getAvailable().intValue() >= amount,
            intCapacity
        );
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void refill(IBucketId bucketId) {
        try {
            // Deleting the state row acts as the refill: the next read finds no state and starts
            // again from the config at full capacity. A failure is logged, not thrown.
            m_rateLimitRepository.get().deleteRateLimit(DefaultCacheKeyNamespace.getStateBucketKeyName(bucketId));
        } catch(AllegroPostgresException e) {
            LOGGER.error(String.format("failed to delete rate limit  with postgres key %s", 
                DefaultCacheKeyNamespace.getStateBucketKeyName(bucketId)));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<RateLimitMetadata> getRateLimits(List<IBucketId> bucketIds) throws AllegroPostgresException {
        // The result holds only buckets that have a state row, so it can be shorter than bucketIds
        // and does not line up with it by index.
        List<String> keyNames = bucketIds.stream().map(bucketId -> DefaultCacheKeyNamespace.getStateBucketKeyName(bucketId)).collect(Collectors.toList());

        List<RateLimitEntity> entities = m_rateLimitRepository.get().getRateLimits(keyNames);

        return entities.stream().map(entity -> new RateLimitMetadata(entity)).collect(Collectors.toList());
    }

    private void updateRateLimitIfCapacityChanged(RateLimitConfigMetadata rateLimitConfigMetadata, RateLimitMetadata rateLimitMetadata, 
        IRateLimitRepository repository) throws AllegroPostgresException  
    {
        if(rateLimitConfigMetadata == null || rateLimitMetadata == null) {
            return;
        }

        int configCapacity = rateLimitConfigMetadata.getCapacity().intValue();
        int stateCapacity = rateLimitMetadata.getCapacity().intValue();

        boolean needsPersisted = false;
        if (configCapacity != stateCapacity) {
            LOGGER.info(String.format("Check: updating rate limit capacity to %d (old: %d)", configCapacity, stateCapacity));
            rateLimitMetadata.updateCapacity(configCapacity);
            needsPersisted = true;
        }

        if (needRefill(rateLimitMetadata.getLastRefilled(), rateLimitConfigMetadata.getRefillAtMinute())) {
            rateLimitMetadata.refill();
            needsPersisted = true;
        }        

        if(needsPersisted) {
            repository.createOrUpdateRateLimit(rateLimitMetadata);
        }
    }

    /**
     * refillAtMinute is a minute of the UTC day, so 90 gives today's 01:30:00.000 UTC.
     */
    private boolean needRefill(Date lastRefilled, int refillAtMinute) {
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        Date now = new Date();
        Calendar refillTime = Calendar.getInstance(timeZone);
        refillTime.set(Calendar.HOUR_OF_DAY, refillAtMinute / 60); 
        refillTime.set(Calendar.MINUTE, refillAtMinute % 60);
        refillTime.set(Calendar.SECOND, 0);
        refillTime.set(Calendar.MILLISECOND, 0);

        // The refill is due once today's refill moment has passed and the last refill happened
        // before it. Example with refill at 01:30: a last refill yesterday at 02:00 with now at
        // 03:00 gives true, while now at 01:00 gives false.
        return now.compareTo(refillTime.getTime()) >= 0 && lastRefilled.compareTo(refillTime.getTime()) < 0;
    }

    private boolean tryConsume(IBucketId bucketId,
        int amount,
        Predicate<RateLimitMetadata> checkAvailable,
        Integer capacity
    ) {
        // A negative amount throws IllegalArgumentException. Zero counts as granted without
        // reading or writing any row and without a usage event.
        Preconditions.checkArgument(amount >= 0);
        if (amount == 0) {
            return true;
        }

        try {
            // Each retry reruns optimisticTryConsume from a fresh read.
            return Failsafe.with(m_consumeRetryPolicy).get(
                () -> optimisticTryConsume(bucketId, amount, checkAvailable, capacity)
            );
        } catch(ConcurrentModificationException e) {
            // When the retries run out on ConcurrentModificationException, the request is reported
            // as granted.
            return true;
        }
    }

    private boolean optimisticTryConsume(IBucketId bucketId,
        int amount,
        Predicate<RateLimitMetadata> checkAvailability,
        Integer capacity
    ) throws ConcurrentModificationException {
        boolean availability = false;
        boolean needsPersisted = false;

        try {
            RateLimitConfigMetadata rateLimitConfigMetadata = getRateLimitConfigMetadata(bucketId);
            RateLimitMetadata rateLimitMetadata = getRateLimitMetadata(bucketId);

            if(rateLimitConfigMetadata == null) {
                // With no config the request is granted without touching the state and without
                // emitting an event.
                return true;
            }

            if(rateLimitMetadata == null) {
                rateLimitMetadata = new RateLimitMetadata(rateLimitConfigMetadata);
                needsPersisted = true;
            }

            // An explicit capacity overrides the config capacity and is stored into the state row.
            int newCapacity = (capacity != null) ? capacity.intValue() : rateLimitConfigMetadata.getCapacity();

            if (newCapacity != rateLimitMetadata.getCapacity().intValue()) {
                LOGGER.info(String.format("Consume: updating rate limit capacity to %d (old: %d)", newCapacity, rateLimitMetadata.getCapacity().intValue()));
                rateLimitMetadata.updateCapacity(newCapacity);
                needsPersisted = true;
            }

            // The refill is applied before the availability check, so the first request after the
            // refill moment sees the refilled quota.
            if (needRefill(rateLimitMetadata.getLastRefilled(), rateLimitConfigMetadata.getRefillAtMinute())) {
                rateLimitMetadata.refill();
                needsPersisted = true;
            }

            availability = checkAvailability.test(rateLimitMetadata);
            if (availability) {
                rateLimitMetadata.consume(amount);
                needsPersisted = true;
            }

            // Used quota is capacity minus available after any consume, so capacity 100 and
            // available 70 give 30.
            Integer totalUsedQuota = rateLimitMetadata.getCapacity().intValue() - rateLimitMetadata.getAvailable().intValue();
            UsageEvent usageEvent = new UsageEvent(
                !availability, 
                bucketId, 
                (long) amount, 
                (long) rateLimitMetadata.getCapacity().intValue(), 
                (long) totalUsedQuota.intValue()
            );
            LOGGER.debug(String.format("[After consume] Capacity: %d, Available : %d, Requested amount: %d, granted: %s", 
                rateLimitMetadata.getCapacity(), rateLimitMetadata.getAvailable(), amount, availability));

            if(needsPersisted) {
                m_rateLimitRepository.get().createOrUpdateRateLimit(rateLimitMetadata);
            }
            // The event is emitted only after the state is written, so an attempt that is retried
            // or whose write fails sends none.
            handleUsageEvent(usageEvent);
        } catch(AllegroPostgresException e) {
            LOGGER.error(String.format("consume quota: failed to fetch rate limit bucket with postgres key %s", 
                DefaultCacheKeyNamespace.getStateBucketKeyName(bucketId)));
        }
        
        // After a Postgres error, this returns whatever availability held: false if the failure
        // came before the check, true if the write after a granted consume failed. No event is
        // sent in either case.
        return availability;
    }

    private void handleUsageEvent(UsageEvent usageEvent) {
        m_usageEventProcessor.handleUsageEvent(usageEvent);
    }

    private RateLimitConfigMetadata getRateLimitConfigMetadata(IBucketId bucketId) throws AllegroPostgresException {
        List<String> keyNames = new ArrayList<>();
        keyNames.add(DefaultCacheKeyNamespace.getConfigBucketKeyName(bucketId));
        List<RateLimitConfigEntity> configEntities = m_rateLimitConfigRepository.get().getRateLimitConfigs(keyNames);

        // No config means the bucket is not rate limited
        return (configEntities == null || configEntities.isEmpty()) ?
            null : new RateLimitConfigMetadata(configEntities.get(0));
    }

    private RateLimitMetadata getRateLimitMetadata(IBucketId bucketId) throws AllegroPostgresException {
        List<String> keyNames = new ArrayList<>();
        keyNames.add(DefaultCacheKeyNamespace.getStateBucketKeyName(bucketId));
        List<RateLimitEntity> rateLimitEntityList = m_rateLimitRepository.get().getRateLimits(keyNames);

        // Only the first matching row is used.
        return (rateLimitEntityList == null || rateLimitEntityList.isEmpty()) ? 
            null : new RateLimitMetadata(rateLimitEntityList.get(0));
    }
}
