/*
 * Caches a per-target boolean "data present" result in a byte-valued cache service, stored as the
 * JSON of SerializedSubscriptionCacheEntry. storeDataPresentInCache stamps the value with the
 * current time and writes it. tryGetDataPresentCacheValue reads it back and accepts it only if it
 * was created after the given job creation time; otherwise it drops the entry. Both act only when
 * the subscription's content-has-user-references flag is exactly false, and both log failures
 * instead of throwing.
 */
package com.elverel.domain.subscription;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.elverel.domain.caching.ICacheInitializer;
import com.elverel.domain.caching.ICacheService;

import java.io.IOException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SerializedSubscriptionCacheManager {
    @SuppressWarnings("unused")
    private static final int TTL_HR_IN_SECONDS = 3600;

    @VisibleForTesting
    static final String SERIALIZED_SUBSCRIPTION_CACHE_PREFIX = "SerializedSubscriptionCacheEntry.v1";
    @VisibleForTesting
    static final String SUBSCRIPTION_CACHE_NAMESPACE = "Subscriptions\n";

    /**
     * One mapper is shared by all instances; with default settings Jackson writes the Date as a
     * numeric timestamp.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    protected Logger m_logger = LoggerFactory.getLogger(SubscriptionEmailBuilder.class);
    private final ICacheInitializer m_cacheInitializer;

    public SerializedSubscriptionCacheManager(ICacheInitializer cacheInitializer) {
        super();
        m_cacheInitializer = cacheInitializer;
    }


    /**
     * Returns null rather than throwing when Jackson fails, and storeDataPresentInCache treats
     * that null as nothing to store.
     */
    @VisibleForTesting
    byte[] serializeCacheEntry(SerializedSubscriptionCacheEntry entry, int subscriptionId) {
        byte[] data = null;
        try {
            data = OBJECT_MAPPER.writeValueAsBytes(entry);
        } catch (IOException io) {
            m_logger.info("Error serializing DataPresent cache entry:dataPresent:{},timestamp:{}, subscriptionId:{} ",
                    entry.getDataPresent(), entry.getCreatedAt(), subscriptionId);
        }
        return data;
    }

    /**
     * Returns the cached flag, or null in every other case: a null or true user-references flag,
     * no entry, an unreadable entry, an outdated entry or an exception. Callers must treat null as
     * unknown.
     */
    public Boolean tryGetDataPresentCacheValue(ISubscription iSub, Date jobCreationTime, Integer cvId) {
        if ((iSub.getContentHasUserReferences() != null) && (iSub.getContentHasUserReferences() == false)) {
            try {
                String key = generateSerializedJobCacheKey(iSub, cvId);
                SerializedSubscriptionCacheEntry entry = readDataPresentCacheValue(key, iSub.getId());

                if (entry == null) {
                    // entry was not found in the cache
                    return null;
                }

                // An entry is fresh only if it was created strictly after the job. One created at
                // 10:00:05 for a job created at 10:00:00 is used, but one created at exactly
                // 10:00:00 is dropped and null is returned.
                if (!entry.getCreatedAt().after(jobCreationTime)) {
                    // entry is outdated. drop it from the cache.
                    m_logger.info("Removing expired DataPresent cache item. key:{}, value:{}, createdAt:{}, subscriptionId:{}.",
                            key,
                            entry.getDataPresent(),
                            entry.getCreatedAt(),
                            iSub.getId());

                    m_cacheInitializer.getCacheService().drop(key);
                    return null;
                }

                return entry.getDataPresent();
            } catch (Exception e) {
                m_logger.info("Failed reading DataPresent value from cache. subscriptionId:{}. " + "\n", iSub.getId(), e);
            }
        }
        return null;
    }

    private SerializedSubscriptionCacheEntry readDataPresentCacheValue(String key, int subscriptionId) {
        m_logger.info("DataPresent cache key:{}, subscriptionId:{}", key, subscriptionId);
        ICacheService<String, byte[]> cache = m_cacheInitializer.getCacheService();
        Optional<byte[]> result = cache.load(key);
        SerializedSubscriptionCacheEntry entry = deserializeCacheEntry(key, subscriptionId, result);
        return entry;
    }

    /**
     * Returns null both when the Optional is empty and when the bytes cannot be parsed, and logs
     * which of the two cases occurred.
     */
    @VisibleForTesting
    SerializedSubscriptionCacheEntry deserializeCacheEntry(String key, int subscriptionId,
            Optional<byte[]> data) {
        SerializedSubscriptionCacheEntry entry = null;
        if (data.isPresent()) {
            try {
                entry =  SerializedSubscriptionCacheManager.OBJECT_MAPPER.readValue(data.get(), SerializedSubscriptionCacheEntry.class);

                m_logger.info("Obtained cached value of DataPresent key:{}, value:{}, timestamp:{}, subscriptionId:{}",
                        key, entry.getDataPresent(), entry.getCreatedAt(), subscriptionId);

            } catch (IOException e) {
                m_logger.info("Failed to obtain cached DataPresent value for key:{}, subscriptionId:{}.\n",
                        key, subscriptionId, e);
            }
        } else {
            m_logger.info("Cache entry for DataPresent not found. key:{}, subscriptionId:{}",  key, subscriptionId);
        }
        return entry;
    }

    /**
     * Writes only when the content-has-user-references flag is exactly false, and a null flag also
     * skips the write, as on the read side. The entry is stamped with the current time, which the
     * read side later compares against the job creation time.
     */
    public void storeDataPresentInCache(boolean dataPresent, ISubscription iSub, Integer cvId) {
        if ((iSub.getContentHasUserReferences() != null) && (iSub.getContentHasUserReferences() == false)) {
            SerializedSubscriptionCacheEntry entry = new SerializedSubscriptionCacheEntry(dataPresent, new Date());
            byte[] data = serializeCacheEntry(entry, iSub.getId());
            if (data == null) {
                return;
            }

            try {
                ICacheService<String, byte[]> cache = m_cacheInitializer.getCacheService();
                String key = generateSerializedJobCacheKey(iSub, cvId);
                cache.store(key, data, 25200);
                m_logger.info("Stored DataPresent value into cache. key:{}, value:{}, createdAt:{}, subscriptionId:{}", key,
                        entry.getDataPresent(), entry.getCreatedAt(), iSub.getId());
            } catch (Exception e) {
                m_logger.info("Failed writing DataPresent value into cache. subscriptionId:{}. " + "\n", iSub.getId(), e);
            }
        }
    }

    /**
     * Joins the namespace and versioned prefix directly, then adds the target type name, "cv_"
     * plus cvId and the target id, separated by colons. The subscription id is not part of the
     * key, so subscriptions to the same target and cvId share one entry. A null cvId becomes
     * "cv_null".
     */
    @VisibleForTesting
    String generateSerializedJobCacheKey(ISubscription iSub, Integer cvId) {

        // create a unique key for the cached entry
        String cvStr = "cv_" + cvId;
        // "Subscriptions\n" + "SerializedSubscriptionCacheEntry.v1:VIEW:cv_12345:2345"
        String key = String.format("%s%s:%s:%s:%d", SUBSCRIPTION_CACHE_NAMESPACE, SERIALIZED_SUBSCRIPTION_CACHE_PREFIX, iSub.getTargetType().name(), cvStr, iSub.getTargetId());
        return key;
    }

}
