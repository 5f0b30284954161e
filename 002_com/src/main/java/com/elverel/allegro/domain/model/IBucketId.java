package com.elverel.allegro.domain.model;

/**
 * Describes a bucket by type, metric and a scope name/value pair. Ids from
 * BucketId.createFallbackBucket have a null scope value.
 */
public interface IBucketId {

    /**
     * Get this Bucket Type, Rate or Concurrent.
     * @return Bucket Type, Rate or Concurrent.
     */
    BucketType getType();

    /**
     * Get the name of the level where the limit is applied.
     * @return The name of the level where the limit is applied.
     */
    String getScopeName();

    /**
     * Get the name of the level's value.
     * @return The name of the level's value.
     */
    String getScopeValue();

    /**
     * Name of the Metric whose rate is limited
     */
    String getMetric();

    /**
     * Should the rate limiter read new configuration data when this bucket is specified?
     * @return true to read configuration data, false otherwise.
     */
    boolean isConfigFallbackEnabled();
}
