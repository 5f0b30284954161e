package com.elverel.data.caching.policies;

import com.google.common.collect.Sets;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Refreshes on the days of month in m_days at the inherited refresh time of day. The first(),
 * last() and descending walks below depend on the TreeSet order.
 */
public class MonthlyCachingPolicy extends DailyCachingPolicy implements ICachingPolicy.IMonthlyCachingPolicy {
  /**
   * Must be non-empty, because first() and last() throw NoSuchElementException on an empty set.
   */
  private TreeSet<Integer> m_days;

  protected MonthlyCachingPolicy(int refreshTimeOfDay, String timezoneId, TreeSet<Integer> days) {
    super(refreshTimeOfDay, timezoneId);
    m_days = days;
  }

  @Override
  public ICachingPolicy.CachingPolicyType getCachingPolicyType() {
    return ICachingPolicy.CachingPolicyType.REPEAT_MONTHLY;
  }

  @Override
  public TreeSet<Integer> getDays() {
    return m_days;
  }

  @Override
  public String serializeToJson() {
    JSONObject jsonObject = new JSONObject();

    jsonObject.put(
        CachingPolicyBuilder.CachingPolicyField.CACHING_POLICY_TYPE.getValue(),
        ICachingPolicy.CachingPolicyType.REPEAT_MONTHLY.getValue());
    jsonObject.put(CachingPolicyBuilder.CachingPolicyField.REFRESH_TIME_OF_DAY.getValue(), m_refreshTimeOfDay);
    jsonObject.put(CachingPolicyBuilder.CachingPolicyField.TIMEZONE_ID.getValue(), m_timezoneId);

    JSONArray daysInJson = new JSONArray();

    for (int day : m_days) {
      daysInJson.put(day);
    }

    jsonObject.put(CachingPolicyBuilder.CachingPolicyField.DAYS.getValue(), daysInJson);
    jsonObject.put(CachingPolicyBuilder.CachingPolicyField.VERSION.getValue(), CachingPolicyBuilder.CURRENT_VERSION.getValue());

    return jsonObject.toString();
  }

  @Override
  public ImmutablePair<Integer, Integer> getMinutesFromLowerAndUpperFreshnessBounds(Date timestampUtc) {
    ZonedDateTime timeStampTz = ZonedDateTime.ofInstant(timestampUtc.toInstant(), ZoneId.of(m_timezoneId));
    int numOfDaysInCurrentMonth = findMaxDaysInMonthOf(timeStampTz, 0);

    // Descending iterator is needed here to find the previous monthly fresh time
    // when it doesn't exist in the current month.  The latest monthly fresh time
    // prior to a timestamp will need to be found first before trying to get
    // earlier ones.
    Iterator<Integer> daysIterator = m_days.descendingIterator();

    // Using m_days, find the previous and the next fresh time in current month
    // given a timestamp
    ZonedDateTime previousFreshTime = null;
    ZonedDateTime nextFreshTime = null;

    while (daysIterator.hasNext()) {
      // Clamp the day to the number of days in the current month, e.g. the 31st
      // becomes the last day of February.
      ZonedDateTime refreshAtOnDay =
          findFreshTimeGivenDayInMonthOf(Math.min(numOfDaysInCurrentMonth, daysIterator.next()), timeStampTz);

      // A fresh time equal to the timestamp counts as previous, so the lower bound is 0. Because
      // iteration is descending, nextFreshTime ends as the smallest day after the timestamp.
      if (!refreshAtOnDay.isAfter(timeStampTz)) {
        previousFreshTime = refreshAtOnDay;
        break;
      }

      nextFreshTime = refreshAtOnDay;
    }

    // Need to find the last fresh time in the previous month of a timestamp if previous fresh
    // time in the current month cannot be found.  It's either the last day to be set or, if
    // a larger day k is selected but fewer days m (m < k) in a previous month, we have to take
    // m in a previous month.
    previousFreshTime =
        previousFreshTime == null ? findLastFreshTimeInPreviousMonthOf(timeStampTz) : previousFreshTime;

    // Also need to find the first fresh time in the next month of a timestamp if
    // next fresh time in current month cannot be found.  Same concerns above apply as well.
    nextFreshTime = nextFreshTime == null ? findFirstFreshTimeInNextMonthOf(timeStampTz) : nextFreshTime;

    // Example in UTC with days {1, 15} and refresh 0, at Mar 10 12:00. Previous is Mar 1 and next
    // is Mar 15, giving (13680, 6480).
    return ImmutablePair.of(
        (int) ChronoUnit.MINUTES.between(previousFreshTime.toInstant(), timeStampTz.toInstant()),
        (int) ChronoUnit.MINUTES.between(timeStampTz.toInstant(), nextFreshTime.toInstant()));
  }

  /**
   * Uses the smallest configured day, clamped to the next month's length, e.g. 31 becomes 30 in
   * April.
   */
  private ZonedDateTime findFirstFreshTimeInNextMonthOf(ZonedDateTime timestamp) {
    // Adjust day for shorter months
    int numOfDaysInNextMonth = findMaxDaysInMonthOf(timestamp, 1);

    // Clamping the day is required. withDayOfMonth throws DateTimeException for a day the month
    // lacks, such as 31 in April.
    return timestamp.plusMonths(1)
        .truncatedTo(ChronoUnit.DAYS)
        .plusMinutes(m_refreshTimeOfDay)
        .withDayOfMonth(Math.min(numOfDaysInNextMonth, m_days.first()));
  }

  private ZonedDateTime findLastFreshTimeInPreviousMonthOf(ZonedDateTime timestamp) {
    // Adjust day for shorter months
    int numOfDaysInPreviousMonth = findMaxDaysInMonthOf(timestamp, -1);

    return timestamp.minusMonths(1)
        .truncatedTo(ChronoUnit.DAYS)
        .plusMinutes(m_refreshTimeOfDay)
        .withDayOfMonth(Math.min(numOfDaysInPreviousMonth, m_days.last()));
  }

  /**
   * The caller must pass a day that exists in the timestamp's month; withDayOfMonth throws
   * otherwise.
   */
  private ZonedDateTime findFreshTimeGivenDayInMonthOf(Integer day, ZonedDateTime timestamp) {
    return timestamp.truncatedTo(ChronoUnit.DAYS)
        .plusMinutes(m_refreshTimeOfDay)
        .withDayOfMonth(day);
  }

  /**
   * Offset 0 means the current month, 1 the next and -1 the previous. From Jan 31 with offset 1,
   * plusMonths lands in February and this returns 28 or 29.
   */
  private int findMaxDaysInMonthOf(ZonedDateTime timestamp, int monthOffset) {
    return timestamp.plusMonths(monthOffset)
        .toLocalDate()
        .with(TemporalAdjusters.lastDayOfMonth())
        .getDayOfMonth();
  }

  public static MonthlyCachingPolicy fromJson(JSONObject jsonObject) {
    Integer refreshAtInMinutes =
        (Integer) jsonObject.opt(CachingPolicyBuilder.CachingPolicyField.REFRESH_TIME_OF_DAY.getValue());

    if (refreshAtInMinutes == null) {
      return null;
    }

    String timezoneId = (String) jsonObject.opt(CachingPolicyBuilder.CachingPolicyField.TIMEZONE_ID.getValue());

    if (timezoneId == null) {
      return null;
    }

    JSONArray jsonArray = (JSONArray) jsonObject.opt(CachingPolicyBuilder.CachingPolicyField.DAYS.getValue());

    if (jsonArray == null) {
      return null;
    }

    // The TreeSet sorts the days and collapses duplicates, which the first(), last() and
    // descending lookups need.
    TreeSet<Integer> days = Sets.newTreeSet();

    Iterator<Object> iterator = jsonArray.iterator();
    while (iterator.hasNext()) {
      // An entry that is not a JSON integer fails this cast instead of returning null.
      Integer day = (Integer) iterator.next();
      if (invalidMonthDay(day)) {
        return null;
      }
      days.add(day);
    }

    return new MonthlyCachingPolicy(refreshAtInMinutes, timezoneId, days);
  }

  /**
   * Accepts 1 to 31 and 99. Since 99 exceeds every month length, Math.min reduces it to the
   * month's last day.
   */
  private static boolean invalidMonthDay(Integer day) {
    if (day == null) {
      return true;
    }

    if (day == 99) {
      // 99 is clamped to the last day of the month
      return false;
    }

    return day < 1 || day > 31;
  }
}
