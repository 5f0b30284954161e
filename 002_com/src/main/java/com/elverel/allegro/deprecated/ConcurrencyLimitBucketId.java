/*
 * Identifies a concurrency bucket by metric, scope name and scope value, and always reports the
 * CONCURRENT type with config fallback enabled. Two ids are equal when all three fields match, and
 * toString joins them as a path.
 */
package com.elverel.allegro.deprecated;

import com.elverel.allegro.domain.model.BucketType;
import com.elverel.allegro.domain.model.IBucketId;

public class ConcurrencyLimitBucketId implements IBucketId {

  private String metric;
  private String scopeName;
  private String scopeValue;

  public ConcurrencyLimitBucketId(String metric, String scopeName, String scopeValue) {
    this.metric = metric;
    this.scopeName = scopeName;
    this.scopeValue = scopeValue;
  }

  @Override
  public BucketType getType() {
    return BucketType.CONCURRENT;
  }

  @Override
  public String getScopeName() {
    return "siteLuid";
  }

  @Override
  public String getScopeValue() {
    return scopeValue;
  }

  @Override
  public String getMetric() {
    return metric;
  }

  @Override
  public boolean isConfigFallbackEnabled() {
    return true;
  }

  /**
   * For metric "req", scope name "site" and value "7" this yields "/req/site/7".
   */
  @Override
  public String toString() { return String.format("/%s/%s/%s", metric, scopeName, scopeValue); }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (! (o instanceof ConcurrencyLimitBucketId)) {
      return false;
    }
    ConcurrencyLimitBucketId bucketId = (ConcurrencyLimitBucketId) o;
    return bucketId.metric.equals(this.metric) &&
           bucketId.scopeName.equals(this.scopeName) &&
           bucketId.scopeValue.equals(this.scopeValue);
  }

  @Override
  public int hashCode() {
    // Uses the usual seed-17, multiply-by-31 combination over the same three fields that equals
    // compares, so equal ids get equal hashes.
    int result = 17;
    result = 31 * result + metric.hashCode();
    result = 31 * result + scopeName.hashCode();
    result = 31 * result + scopeValue.hashCode();
    return result;
  }
}
