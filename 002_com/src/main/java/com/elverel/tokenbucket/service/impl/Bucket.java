/*
 * Models one token bucket whose fractional token balance refills at a steady rate from a
 * last-update instant. Its capacity comes from the properties unless an override is held. Callers
 * first bring it up to an instant with updateToInstant, then consume tokens, change capacity, or
 * ask how long until a target level. The Redis DAO builds it from stored fields and writes
 * lastUpdate, available and the override back.
 */
package com.elverel.tokenbucket.service.impl;

import com.elverel.tokenbucket.service.TokenBucketProperties;

import java.time.Duration;
import java.time.Instant;
import java.util.OptionalLong;

/**
 * Token bucket domain object.
 */
class Bucket {

  private final TokenBucketProperties m_properties;
  private Instant m_lastUpdate;
  private double m_available;
  /**
   * Empty means the properties' capacity applies; updateCapacity clears it whenever the requested
   * value equals that default.
   */
  private OptionalLong m_overridenCapacity;

  Bucket(TokenBucketProperties properties, Instant lastUpdate, double available, OptionalLong overridenCapacity) {
    // A null override is turned into empty so getCapacity and persist can call isPresent without a
    // null check.
    m_overridenCapacity = overridenCapacity == null ? OptionalLong.empty() : overridenCapacity;
    m_properties = properties;
    m_lastUpdate = lastUpdate;
    m_available = available;
  }

  Bucket(TokenBucketProperties properties, Instant lastUpdate, double available) {
    this(properties, lastUpdate, available, OptionalLong.empty());
  }

  TokenBucketProperties getProperties() {
    return m_properties;
  }

  Instant getLastUpdate() {
    return m_lastUpdate;
  }

  double getAvailable() {
    return m_available;
  }

  void updateCapacity(long capacity) {
    long currentCapacity = getCapacity();
    if (currentCapacity == capacity) {
      return;
    }
    // Shifts the balance by the capacity change and floors it at zero: capacity 10 to 6 with 8
    // available gives 4, while 10 to 15 with 8 available gives 13.
    m_available = Math.max(0, m_available - (currentCapacity - capacity));
    m_overridenCapacity = m_properties.getCapacity() == capacity ? OptionalLong.empty() : OptionalLong.of(capacity);
  }

  long getCapacity() {
    return m_overridenCapacity.isPresent() ? m_overridenCapacity.getAsLong() : m_properties.getCapacity();
  }

  void consume(long amount) {
    // No bound check is made here, so the balance can drop below zero.
    m_available -= amount;
  }

  void updateToInstant(Instant instant) {
    long capacity = getCapacity();
    Duration duration = Duration.between(m_lastUpdate, instant);

    // rate = capacity / empty-to-full-duration
    // amount = duration * rate
    // amount = duration * ( capacity / empty-to-full-duration)
    // amount = ( duration * capacity ) / empty-to-full-duration
    double refill = (double) duration.toMillis() * (double) capacity / m_properties.getEmptyToFullDuration().toMillis();
    // Example: capacity 10, empty-to-full 60000 ms and 6000 ms elapsed give a refill of 1.0 token;
    // the sum is then capped at capacity.
    m_available += refill;
    if (m_available > capacity) {
      m_available = capacity;
    }
    // Moving lastUpdate even when capped stops time already spent full from being counted again on
    // the next update.
    m_lastUpdate = instant;
  }

  Duration getTimeUntilFull() {
    return getTimeToRefill(getCapacity());
  }

  Duration getTimeToRefill(long targetAmount) {
    if (m_available >= targetAmount) {
      return Duration.ZERO;
    }

    long capacity = getCapacity();
    if (capacity < targetAmount) {
      // A target above capacity can never be reached by refilling, so a huge duration is returned
      // instead.
      return Duration.ofSeconds(Long.MAX_VALUE);
    }

    long timeToFillEmptyBucket = m_properties.getEmptyToFullDuration().toMillis();

    double tokensNeededToFill = targetAmount - m_available;
    // timeUntilFull = tokensNeededToFill * ( timeToFillEmptyBucket / capacity )
    double timeUntilFull = tokensNeededToFill * timeToFillEmptyBucket / (double) capacity;
    // Example: 4 available, target 10, capacity 10 and 60000 ms to fill give 6 * 60000 / 10 =
    // 36000 ms; any fraction of a millisecond is truncated.
    return Duration.ofMillis((long) timeUntilFull);
  }

  public OptionalLong getOverridenCapacity() {
    return m_overridenCapacity;
  }

  @Override
  public String toString() {
    if (m_overridenCapacity.isPresent()) {
      return "Bucket [m_properties=" + m_properties + ", m_lastUpdate=" + m_lastUpdate + ", m_available="
          + m_available + ", m_overridenCapacity=" + m_overridenCapacity.getAsLong() + "]";
    }
    return "Bucket [m_properties=" + m_properties + ", m_lastUpdate=" + m_lastUpdate + ", m_available=" + m_available
        + "]";
  }
}
