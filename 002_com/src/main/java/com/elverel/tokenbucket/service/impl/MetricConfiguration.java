/*
 * Immutable pair of capacity and time-to-fill for one bucket type, kept by
 * TokenBucketConfiguration and turned into TokenBucketProperties on lookup.
 */
package com.elverel.tokenbucket.service.impl;

import java.time.Duration;

/**
 * Metric configuration holder
 *
 */
class MetricConfiguration {
  private final long m_capacity;
  private final Duration m_timeToFill;

  MetricConfiguration(long capacity, Duration timeToFill) {
    m_capacity = capacity;
    m_timeToFill = timeToFill;
  }

  long getCapacity() {
    return m_capacity;
  }

  Duration getTimeToFill() {
    return m_timeToFill;
  }
}
