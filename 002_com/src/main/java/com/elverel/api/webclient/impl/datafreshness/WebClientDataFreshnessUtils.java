/*
 * Converts between stored workbook caching policies and their web-client form, in both directions.
 * Outward, getDataFreshnessViewModel checks visibility, looks up the workbook's policy and
 * dispatches on its type to a builder that fills the matching view-model fields. Inward,
 * toDaysOfWeek and toDaysOfMonth turn a comma-separated day string into typed days through the
 * shared parseDayString validator. The static lookup tables are filled once at class load and are
 * only read afterwards. The short day names here are the same ones the weekly builder writes out.
 */
package com.elverel.api.webclient.impl.datafreshness;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elverel.api.webclient.impl.WebClientAppUtils;
import com.elverel.api.webclient.viewmodels.TimeZoneViewModel;
import com.elverel.api.webclient.viewmodels.datafreshness.DataFreshnessViewModel;
import com.elverel.data.caching.policies.ICachingPolicy;
import com.elverel.data.caching.policies.exceptions.CachingPoliciesErrorCode;
import com.elverel.data.caching.policies.service.ICachingPoliciesService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.user.IAuthenticatedUser;

import java.time.DayOfWeek;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class WebClientDataFreshnessUtils {
	/**
	 * Keyed by DayOfWeek.getValue(), which runs from 1 for Monday to 7 for Sunday. The weekly
	 * builder uses it to write each stored day back as the short name the parser accepts.
	 */
	private static final Map<Integer, String> INTEGER_TO_WEEK_DAY = Maps.newHashMap();
	static {
		INTEGER_TO_WEEK_DAY.put(DayOfWeek.SUNDAY.getValue(), "Sun");
		INTEGER_TO_WEEK_DAY.put(DayOfWeek.MONDAY.getValue(), "Mon");
		INTEGER_TO_WEEK_DAY.put(DayOfWeek.TUESDAY.getValue(), "Tue");
		INTEGER_TO_WEEK_DAY.put(DayOfWeek.WEDNESDAY.getValue(), "Wed");
		INTEGER_TO_WEEK_DAY.put(DayOfWeek.THURSDAY.getValue(), "Thu");
		INTEGER_TO_WEEK_DAY.put(DayOfWeek.FRIDAY.getValue(), "Fri");
		INTEGER_TO_WEEK_DAY.put(DayOfWeek.SATURDAY.getValue(), "Sat");
	}

	/**
	 * Holds the strings "1" to "31" exactly, so padded forms such as "01", or values such as "0"
	 * or "32", are rejected by parseDayString.
	 */
	private static final Set<String> VALID_MONTH_DAYS = Sets.newHashSet();
	static {
		for (int i = 1; i <= 31; i++) {
			VALID_MONTH_DAYS.add(String.valueOf(i));
		}
	}

	/**
	 * Its key set doubles as the list of valid weekday tokens. Matching is case-sensitive, so
	 * "mon" is rejected.
	 */
	public static final Map<String, DayOfWeek> STRING_TO_DAY_OF_WEEK = Maps.newHashMap();
	static {
		STRING_TO_DAY_OF_WEEK.put("Sun", DayOfWeek.SUNDAY);
		STRING_TO_DAY_OF_WEEK.put("Mon", DayOfWeek.MONDAY);
		STRING_TO_DAY_OF_WEEK.put("Tue", DayOfWeek.TUESDAY);
		STRING_TO_DAY_OF_WEEK.put("Wed", DayOfWeek.WEDNESDAY);
		STRING_TO_DAY_OF_WEEK.put("Thu", DayOfWeek.THURSDAY);
		STRING_TO_DAY_OF_WEEK.put("Fri", DayOfWeek.FRIDAY);
		STRING_TO_DAY_OF_WEEK.put("Sat", DayOfWeek.SATURDAY);
	}


  /**
   * Return the data freshness viewmodel for the cachingPolicy of the workbook
   * with the given id.
   *
   * If the value is not null, the caller of this method should enter the branch for Data Freshness in the workbook.
   */
	public static DataFreshnessViewModel getDataFreshnessViewModel(final IAuthenticatedUser user,
                                                                 final ICachingPoliciesService cachingPoliciesService,
                                                                 final int workbookId) {

    // A null result covers both a hidden setting and, further down, an unrecognised policy type.
    if (cachingPoliciesService.shouldHideDataFreshnessSetting(user, workbookId)) {
      return null;

    } else {
      // The lookup is scoped to the user's site as well as the workbook id.
      final ICachingPolicy cachingPolicy = cachingPoliciesService.findCachingPolicy(workbookId, user.getSiteId());

      if (cachingPolicy == null) {
        // Either we are using the default caching policy, or no caching policy has been set.  Don't instantiate a ViewModel
        // that tells us which one it is.
        return new DataFreshnessViewModel(cachingPoliciesService.getDefaultDataFreshnessInMinutes());

      } else {
        // Every view model carries the default freshness alongside the policy's own fields.
        final int defaultDataFreshnessInMinutes = cachingPoliciesService.getDefaultDataFreshnessInMinutes();

        switch (cachingPolicy.getCachingPolicyType()) {
          case INTERVAL_IN_MINUTES:
            return fromIntervalPolicy(cachingPolicy, defaultDataFreshnessInMinutes);

          case REPEAT_DAILY:
            return fromDailyPolicy(cachingPolicy, defaultDataFreshnessInMinutes);

          case REPEAT_WEEKLY:
            return fromWeeklyPolicy(cachingPolicy, defaultDataFreshnessInMinutes);

          case REPEAT_MONTHLY:
            return fromMonthlyPolicy(cachingPolicy, defaultDataFreshnessInMinutes);

          default:
            return null;
        }
      }
    }
	}

	/**
	 * The cast assumes the REPEAT_MONTHLY type is only reported by objects implementing
	 * IMonthlyCachingPolicy; otherwise it throws ClassCastException. Days are joined as plain
	 * numbers, for example days 1 and 15 become "1,15". This is the same format toDaysOfMonth
	 * reads back.
	 */
	private static DataFreshnessViewModel fromMonthlyPolicy(ICachingPolicy cachingPolicy, int defaultDataFreshnessInMinutes) {
		final ICachingPolicy.IMonthlyCachingPolicy monthlyCachingPolicy = (ICachingPolicy.IMonthlyCachingPolicy) cachingPolicy;
    return new DataFreshnessViewModel(
            defaultDataFreshnessInMinutes,
            null,
            ICachingPolicy.CachingPolicyType.REPEAT_MONTHLY.getValue(),
            monthlyCachingPolicy.getRefreshTimeOfDay(),
            String.join(",", monthlyCachingPolicy.getDays().stream().map(dayOfMonth -> Integer.toString(dayOfMonth)).collect(Collectors.toUnmodifiableList())),
            toTimeZoneViewMode(monthlyCachingPolicy.getTimezoneId()));
	}

	/**
	 * Each stored DayOfWeek is mapped back to its short name, so Monday and Wednesday give
	 * "Mon,Wed". The order follows whatever order getDays iterates in.
	 */
	private static DataFreshnessViewModel fromWeeklyPolicy(ICachingPolicy cachingPolicy, int defaultDataFreshnessInMinutes) {
		final ICachingPolicy.IWeeklyCachingPolicy weeklyCachingPolicy = (ICachingPolicy.IWeeklyCachingPolicy) cachingPolicy;
    return new DataFreshnessViewModel(
            defaultDataFreshnessInMinutes,
            null,
            ICachingPolicy.CachingPolicyType.REPEAT_WEEKLY.getValue(),
            weeklyCachingPolicy.getRefreshTimeOfDay(),
            String.join(",", weeklyCachingPolicy.getDays().stream().map(dayOfWeek -> INTEGER_TO_WEEK_DAY.get(dayOfWeek.getValue())).collect(Collectors.toUnmodifiableList())),
            toTimeZoneViewMode(weeklyCachingPolicy.getTimezoneId()));

	}

	/**
	 * A daily policy has a time of day and a time zone, but neither an interval nor a day list, so
	 * those slots stay null.
	 */
	private static DataFreshnessViewModel fromDailyPolicy(ICachingPolicy cachingPolicy, int defaultDataFreshnessInMinutes) {
		final ICachingPolicy.IDailyCachingPolicy dailyCachingPolicy = (ICachingPolicy.IDailyCachingPolicy) cachingPolicy;
    return new DataFreshnessViewModel(
            defaultDataFreshnessInMinutes,
            null,
            ICachingPolicy.CachingPolicyType.REPEAT_DAILY.getValue(),
            dailyCachingPolicy.getRefreshTimeOfDay(),
            null,
            toTimeZoneViewMode(dailyCachingPolicy.getTimezoneId()));
	}

	/**
	 * An interval policy fills only the interval slot; time of day, day list and time zone are all
	 * null.
	 */
	private static DataFreshnessViewModel fromIntervalPolicy(ICachingPolicy cachingPolicy, int defaultDataFreshnessInMinutes) {
		final ICachingPolicy.IIntervalCachingPolicy intervalCachingPolicy = (ICachingPolicy.IIntervalCachingPolicy) cachingPolicy;
    return new DataFreshnessViewModel(
            defaultDataFreshnessInMinutes,
            intervalCachingPolicy.getIntervalInMinutes(),
            ICachingPolicy.CachingPolicyType.INTERVAL_IN_MINUTES.getValue(),
            null,
            null,
            null);
	}

	/**
	 * A null id gives a null view model. An id that TimeZone does not recognise resolves to GMT
	 * rather than failing. getRawOffset is in milliseconds and leaves out daylight saving.
	 */
	private static TimeZoneViewModel toTimeZoneViewMode(String timezoneId) {
		if (timezoneId == null) {
			return null;
		} else {
			final TimeZone timeZone = TimeZone.getTimeZone(timezoneId);
			return new TimeZoneViewModel(WebClientAppUtils.getTimeZoneDisplayName(timeZone), timezoneId, timeZone.getRawOffset());
		}
	}

  /**
   * Takes in comma separated list strings of the format "1,2,3" and converts it to a set of integers
   */
	public static TreeSet<Integer> toDaysOfMonth(String daysStringCsv, ICachingPolicy.CachingPolicyType cachingPolicyType) {
		final TreeSet<Integer> daysOfMonth = Sets.newTreeSet();

		// For any other type, including a null type, an empty set comes back and the string is not
		// inspected at all.
		if (!ICachingPolicy.CachingPolicyType.REPEAT_MONTHLY.equals(cachingPolicyType)) {
			return daysOfMonth;
		}

		// A lone "99" is accepted as a special day value outside the 1-31 range
		if (StringUtils.equals(daysStringCsv, Integer.toString(99))) {
			daysOfMonth.add(99);
			return daysOfMonth;
		}

		// A TreeSet keeps the days in ascending order, so "15,1,31" yields [1, 15, 31].
		parseDayString(daysStringCsv, VALID_MONTH_DAYS, daysOfMonth, Integer::valueOf);
		return daysOfMonth;
	}

  /**
   * Takes in comma separated list strings of the format "Sun,Mon,Tue" and converts it to a set of days of the week
   */
  public static Set<DayOfWeek> toDaysOfWeek(String daysStringCsv, ICachingPolicy.CachingPolicyType cachingPolicyType) {
    final Set<DayOfWeek> daysOfWeek = Sets.newHashSet();

    if (!ICachingPolicy.CachingPolicyType.REPEAT_WEEKLY.equals(cachingPolicyType)) {
      return daysOfWeek;
    }

    // Tokens are checked against the map's keys before the lookup runs, so the map lookup never
    // receives an unknown name.
    parseDayString(daysStringCsv, STRING_TO_DAY_OF_WEEK.keySet(), daysOfWeek, STRING_TO_DAY_OF_WEEK::get);

    return daysOfWeek;
  }

	private static <T> void parseDayString(String daysStringCsv, Set<String> validDaySet, Collection<T> targetCollection, Function<String, T> mappingFunction) {
		// The callers' type checks run first, so a null string only fails here for weekly and
		// monthly policies.
		if (daysStringCsv == null) {
			throw new InvalidParameterException(CachingPoliciesErrorCode.INVALID_DAY_STRING);
		}
		// Tokens are not trimmed, so "Mon, Tue" fails on " Tue". A lone "," splits to an empty
		// array and is caught just below. An empty string splits to one empty token, which then
		// fails the valid-set check.
		String[] daysInArray = daysStringCsv.split(",");
		if (ArrayUtils.isEmpty(daysInArray)) {
			throw new InvalidParameterException(CachingPoliciesErrorCode.INVALID_DAY_STRING);
		}
		try {
			final Set<String> distinctDaysInArray = Sets.newHashSet();
			for (String dayString : daysInArray) {
				// A repeated token, such as "Mon,Mon", is rejected rather than silently merged
				// into one day.
				if (distinctDaysInArray.contains(dayString) || !validDaySet.contains(dayString)) {
					throw new InvalidParameterException(CachingPoliciesErrorCode.INVALID_DAY_STRING);
				}
				distinctDaysInArray.add(dayString);
				targetCollection.add(mappingFunction.apply(dayString));
			}
		} catch (Exception ex) {
			// Clearing the target on any failure means a caller that keeps the collection never
			// sees a half-parsed day list. The exception is then rethrown unchanged.
			targetCollection.clear();
			throw ex;
		}
	}

}
