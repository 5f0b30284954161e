/*
 * Maps REST API weekday names to schedule DayOfWeek values and back. String lookup ignores case
 * through a map built at class load, while DayOfWeek lookup scans the constants.
 */
package com.elverel.api.rest.util;

import com.google.common.collect.Maps;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence.DayOfWeek;

import java.util.Map;

/**
 * Represents the week days available on the REST API layer.
 */
public enum RestApiWeekDay {

  SUNDAY(DayOfWeek.SUN, "Sunday"),
  MONDAY(DayOfWeek.MON, "Monday"),
  TUESDAY(DayOfWeek.TUE, "Tuesday"),
  WEDNESDAY(DayOfWeek.WED, "Wednesday"),
  THURSDAY(DayOfWeek.THU, "Thursday"),
  FRIDAY(DayOfWeek.FRI, "Friday"),
  SATURDAY(DayOfWeek.SAT, "Saturday");

  private final DayOfWeek m_dayOfWeek;
  private final String m_name;
  private static final Map<String, RestApiWeekDay> STRING_TO_ENUM = Maps.newHashMap();

  static {
    for (final RestApiWeekDay weekDay : values()) {
      // Keys come from the constant name, e.g. "sunday", not from m_name, so "SUNDAY", "Sunday"
      // and "sunday" all match.
      STRING_TO_ENUM.put(weekDay.toString().toLowerCase(), weekDay);
    }
  }

  RestApiWeekDay(final DayOfWeek dayOfWeek, final String name) {
    m_dayOfWeek = dayOfWeek;
    m_name = name;
  }

  public DayOfWeek getDayOfWeek() {
    return m_dayOfWeek;
  }

  public String getName() {
    return m_name;
  }

  /**
   * Linear scan over the seven constants; returns null when none maps to the given day, including
   * a null argument.
   */
  public static RestApiWeekDay fromDayOfWeek(DayOfWeek dayOfWeek) {
    for (RestApiWeekDay restApiWeekDay : RestApiWeekDay.values()) {
      if (restApiWeekDay.getDayOfWeek() == dayOfWeek) {
        return restApiWeekDay;
      }
    }
    return null;
  }

  public static RestApiWeekDay fromString(final String weekDay) {
    // A null argument returns null instead of failing in toLowerCase.
    return weekDay == null ? null : STRING_TO_ENUM.get(weekDay.toLowerCase());
  }
}
