/*
 * Registers capacity and time-to-fill per tier and bucket type in a two-level map. It turns a
 * TokenBucketId into TokenBucketProperties by looking up the tier first, then the type.
 * Registration must come before lookup, and an unknown tier or type yields null.
 */
package com.elverel.tokenbucket.service.impl;

import com.elverel.tokenbucket.service.TokenBucketId;
import com.elverel.tokenbucket.service.TokenBucketProperties;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Configuration holder for all buckets.
 *
 */
public class TokenBucketConfiguration {

  private final Map<String, Map<String, MetricConfiguration>> m_tierConfigurations = new HashMap<>();

  public void addConfiguration(String tier, String bucketType, long capacity, Duration timeToFill) {
    Map<String, MetricConfiguration> metricConfigurations = m_tierConfigurations.get(tier);

    if (metricConfigurations == null) {
      metricConfigurations = new HashMap<>();
      m_tierConfigurations.put(tier, metricConfigurations);
    }
    // A second registration for the same tier and type replaces the first.
    metricConfigurations.put(bucketType, new MetricConfiguration(capacity, timeToFill));
  }

  TokenBucketProperties getBucketProperties(TokenBucketId id) {
    Map<String, MetricConfiguration> metricConfigurations = m_tierConfigurations.get(id.getTier());
    if (metricConfigurations == null) {
      return null;
    }

    MetricConfiguration metricConfiguration = metricConfigurations.get(id.getType());
    if (metricConfiguration == null) {
      return null;
    }

    // A new properties object is built on every lookup, carrying the id together with the
    // configured values.
    return new TokenBucketProperties(id, metricConfiguration.getCapacity(), metricConfiguration.getTimeToFill());
  }
  
  boolean isBucketDefined(TokenBucketId id) {
    return getBucketProperties(id) != null;   
  }
}
