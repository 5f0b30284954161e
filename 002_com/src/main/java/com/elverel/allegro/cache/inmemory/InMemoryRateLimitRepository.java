/*
 * Keeps rate limit config buckets and state buckets in two HashMaps that share one key form: a
 * list of metric, scope name and scope value. Updates build the key from the bucket's own id,
 * while lookups and deletes build it from the id passed in. A stored bucket is found only when
 * both ids give equal values in those three fields.
 */
package com.elverel.allegro.cache.inmemory;

import com.elverel.allegro.cache.IRateLimitRepository;
import com.elverel.allegro.domain.exceptions.AllegroRedisException;
import com.elverel.allegro.domain.model.ConfigStateDataSnapshot;
import com.elverel.allegro.domain.model.IBucketId;
import com.elverel.allegro.domain.model.RateLimitBucket;
import com.elverel.allegro.domain.model.RateLimitConfigBucket;

import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class InMemoryRateLimitRepository implements IRateLimitRepository {

    /**
     * The bucket type is not part of the key.
     */
    private HashMap<List<String>, RateLimitBucket> stateBucketMap;
    private HashMap<List<String>, RateLimitConfigBucket> configBucketMap;

    public InMemoryRateLimitRepository() {
        stateBucketMap = new HashMap<>();
        configBucketMap = new HashMap<>();
    }

    @Override
    public Optional<ConfigStateDataSnapshot<RateLimitConfigBucket, RateLimitBucket>> getConfigAndStateBucketsSnapshot(IBucketId bucketId) throws AllegroRedisException {

        // Both lookups use the same key, so config and state for one id are read side by side.
        RateLimitConfigBucket configBucket = configBucketMap.get(generateKey(bucketId));
        RateLimitBucket stateBucket = stateBucketMap.get(generateKey(bucketId));

        // The result is empty only when both buckets are missing. If just one exists, the snapshot
        // holds null for the other.
        if (configBucket == null && stateBucket == null) {
            return Optional.empty();
        }

        // The timestamp is taken at read time, not when the buckets were stored.
        return Optional.of(new ConfigStateDataSnapshot<>(
                configBucket,
                stateBucket,
                Instant.now()));
    }

    @Override
    public RateLimitConfigBucket getRateLimitConfigBucket(IBucketId bucketId) throws AllegroRedisException {
        // Returns null when no config bucket is stored under the key.
        return configBucketMap.get(generateKey(bucketId));
    }

    @Override
    public RateLimitBucket getRateLimitStateBucket(IBucketId bucketId) throws AllegroRedisException {
        return stateBucketMap.get(generateKey(bucketId));
    }

    @Override
    public void updateRateLimitConfigBucket(RateLimitConfigBucket bucket) throws AllegroRedisException {
        IBucketId bucketId = bucket.getBucketId();
        // put replaces any earlier bucket under an equal key with no version check, so the last
        // write wins.
        configBucketMap.put(generateKey(bucketId), bucket);
    }

    @Override
    public void updateRateLimitStateBucket(RateLimitBucket bucket) throws AllegroRedisException {
        IBucketId bucketId = bucket.getBucketId();
        stateBucketMap.put(generateKey(bucketId), bucket);
    }

    @Override
    public void close() {

    }

    @Override
    public void deleteRateLimitStateBucket(IBucketId bucketId) throws AllegroRedisException {
        // Removing a key that is not present changes nothing and throws nothing.
        stateBucketMap.remove(generateKey(bucketId));
    }

    @Override
    public void deleteRateLimitConfigBucket(IBucketId bucketId) throws AllegroRedisException {
        configBucketMap.remove(generateKey(bucketId));
    }

    private List<String> generateKey(IBucketId bucketId) {
        // Arrays.asList gives a list whose equals and hashCode compare its elements, so a freshly
        // built key finds the entry stored under an equal one. Null fields are allowed: metric m,
        // scope name null and scope value v give [m, null, v], which matches another key with the
        // same three values.
        return Arrays.asList(bucketId.getMetric(), bucketId.getScopeName(), bucketId.getScopeValue());
    }
}
