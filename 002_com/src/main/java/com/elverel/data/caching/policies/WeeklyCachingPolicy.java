/*
 * Weekly policy: reuses the daily refresh time and timezone but refreshes only on the selected
 * days of the week. The freshness bounds are found by stepping day by day from the timestamp's
 * local date, backward for the latest refresh and forward for the next one, checking each
 * candidate's weekday against the set. Days are stored in JSON as their ISO numbers, 1 for Monday
 * through 7 for Sunday, and read back through DayOfWeek.of.
 */
package com.elverel.data.caching.policies;

import com.google.common.collect.Sets;

import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class WeeklyCachingPolicy extends DailyCachingPolicy implements ICachingPolicy.IWeeklyCachingPolicy {
  private static final int NUM_WEEK_DAYS = 7;
  /**
   * Membership is the only operation used, so order does not matter, and fromJson builds a
   * HashSet.
   */
  private Set<DayOfWeek> m_days;

  protected WeeklyCachingPolicy(int refreshTimeOfDay, String timezoneId, Set<DayOfWeek> days) {
    super(refreshTimeOfDay, timezoneId);
    m_days = days;
  }

  @Override
  public ICachingPolicy.CachingPolicyType getCachingPolicyType() {
    return ICachingPolicy.CachingPolicyType.REPEAT_WEEKLY;
  }

  @Override
  public Set<DayOfWeek> getDays() {
    return m_days;
  }

  @Override
  public String serializeToJson() {
    JSONObject jsonObject = new JSONObject();

    jsonObject.put(
        CachingPolicyBuilder.CachingPolicyField.CACHING_POLICY_TYPE.getValue(),
        ICachingPolicy.CachingPolicyType.REPEAT_WEEKLY.getValue());
    jsonObject.put(CachingPolicyBuilder.CachingPolicyField.REFRESH_TIME_OF_DAY.getValue(), m_refreshTimeOfDay);
    jsonObject.put(CachingPolicyBuilder.CachingPolicyField.TIMEZONE_ID.getValue(), m_timezoneId);

    JSONArray daysInJson = new JSONArray();

    for (DayOfWeek day : m_days) {
      // DayOfWeek.getValue gives the ISO number (Monday is 1), which is the value fromJson passes
      // back to DayOfWeek.of.
      daysInJson.put(day.getValue());
    }

    jsonObject.put(CachingPolicyBuilder.CachingPolicyField.DAYS.getValue(), daysInJson);
    jsonObject.put(CachingPolicyBuilder.CachingPolicyField.VERSION.getValue(), CachingPolicyBuilder.CURRENT_VERSION.getValue());

    return jsonObject.toString();
  }

  @Override
  public ImmutablePair<Integer, Integer> getMinutesFromLowerAndUpperFreshnessBounds(Date timestampUtc) {
    // Both bounds are computed in the policy's timezone, so the weekday and the local midnight are
    // those of that zone.
    ZonedDateTime timeStampTz = ZonedDateTime.ofInstant(timestampUtc.toInstant(), ZoneId.of(m_timezoneId));

    return ImmutablePair.of(
        findNumOfMinutesFromPreviousWeeklyFreshTime(timeStampTz),
        findNumOfMinutesFromNextWeeklyFreshTime(timeStampTz));
  }

  /**
   * Steps backward from today's refresh time and returns the first candidate that is on a selected
   * weekday and not after the timestamp.
   */
  private int findNumOfMinutesFromPreviousWeeklyFreshTime(ZonedDateTime timestamp) {
    ZonedDateTime freshTimeCurrentDay = timestamp.truncatedTo(ChronoUnit.DAYS)
        .plus(m_refreshTimeOfDay, ChronoUnit.MINUTES);

    // Terminates at the refresh time at most a week before
    for (int day = 0; day <= NUM_WEEK_DAYS; day++) {
      // The loop runs day 0 through 7 inclusive, which is eight candidates, so the same weekday a
      // week earlier is reached when today's refresh is still ahead. With days {MONDAY}, a refresh
      // at 540 and a timestamp of Monday 08:00, day 0 (Monday 09:00) is after the timestamp and
      // day 7 matches, giving 10080 - 60 = 10020.
      ZonedDateTime previousfreshTime = freshTimeCurrentDay.minus(day, ChronoUnit.DAYS);

      if (m_days.contains(previousfreshTime.getDayOfWeek()) && !previousfreshTime.isAfter(timestamp)) {
        return (int) ChronoUnit.MINUTES.between(previousfreshTime, timestamp);
      }
    }

    // Reached only when no candidate matches, for example when m_days is empty.
    return -1;
  }

  private int findNumOfMinutesFromNextWeeklyFreshTime(ZonedDateTime timestamp) {
    ZonedDateTime freshTimeCurrentDay = timestamp.truncatedTo(ChronoUnit.DAYS)
        .plus(m_refreshTimeOfDay, ChronoUnit.MINUTES);

    // Terminates at the refresh time at most a week later
    for (int day = 0; day <= NUM_WEEK_DAYS; day++) {
      ZonedDateTime nextfreshTime = freshTimeCurrentDay.plus(day, ChronoUnit.DAYS);

      // With the same Monday example, 08:00 gives 60 from day 0, while 10:00 skips today and
      // matches next Monday 09:00 on day 7, giving 10020.
      if (m_days.contains(nextfreshTime.getDayOfWeek()) && nextfreshTime.isAfter(timestamp)) {
        return (int) ChronoUnit.MINUTES.between(timestamp, nextfreshTime);
      }
    }

    // Reached only when no candidate matches, as in the backward search.
    return -1;
  }

  public static WeeklyCachingPolicy fromJson(JSONObject jsonObject) {
    Integer refreshTimeOfDay =
        (Integer) jsonObject.opt(CachingPolicyBuilder.CachingPolicyField.REFRESH_TIME_OF_DAY.getValue());

    if (refreshTimeOfDay == null) {
      return null;
    }

    String timezoneId = (String) jsonObject.opt(CachingPolicyBuilder.CachingPolicyField.TIMEZONE_ID.getValue());

    if (timezoneId == null) {
      return null;
    }

    // A missing days array rejects the whole policy, returning null rather than an empty set.
    JSONArray jsonArray = (JSONArray) jsonObject.opt(CachingPolicyBuilder.CachingPolicyField.DAYS.getValue());

    if (jsonArray == null) {
      return null;
    }

    Set<DayOfWeek> days = Sets.newHashSet();

    Iterator<Object> iterator = jsonArray.iterator();
    while (iterator.hasNext()) {
      // DayOfWeek.of throws DateTimeException for numbers outside 1 to 7, and duplicate numbers
      // collapse into a single set entry.
      days.add(DayOfWeek.of((Integer) iterator.next()));
    }

    return new WeeklyCachingPolicy(refreshTimeOfDay, timezoneId, days);
  }
}
