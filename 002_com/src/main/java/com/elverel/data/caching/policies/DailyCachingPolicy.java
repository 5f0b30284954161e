/*
 * Daily policy: data refreshes once a day at a fixed number of minutes after local midnight in a
 * named timezone. The freshness bounds are the minutes elapsed since the latest refresh and the
 * minutes left until the next one. Serialization writes the same keys that fromJson reads back,
 * plus type and version tags for CachingPolicyBuilder.
 */
package com.elverel.data.caching.policies;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.json.JSONObject;

/**
 * Daily caching policy
 */
public class DailyCachingPolicy implements ICachingPolicy.IDailyCachingPolicy {
  private static final int NUM_MINUTES_A_DAY = 24 * 60;
  /**
   * Minutes after local midnight. It is protected so that the weekly and monthly subclasses reuse
   * it together with the timezone.
   */
  protected int m_refreshTimeOfDay;
  protected String m_timezoneId;

  protected DailyCachingPolicy(int refreshTimeOfDay, String timezoneId) {
    m_refreshTimeOfDay = refreshTimeOfDay;
    m_timezoneId = timezoneId;
  }

  @Override
  public ICachingPolicy.CachingPolicyType getCachingPolicyType() {
    return ICachingPolicy.CachingPolicyType.REPEAT_DAILY;
  }

  @Override
  public String serializeToJson() {
    JSONObject jsonObject = new JSONObject();

    jsonObject.put(
        CachingPolicyBuilder.CachingPolicyField.CACHING_POLICY_TYPE.getValue(),
        ICachingPolicy.CachingPolicyType.REPEAT_DAILY.getValue());
    jsonObject.put(CachingPolicyBuilder.CachingPolicyField.REFRESH_TIME_OF_DAY.getValue(), m_refreshTimeOfDay);
    jsonObject.put(CachingPolicyBuilder.CachingPolicyField.TIMEZONE_ID.getValue(), m_timezoneId);
    jsonObject.put(CachingPolicyBuilder.CachingPolicyField.VERSION.getValue(), CachingPolicyBuilder.CURRENT_VERSION.getValue());

    return jsonObject.toString();
  }

  @Override
  public ImmutablePair<Integer, Integer> getMinutesFromLowerAndUpperFreshnessBounds(Date timestampUtc) {
    // ZoneId.of throws a DateTimeException if the stored timezone id is not valid.
    ZonedDateTime timeStampTz = ZonedDateTime.ofInstant(timestampUtc.toInstant(), ZoneId.of(m_timezoneId));

    // Get today's fresh time, truncatedTo(ChronoUnit.DAYS) to get
    // midnight of today.
    ZonedDateTime todayFreshTime = timeStampTz.truncatedTo(ChronoUnit.DAYS)
        .plus(m_refreshTimeOfDay, ChronoUnit.MINUTES);

    // Lower bound is the number of minutes since the previous fresh time, upper
    // bound the number of minutes until the next fresh time.
    int diffInMinutes = (int) ChronoUnit.MINUTES.between(todayFreshTime.toInstant(), timeStampTz.toInstant());

    // Both bounds assume a 1440-minute day. With a refresh time of 360 (06:00): at 08:00 the diff
    // is 120, giving (120, 1320). At 04:00 the diff is -120, giving (1320, 120), because the
    // latest refresh was yesterday at 06:00.
    return diffInMinutes >= 0
        ? ImmutablePair.of(diffInMinutes, NUM_MINUTES_A_DAY - diffInMinutes)
        : ImmutablePair.of(NUM_MINUTES_A_DAY + diffInMinutes, Math.abs(diffInMinutes));
  }

  /**
   * Returns null if either required key is absent. The days and interval keys are not read here.
   */
  public static DailyCachingPolicy fromJson(JSONObject jsonObject) {
    Integer refreshAtInMinutes =
        (Integer) jsonObject.opt(CachingPolicyBuilder.CachingPolicyField.REFRESH_TIME_OF_DAY.getValue());

    if (refreshAtInMinutes == null) {
      return null;
    }

    String timezoneId = (String) jsonObject.opt(CachingPolicyBuilder.CachingPolicyField.TIMEZONE_ID.getValue());

    if (timezoneId == null) {
      return null;
    }

    return new DailyCachingPolicy(refreshAtInMinutes, timezoneId);
  }

  @Override
  public int getRefreshTimeOfDay() {
    return m_refreshTimeOfDay;
  }

  public String getTimezoneId() {
    return m_timezoneId;
  }
}
