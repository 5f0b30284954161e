package com.elverel.allegro.domain.model;

/**
 * Immutable bucket identifier made of type, metric and a scope name/value pair. It overrides
 * neither equals nor hashCode, so two ids with identical fields are different map keys and are not
 * equal.
 */
public class BucketId implements IBucketId {

    private final BucketType m_type;
    private final String m_metric;
    private final String m_scopeName;
    private final String m_scopeValue;
    private final boolean m_configFallbackEnabled;

    /**
     * Constructor for Token Bucket ID.
     * @param type Bucket Type, Rate or Concurrent.
     * @param metric Name of the Metric whose rate is limited.
     * @param scopeName The name of the level where the limit is applied.
     * @param scopeValue The name of the level's value.
     * @param configFallbackEnabled Whether or not the rate limiter should read in new configuration data.
     */
    public BucketId(
            BucketType type,
            String metric,
            String scopeName,
            String scopeValue,
            boolean configFallbackEnabled) {
        m_type = type;
        m_metric = metric;
        m_scopeName = scopeName;
        m_scopeValue = scopeValue;
        m_configFallbackEnabled = configFallbackEnabled;
    }

    /**
     * Constructor for Token Bucket ID.
     * @param type Bucket Type, Rate or Concurrent.
     * @param metric Name of the Metric whose rate is limited.
     * @param scopeName The name of the level where the limit is applied.
     * @param scopeValue The name of the level's value.
     */
    private BucketId(BucketType type, String metric, String scopeName, String scopeValue) {
        // All public factories except createFallbackBucket go through here, so their ids always
        // have config fallback enabled.
        this(type, metric, scopeName, scopeValue, true);
    }

    /**
     * Creates a TokenBucketId at the specific scope, used to find a default configuration.  A fallback bucket
     * is used to prime configuration only and thereby should not read new configuration data.
     * @param scopeName The name of the level where the limit is applied.
     * @param metric Name of the Metric whose rate is limited.
     * @return newly created bucket ID, used to find a default configuration.
     */
    public static BucketId createFallbackBucket(BucketType bucketType, String metric, String scopeName) {
        // The scope value is null, so a fallback id names a whole scope level rather than one
        // value. Code reading getScopeValue must accept null.
        return new BucketId(bucketType, metric, scopeName, null, false);
    }

    /**
     * Returns TokenBucketId
     * @param metric Name of the Metric whose rate is limited
     * @param scopeName Tells the name of the field e.g. siteLuid
     * @param scopeValue value of bucket
     * @return the TokenBucket which is used
     */
    public static BucketId createBucket(BucketType bucketType, String metric, String scopeName, String scopeValue) {
        return new BucketId(bucketType, metric, scopeName, scopeValue);
    }

    /**
     * Creates a TokenBucketId
     * @param metric Name of the Metric whose rate is limited.
     * @param scopeValue The name of the level's value for siteLuid
     * @return the TokenBucket which is used
     */
    public static BucketId createBucket(BucketType bucketType, String metric, String scopeValue) {
        // Defaults the scope name to siteLuid; createRateBucket and createConcurrentBucket both
        // end up here.
        return new BucketId(bucketType, metric, "siteLuid", scopeValue);
    }

    /**
     * Creates a rate-based TokenBucketId, used to limit operation per unit time.
     * @param metric Name of the Metric whose rate is limited.
     * @param scopeValue The name of the level's value.
     */
    public static BucketId createRateBucket(String metric, String scopeValue) {
        return createBucket(BucketType.RATE, metric, scopeValue);
    }

    /**
     * Creates a concurrent-based TokenBucketId, used to limit the maximum number of concurrent operations.
     * @param metric Name of the Metric whose rate is limited.
     * @param scopeValue The name of the level's value.
     */
    public static BucketId createConcurrentBucket(String metric, String scopeValue) {
        return createBucket(BucketType.CONCURRENT, metric, scopeValue);
    }

    @Override
    public BucketType getType() {
        return m_type;
    }

    @Override
    public String getMetric() {
        return m_metric;
    }

    @Override
    public String getScopeName() {
        return m_scopeName;
    }

    @Override
    public String getScopeValue() {
        return m_scopeValue;
    }

    @Override
    public boolean isConfigFallbackEnabled() {
        return m_configFallbackEnabled;
    }

    @Override
    public String toString() {
        // Omits type and scope name, so a rate bucket and a concurrent bucket for the same metric
        // and value print identically.
        return String.format("TokenBucketId [metric=%s, scopeValue=%s]", m_metric, m_scopeValue);
    }
}
