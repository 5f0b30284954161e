package com.elverel.allegro.cache;

import com.google.common.base.Strings;
import com.elverel.allegro.domain.model.BucketId;
import com.elverel.allegro.domain.model.BucketType;
import com.elverel.allegro.domain.model.IBucketId;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines the cache key's namespace.  Allows the management of Redis prefixes
 * so abstractions can define cache key values without worrying about duplication
 * within the cache service.
 */
public class DefaultCacheKeyNamespace {

    private static final String NAMESPACE_KEY_SCHEMA_SEPARATOR = ":";

    // Config bucket key prefix
    private static final String CONFIG_KEY_PREFIX = "quota";

    // State bucket key prefix
    private static final String STATE_KEY_PREFIX = "state.quota";

    /**
     * Converts IBucketId to Redis state bucket key.
     *
     * @param id the bucket id
     * @return state bucket key, with namespace (e.g. "state.quota:r:apiRequestCount:ReadRequest")
     */
    public static String getStateBucketKeyName(IBucketId id) {
            // The scope value is appended as is, so a null scope gives a key ending in ":null".
            return STATE_KEY_PREFIX + NAMESPACE_KEY_SCHEMA_SEPARATOR +
                    id.getType()  + NAMESPACE_KEY_SCHEMA_SEPARATOR +
                    id.getMetric()  + NAMESPACE_KEY_SCHEMA_SEPARATOR +
                    id.getScopeValue();
    }

    /**
     * Converts IBucketId to Redis config bucket key.
     *
     * @param id the bucket id
     * @return config bucket key, with namespace (e.g. "quota:r:apiRequestCount:ReadRequest")
     */
    public static String getConfigBucketKeyName(IBucketId id) {
        // Same shape as the state key but with prefix "quota", so config and state for one id
        // never share a key.
        return CONFIG_KEY_PREFIX + NAMESPACE_KEY_SCHEMA_SEPARATOR +
                id.getType()  + NAMESPACE_KEY_SCHEMA_SEPARATOR +
                id.getMetric()  + NAMESPACE_KEY_SCHEMA_SEPARATOR +
                id.getScopeValue();
    }

    /**
     * Get the default name of a bucket.
     *
     * @param id the bucket id
     * @return bucket name with namespace (e.g. "quota:r:apiRequestCount").
     */
    public static String getDefaultConfigBucketKeyName(IBucketId id) {
        return CONFIG_KEY_PREFIX + NAMESPACE_KEY_SCHEMA_SEPARATOR +
                id.getType()  + NAMESPACE_KEY_SCHEMA_SEPARATOR +
                id.getMetric();
    }

    /**
     * Get the name of the current config bucket or its default. The name of the current
     * is used when the scope value is neither null nor empty. Otherwise the default bucket name is returned.
     *
     * @param id the bucket id
     * @return the correct bucket name with namespace
     */
    public static String getValidConfigBucketKeyNameUsingDefault(IBucketId id) {
        // A null or empty scope falls back to the unscoped key, e.g. "quota:r:apiRequestCount".
        return !Strings.isNullOrEmpty(id.getScopeValue()) ?
                getConfigBucketKeyName(id) : getDefaultConfigBucketKeyName(id);
    }

    /**
     * Get all possible valid names of a bucket. It can be either the current bucket name or the default name.
     *
     * @param bucketId the bucket id
     * @return returns a list containing all possible valid bucket names.
     */
    public static List<String> getAllValidConfigBucketKeyNames(IBucketId bucketId) {
        // Order matters: the scoped key, when present, comes before the default. The list is empty
        // when there is no scope and fallback is off.
        List<String> result = new ArrayList<>();
        if (!Strings.isNullOrEmpty(bucketId.getScopeValue()))
            result.add(getConfigBucketKeyName(bucketId));
        if (bucketId.isConfigFallbackEnabled())
            result.add(getDefaultConfigBucketKeyName(bucketId));
        return result;
    }

    /**
     * Converts Redis bucket key to IBucketId
     *
     * @param keyName the Redis bucket key
     * @return instance of IBucketId or null if error encountered
     */
    public static IBucketId toBucketId(String keyName) {

        // assumes name is formed in the form "<prefix>:<bucket_type>:<bucket_name>:<optional_suffix>"
        String[] keyParts = keyName.split(NAMESPACE_KEY_SCHEMA_SEPARATOR);
        // Fewer than three parts can't name both type and metric, e.g. "quota:r".
        if (keyParts.length < 3) {
            return null;
        }
        String bucketType = keyParts[1];
        String metricName = keyParts[2];
        // Only exactly four parts carry a scope, and five or more drop it. split drops trailing
        // empty parts, so "quota:r:m:" has three.
        String scopeValue = keyParts.length == 4 ? keyParts[3] : null;

        // The prefix in part 0 is ignored, so a state key and a config key for one id give the
        // same result. An empty type, as in "quota::m", gives null.
        if (Strings.isNullOrEmpty(bucketType)) {
            return null;
        }

        return BucketId.createBucket(BucketType.fromValue(bucketType), metricName, scopeValue);
    }
}
