/*
 * Describes a cache refresh schedule as one of four kinds, each with a sub-interface for the
 * settings it needs: a fixed interval in minutes, or a daily refresh time in a time zone that
 * weekly and monthly schedules narrow to chosen days. Every policy reports its kind, serializes
 * itself to JSON, and gives a pair of minute counts for its lower and upper freshness bounds,
 * measured against the date the policies were last updated.
 */
package com.elverel.data.caching.policies;

import com.google.common.collect.Maps;

import java.time.DayOfWeek;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.tuple.ImmutablePair;

public interface ICachingPolicy {

    public enum CachingPolicyType {
        INTERVAL_IN_MINUTES("interval_in_minutes"),
        REPEAT_DAILY("repeat_daily"),
        REPEAT_WEEKLY("repeat_weekly"),
        REPEAT_MONTHLY("repeat_monthly");

        /**
         * Filled once when the enum class loads, keyed by each constant's string value, so lookups
         * cost one hash probe.
         */
        private final static Map<String, CachingPolicyType> STRING_TO_CACHINGPOLICYTYPE = Maps.newHashMap();
        static {
            for (CachingPolicyType val : CachingPolicyType.values()) {
                STRING_TO_CACHINGPOLICYTYPE.put(val.getValue(), val);
            }
        }

        private String m_value;
        CachingPolicyType(String value) {
            this.m_value = value;
        }

        public String getValue() {
            return this.m_value;
        }

        /**
         * Matching is exact and case-sensitive; any unmatched string, such as "Repeat_Daily",
         * returns null.
         */
        public static CachingPolicyType fromString(String cachingPolicyTypeStr) {
            return STRING_TO_CACHINGPOLICYTYPE.get(cachingPolicyTypeStr);
        }

        /**
         * Only the weekly and monthly kinds carry day sets, so a null argument gives false.
         */
        public static boolean needsDays(CachingPolicyType cachingPolicyType) {
            return CachingPolicyType.REPEAT_WEEKLY.equals(cachingPolicyType) || CachingPolicyType.REPEAT_MONTHLY.equals(cachingPolicyType);
        }
    }
    
    public interface IIntervalCachingPolicy extends ICachingPolicy {
        public int getIntervalInMinutes();
    }
    
    public interface IDailyCachingPolicy extends ICachingPolicy {
        public int getRefreshTimeOfDay();
        public String getTimezoneId();
    }
    
    public interface IWeeklyCachingPolicy extends IDailyCachingPolicy {
        public Set<DayOfWeek> getDays();
    }
    
    public interface IMonthlyCachingPolicy extends IDailyCachingPolicy {
        public static final int LAST_MONTH_DAY = 99;
        public TreeSet<Integer> getDays();
    }
    
    public CachingPolicyType getCachingPolicyType();
    public String serializeToJson();

    public ImmutablePair<Integer, Integer> getMinutesFromLowerAndUpperFreshnessBounds(Date cachingPoliciesLastUpdated);

    
}
