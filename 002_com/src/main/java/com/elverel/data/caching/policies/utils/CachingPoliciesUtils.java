/*
 * Checks the inputs of a data-freshness caching policy and throws InvalidParameterException at the
 * first check that fails. The interval type needs only a non-negative interval. Every other type
 * needs a non-negative refresh time and a time zone ID the JVM knows, and the weekly and monthly
 * types also need their set of days.
 */
package com.elverel.data.caching.policies.utils;

import com.google.common.collect.Sets;
import com.elverel.data.caching.policies.ICachingPolicy;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.time.DayOfWeek;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import org.apache.commons.collections.CollectionUtils;

/**
 * Utility functions for caching policies.
 */
public class CachingPoliciesUtils {

    /**
     * Returns normally when the inputs are valid. A type that matches none of the later branches
     * passes once the refresh time and time zone checks succeed.
     */
    public static void validateDataFreshness(ICachingPolicy.CachingPolicyType cachingPolicyType,
                                             Integer intervalInMinutes,
                                             Integer refreshTimeOfDay,
                                             Set<DayOfWeek> daysOfWeek,
                                             TreeSet<Integer> daysOfMonth,
                                             String timezoneId) {
        if (cachingPolicyType == null) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER);
        }
        if(cachingPolicyType.equals(ICachingPolicy.CachingPolicyType.INTERVAL_IN_MINUTES)){
            // Zero passes and only negative values fail. The interval type ignores the time, zone
            // and day arguments.
            if (intervalInMinutes == null || intervalInMinutes < 0) {
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER);
            }
            return;
        }
        // No upper bound is checked on refreshTimeOfDay, so a value such as 5000 passes.
        if (refreshTimeOfDay == null || refreshTimeOfDay < 0 || timezoneId == null) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER);
        }

        // The set of JVM time zone IDs is rebuilt on every call. The match is exact and
        // case-sensitive, so "UTC" passes and "utc" fails.
        if(!Sets.newHashSet(TimeZone.getAvailableIDs()).contains(timezoneId)){
            throw new InvalidParameterException(CommonErrorCode.Invalid_Time_Zone_Id);
        }

        if (cachingPolicyType.equals(ICachingPolicy.CachingPolicyType.REPEAT_DAILY)) {
            return;
        }
        if (cachingPolicyType.equals(ICachingPolicy.CachingPolicyType.REPEAT_WEEKLY)) {
            // CollectionUtils.isEmpty treats null and an empty set the same way.
            if (CollectionUtils.isEmpty(daysOfWeek)) {
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER);
            }
            return;
        }
        if (cachingPolicyType.equals(ICachingPolicy.CachingPolicyType.REPEAT_MONTHLY)) {
            if (CollectionUtils.isEmpty(daysOfMonth)) {
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER);
            }
            return;
        }
    }
}
