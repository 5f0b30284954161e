/*
 * Declares the operations for finding, building, updating and deleting a workbook's caching
 * policy, and for deciding whether the freshness setting applies to a workbook at all. Calls that
 * change or check a workbook's policy take the authenticated user acting on it. Freshness deltas
 * compare a timestamp with optional denied and permitted durations.
 */
package com.elverel.data.caching.policies.service;

import com.elverel.data.caching.policies.ICachingPolicy;
import com.elverel.domain.user.IAuthenticatedUser;

import java.time.DayOfWeek;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.tuple.ImmutablePair;

public interface ICachingPoliciesService {
    
    /**
     * 60 * 24 * 7 = 10080 minutes, one week, while the minimum of 60 is one hour.
     */
    public static final int MAX_CACHED_RESULT_TTL_MINUTES = 60 * 24 * 7;
    public static final int MIN_CACHED_RESULT_TTL_MINUTES = 60;
    /**
     * Being negative, this lies below the 60-minute minimum and cannot equal a valid TTL.
     */
    public static final int INVALID_TTL = -1;
    
    public boolean isFeatureOn();
    public ImmutablePair<Long, Integer> getDataFreshnessDeltas(Date timestampToCompare, Integer deniedDuration, Integer permittedDuration);
    public boolean deleteCachingPoliciesByWorkbookIdAndSiteId(IAuthenticatedUser actor, int workbookId);
    public int getDefaultDataFreshnessInMinutes();
    public boolean shouldHideDataFreshnessSetting(IAuthenticatedUser actor, int workbookId);
    public boolean workbookDoesNotNeedCachingPolicy(IAuthenticatedUser actor, int workbookId);
    public void updateCachingPolicy(IAuthenticatedUser actor, int workbookId, ICachingPolicy cachingPolicies);
    public ICachingPolicy findCachingPolicy(Integer workbookId, Integer siteId);
    public ICachingPolicy buildCachingPolicy(ICachingPolicy.CachingPolicyType cachingPolicyType, Set<DayOfWeek> days, TreeSet<Integer> daysOfMonth,
            Integer intervalInMinutes, Integer refreshTimeOfDay, String timezoneId);
}
