/*
 * Interval policy: data goes stale a fixed number of minutes after it was fetched. Both freshness
 * bounds equal that interval whatever timestamp is passed, and the JSON form holds only the type,
 * interval and version.
 */
package com.elverel.data.caching.policies;

import java.util.Date;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.json.JSONObject;

/**
 * An interval caching policy
 */
public class IntervalCachingPolicy implements ICachingPolicy.IIntervalCachingPolicy {
  /**
   * Stored boxed, but it is set only from an int, so getIntervalInMinutes unboxes a non-null
   * value.
   */
  private Integer m_intervalInMinutes;

  protected IntervalCachingPolicy(int intervalInMintues) {
    m_intervalInMinutes = intervalInMintues;
  }

  @Override
  public ICachingPolicy.CachingPolicyType getCachingPolicyType() {
    return ICachingPolicy.CachingPolicyType.INTERVAL_IN_MINUTES;
  }

  @Override
  public int getIntervalInMinutes() {
    return m_intervalInMinutes;
  }

  @Override
  public String serializeToJson() {
    JSONObject jsonObject = new JSONObject();

    jsonObject.put(CachingPolicyBuilder.CachingPolicyField.CACHING_POLICY_TYPE.getValue(),
        ICachingPolicy.CachingPolicyType.INTERVAL_IN_MINUTES.getValue());
    jsonObject.put(CachingPolicyBuilder.CachingPolicyField.INTERVAL_IN_MINUTES.getValue(), m_intervalInMinutes);
    jsonObject.put(CachingPolicyBuilder.CachingPolicyField.VERSION.getValue(), CachingPolicyBuilder.CURRENT_VERSION.getValue());

    return jsonObject.toString();
  }

  @Override
  public ImmutablePair<Integer, Integer> getMinutesFromLowerAndUpperFreshnessBounds(Date timestamp) {
    // The timestamp is not used; for example, an interval of 30 gives (30, 30) at any time.
    return ImmutablePair.of(m_intervalInMinutes, m_intervalInMinutes);
  }

  /**
   * Returns null when the interval key is absent, which CachingPolicyBuilder then logs as a parse
   * failure.
   */
  public static IntervalCachingPolicy fromJson(JSONObject jsonObject) {
    Integer interval =
        (Integer) jsonObject.opt(CachingPolicyBuilder.CachingPolicyField.INTERVAL_IN_MINUTES.getValue());

    if (interval == null) {
      return null;
    }

    return new IntervalCachingPolicy(interval);
  }
}
