/*
 * Supplies the time zones a site may use. The set is built lazily, once, from the JVM's zone IDs
 * and then cached for every caller. Lookups test membership in the set, and listing returns a
 * fresh copy of its values.
 */
package com.elverel.domain.site.settings;

import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Supplier;
import java.util.regex.Pattern;

public class SiteTimeZoneProvider
{
  public final static String TIME_ZONE_UTC = "UTC";

  private static final Supplier<Map<String, TimeZone>> S_GET_TIME_ZONES = Suppliers.memoize(SiteTimeZoneProvider::generateTimeZones);

  public static boolean isTimeZoneSupported(String timeZone)
  {
    Map<String, TimeZone> timeZones = S_GET_TIME_ZONES.get();
    return timeZones.containsKey(timeZone);
  }

  public static List<TimeZone> getAvailableTimeZones()
  {
    Map<String, TimeZone> timeZones = S_GET_TIME_ZONES.get();
    return new ArrayList<>(timeZones.values());
  }

  /**
   * IDs in the SystemV, Etc and US groups are excluded, so "US/Pacific" is rejected while
   * "America/Los_Angeles" passes.
   */
  private static final Pattern RE_BLACK_LIST = Pattern.compile("^(SystemV|Etc|US)/.*");

  private static boolean isWhiteListedTimeZone(String timeZone)
  {
    if (timeZone.equals(TIME_ZONE_UTC))
    {
      return true;
    }
    // Apart from "UTC", an ID must contain a slash to pass, so bare IDs such as "GMT" or "EST" are
    // left out.
    return (timeZone.contains("/") && !RE_BLACK_LIST.matcher(timeZone).matches());
  }

  private static Map<String, TimeZone> generateTimeZones()
  {
    ImmutableMap.Builder<String, TimeZone> timeZones = new ImmutableMap.Builder<>();
    Arrays.stream(TimeZone.getAvailableIDs())
      .filter(SiteTimeZoneProvider::isWhiteListedTimeZone)
      .forEach(tzId -> timeZones.put(tzId, TimeZone.getTimeZone(tzId)));

    return timeZones.build();
  }

}
