/*
 * Stores, reads and deletes per-workbook caching policies and turns them into data-freshness
 * deltas for query results, all gated by a feature flag read from app config. Writes go through
 * updateCachingPolicy and deleteCachingPoliciesByWorkbookIdAndSiteId: each checks that the caller
 * is the workbook's effective owner, changes the DAO row keyed by workbook and site, notifies the
 * change observers and reports to telemetry. Reads go through getDataFreshnessDeltas, which loads
 * the stored policy, clamps its bounds against the configured limits and narrows the result with
 * the server refresh setting and the data's age. Workbooks whose connections are all file-based or
 * extracts are refused a policy.
 */
package com.elverel.data.caching.policies.service;

import com.google.common.base.Stopwatch;
import com.vallalor.core.config.IAppConfig;
import com.elverel.data.caching.policies.CachingPolicyBuilder;
import com.elverel.data.caching.policies.ICachingPolicy;
import com.elverel.data.caching.policies.dao.ICachingPoliciesDao;
import com.elverel.data.caching.policies.entity.CachingPoliciesEntity;
import com.elverel.data.caching.policies.exceptions.CachingPoliciesErrorCode;
import com.elverel.data.caching.policies.exceptions.CachingPoliciesException;
import com.elverel.data.caching.policies.observers.CachingPolicyChangeObserverSupport;
import com.elverel.data.caching.policies.utils.DataFreshnessTelemetryReporter;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.nativeapi.ConnectionConstants;
import com.elverel.domain.user.IAuthenticatedUser;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Component
public class CachingPoliciesService implements ICachingPoliciesService {

    private final IAppConfig m_app;
    private final ICachingPoliciesDao m_cachingPoliciesDao;
    private final IWorkbookService m_workbookService;
    private final IDatasourceService m_datasourceService;
    private final IAuthorizationService m_authorizationService;
    private final DataFreshnessTelemetryReporter m_telemetryReporter;
    private final CachingPolicyChangeObserverSupport m_cachingPolicyChangeObserverSupport;
    private static final Logger S_LOGGER = LoggerFactory.getLogger(CachingPoliciesService.class);
    /**
     * Left holds the configured maximum TTL (default 7*24*60 = 10080 minutes) and right the
     * configured minimum (default 60); getDataFreshnessDeltas uses left as a ceiling on the
     * refresh window and right as a floor on the cached-result TTL.
     */
    private final ImmutablePair<Integer, Integer> m_dataFreshnessBounds;
    private static final String MIN_CACHED_RESULT_TTL_IN_MINUTES_KEY = "caching_policies.min_cached_result_ttl_in_minutes";
    private static final String MAX_CACHED_RESULT_TTL_IN_MINUTES_KEY = "caching_policies.max_cached_result_ttl_in_minutes";

    @Autowired
    public CachingPoliciesService(final IAppConfig app,
                                  final ICachingPoliciesDao cachingPoliciesDao,
                                  final IWorkbookService workbookService,
                                  final IDatasourceService datasourceService,
                                  final IAuthorizationService authorizationService,
                                  final CachingPolicyChangeObserverSupport observerSupport) {
        m_app = app;
        m_cachingPoliciesDao = cachingPoliciesDao;
        m_workbookService = workbookService;
        m_datasourceService = datasourceService;
        m_authorizationService = authorizationService;
        m_telemetryReporter = new DataFreshnessTelemetryReporter(app);
        m_cachingPolicyChangeObserverSupport = observerSupport;
        m_dataFreshnessBounds = ImmutablePair.of(
                m_app.getProperty(MAX_CACHED_RESULT_TTL_IN_MINUTES_KEY, Integer.class).orElse(7 * 24 * 60), // in minutes, one week
                m_app.getProperty(MIN_CACHED_RESULT_TTL_IN_MINUTES_KEY, Integer.class).orElse(60));
    }

    @Override
    public boolean isFeatureOn() {
        return  m_app.getProperty("features.QueryPipeline_CachingPolicies", Boolean.class).orElse(false);
    }

    /**
     * Any failure while inspecting the workbook hides the setting rather than propagating, so a
     * lookup error never shows an option the workbook may not support.
     */
    public boolean shouldHideDataFreshnessSetting(IAuthenticatedUser user, int workbookId) {
        try {
            return !isFeatureOn() || doesWorkbookContainOnlyFileBasedDatasources(user, workbookId);
        } catch (Exception ex) {
            S_LOGGER.error("tableau-caching-policies: unable to find if workbook {} contains file based datasources only", workbookId, ex);
            return true;
        }
    }

    /**
     * Returns false as soon as one connection, or one connection behind a published datasource, is
     * neither file-based nor an extract. A workbook with no connections counts as file-based only,
     * so it gets no policy.
     */
    private boolean doesWorkbookContainOnlyFileBasedDatasources(IAuthenticatedUser user, int workbookId) {
        List<IDataConnection> dataConnections = m_workbookService.getDataConnectionsForWorkbook(user, workbookId);
        if (CollectionUtils.isEmpty(dataConnections)) {
            return true;
        }

        // Published datasources are read as the site's service-process user, so the check does not
        // depend on the calling user's rights on those datasources.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        for (IDataConnection dataConnection : dataConnections) {
            String dbClass = dataConnection.getDBClass();
            // A "sqlproxy" connection points at a published datasource named by its DB name, so
            // the decision is made on that datasource's own connections instead.
            if (StringUtils.equals(dbClass, "sqlproxy")) {
                IDatasource publishedDS = m_datasourceService.findByRepositoryUrl(dataConnection.getDBName(), dataConnection.getSiteId());
                if (publishedDS == null) {
                    S_LOGGER.warn("tableau-caching-policies: published datasource not found for dataConnection dbName={} workbookId={} siteId={}",
                            dataConnection.getDBName(), workbookId, user.getSiteId());
                    // An unresolvable published datasource is skipped and does not count against
                    // the workbook; if nothing else disqualifies it, the result stays true.
                    continue;
                }
                List<IDataConnection> dcsForPublishedDS = m_datasourceService.getDataConnectionsForDatasource(serviceProcessUser, publishedDS.getId());
                if (CollectionUtils.isEmpty(dcsForPublishedDS)) {
                    continue;
                }
                for (IDataConnection dcForPublishedDS: dcsForPublishedDS) {
                    if (!isFileBasedOrExtract(dcForPublishedDS)) {
                        return false;
                    }
                }
            } else if (!isFileBasedOrExtract(dataConnection)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Using {workbookId, siteId} as key to fetch the caching policy.
     * This functions returns
     * - left: min of refresh policy window in minutes
     * - right: max of cachedResultTtl in minutes
     * Default value:
     * - if no customized policy is found for the workbook/site, or the feature is off, return -1 on both sides.
     */
    private ImmutablePair<Integer, Integer> getMinutesFromLowerAndUpperFreshnessBounds(Integer workbookId, Integer siteId) {
        // -1 marks "no custom bound"; it is also returned when the lookup throws, so callers fall
        // back to server defaults rather than failing.
        ImmutablePair<Integer, Integer> result = ImmutablePair.of(-1, -1);
        if (!isFeatureOn()) {
            S_LOGGER.warn("function was called but QueryPipeline_CachingPolicies is off");
            return result;
        }

        try {
            ICachingPolicy cachingPolicy = findCachingPolicy(workbookId, siteId);
            result = cachingPolicy == null
                    ? ImmutablePair.of(-1, -1)
                    : getMinutesFromLowerAndUpperFreshnessBounds(cachingPolicy);
        } catch (Exception ex) {
            S_LOGGER.error("tableau-caching-policies: unable to find custom caching policy for workbook {}", workbookId, ex);
        }
        return result;
    }

    private ImmutablePair<Integer, Integer> getMinutesFromLowerAndUpperFreshnessBounds(ICachingPolicy cachingPolicy) {
        // The policy computes its bounds relative to the current time, so the same policy can give
        // different windows at different moments.
        ImmutablePair<Integer, Integer> bounds = cachingPolicy.getMinutesFromLowerAndUpperFreshnessBounds(new Date());
        if (bounds == null) {
            return ImmutablePair.of(-1, -1);
        }
        // A missing bound on either side is reported as -1.
        return ImmutablePair.of(bounds.left == null ? -1 : bounds.left, bounds.right == null ? -1 : bounds.right);
    }

    /**
     * This function returns the min freshness deltas to use as
     * returnedDataFreshness, cachedResultTTL from getMinutesFromLowerAndUpperFreshnessBounds().
     * Also logs the result and the lookup time.
     * @param minDataTime the minimum data time from backend (i.e. VizDateTime.minDataTime)
     *                    Optional. Used to frame the deltas with Instant.now();
     * @return This function returns
     * - left: min of refresh policy window in millisecs.
     * - right: max of cachedResultTtl in minutes.
     */
    public ImmutablePair<Long, Integer> getDataFreshnessDeltas(Date minDataTime, Integer workbookId, Integer siteId) {
        // Time the policy lookup for the log line below
        Stopwatch cachingPoliciesServiceTimer = Stopwatch.createStarted();

        // Find the min of refresh policy window in minutes, and max of cachedResultTtl in minutes
        ImmutablePair<Integer, Integer> dataFreshnessPolicy = getMinutesFromLowerAndUpperFreshnessBounds(workbookId, siteId);
        // Example: policy left 30 and config left 10080 gives min(10080, 30) = 30 minutes; a
        // policy left of 20000 is capped at 10080.
        int customDataFreshnessDeltaMinutes = dataFreshnessPolicy.left == -1
                ? -1
                : Math.min(m_dataFreshnessBounds.getLeft(), dataFreshnessPolicy.left);
        // Example: policy right 15 and config right 60 gives max(60, 15) = 60 minutes, so the
        // stored TTL never falls below the configured minimum.
        int cachedResultTtlMinutes = dataFreshnessPolicy.right == -1
                ? -1
                : Math.max(m_dataFreshnessBounds.getRight(), dataFreshnessPolicy.right);
        // The timer stops before the millisecond conversion, so the logged elapsed time covers
        // only the policy lookup and clamping.
        cachingPoliciesServiceTimer.stop();

        // Continuing the example, 30 minutes becomes 1,800,000 ms; with minDataTime ten minutes
        // ago the result shrinks to about 600,000 ms.
        Long dataFreshMillis = getReturnedDataFreshnessDeltaMillis(minDataTime, customDataFreshnessDeltaMinutes);
        S_LOGGER.info(String.format(
                "CacheFreshnessPolicyByWorkbook: getDataFreshnessDeltas for workbookId=%d found and took elapsed=%d ms, " +
                        "returnedDataFreshness=%d (minutes)," +
                        " and customizedDataFreshness=%d (minutes).",
                workbookId == null ? -1 : workbookId,
                cachingPoliciesServiceTimer.elapsed(TimeUnit.MILLISECONDS),
                (int)(dataFreshMillis / 1000 / 60),
                cachedResultTtlMinutes
        ));

        // Left is in milliseconds and right in minutes; right stays -1 when no policy TTL was
        // found, and left is never null.
        return new ImmutablePair(dataFreshMillis, cachedResultTtlMinutes);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public boolean deleteCachingPoliciesByWorkbookIdAndSiteId(IAuthenticatedUser user, int workbookId) {
        if (!isFeatureOn()) {
            S_LOGGER.warn("function was called but QueryPipeline_CachingPolicies is off");
            return false;
        }

        // A TTL of 0 always passes the TTL check, so only the ownership check can reject a delete.
        checkPrerequisites(user, workbookId, 0);
        int numOfEntities = m_cachingPoliciesDao.deleteByWorkbookIdAndSiteId(workbookId, user.getSiteId());

        // A missing row is only logged; observers and telemetry are still notified and the method
        // returns false.
        if (numOfEntities == 0) {
            S_LOGGER.warn(String.format("tableau-caching-policies: The caching policies for the workbook with id %s is not deleted.", workbookId));
        }

        m_cachingPolicyChangeObserverSupport.notifyPolicyDeleted(user, workbookId);
        reportPolicyDeletionToTelemetry(user, workbookId);

        return numOfEntities == 1; // true if one row gets deleted
    }

    @SuppressWarnings({"nullness:argument"})
    private void reportPolicyDeletionToTelemetry(IAuthenticatedUser user, int workbookId) {
        // Telemetry needs the workbook's luid; if the workbook cannot be loaded the report is
        // skipped silently.
        IWorkbook workbook = m_workbookService.getWorkbook(user, workbookId);
        if (workbook == null) {
            return;
        }
        m_telemetryReporter.reportDataFreshnessDeletion(user.getSiteLuid(), workbook.getLuid());
    }

    public int getDefaultDataFreshnessInMinutes() {
        // The server setting "always" yields 0 ms and so 0 minutes; an unset, negative or
        // non-numeric setting falls back to the default cache timeout.
        Long serverDataRefresh = getServerDataRefreshSettingInMills();
        return serverDataRefresh == null
                ? m_app.getInt("native_api.default_cache_timeout_minutes")
                : millisToMinutesFloor(serverDataRefresh);
    }

    @Override
    public boolean workbookDoesNotNeedCachingPolicy(IAuthenticatedUser user, int workbookId) {
        // Unlike shouldHideDataFreshnessSetting, this ignores the feature flag and lets lookup
        // exceptions propagate to the caller.
        return doesWorkbookContainOnlyFileBasedDatasources(user, workbookId);
    }

    /**
     * Return is user authorized.
     **/
    private boolean isUserAuthorizedToChangeCachingPolicies(IAuthenticatedUser user, int workbookId) {
        // Only effective ownership of the workbook is checked; no other permission grants the
        // right to change its policy.
        if((m_authorizationService.isEffectiveOwner(user, AuthorizableType.WORKBOOK, workbookId))) {
            return true;
        }

        return false;
    }

    /**
     * Check the cached result TTL and the user's permission before handling a change request.
     **/
    void checkPrerequisites(IAuthenticatedUser user, int workbookId, int cachedResultTTLMinutes) {
        // The TTL is validated before authorization, so a negative TTL is reported even to a
        // caller who is not the owner.
        checkCachedResultTtlMinutes(cachedResultTTLMinutes);
        checkUserAuthorization(user, workbookId);
    }

    private void checkUserAuthorization(IAuthenticatedUser user, int workbookId) {
        if (!isUserAuthorizedToChangeCachingPolicies(user, workbookId)) {
            throw new CachingPoliciesException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "tableau-caching-policies: User does not have permission to change the caching policies for the workbook.");
        }
    }

    private void checkCachedResultTtlMinutes(int cachedResultTTLMinutes) {
        if (cachedResultTTLMinutes < 0) {
            throw new CachingPoliciesException(CachingPoliciesErrorCode.NEGATIVE_CACHED_RESULT_TTL_MINUTES,
                    "tableau-caching-policies: The cached result TTL minutes is less than 0, no change is applied.");
        }
    }

    private boolean isFileBasedOrExtract(IDataConnection dataConnection) {
        // Any connection with an extract qualifies. Without one, a "sqlproxy" connection never
        // does, and any other connection qualifies only if its DB class is in FILE_BASED_CLASSES.
        return (!StringUtils.equals(dataConnection.getDBClass(), "sqlproxy") &&
                ConnectionConstants.FILE_BASED_CLASSES.contains(dataConnection.getDBClass())) ||
                dataConnection.hasExtract();
    }

    private long minutesToMillis(int minutes) {
        // The 1000L literal makes the product long, so large minute values do not overflow int.
        return minutes * 1000L * 60;
    }

    private int millisToMinutesFloor(long mills) {
        // Integer division drops any partial minute, e.g. 119,999 ms becomes 1 minute.
        return (int) (mills / 1000 / 60);
    }

    private Long getServerDataRefreshSettingInMills() {
        // "always" maps to 0 ms (no caching window); "15" maps to 900,000 ms; negative numbers,
        // non-numbers and an empty string give null so callers use their default.
        String dataRefresh =  m_app.getString("vizqlserver.data_refresh");

        if (!dataRefresh.isEmpty()) {
            if ("always".equalsIgnoreCase(dataRefresh)) {
                return 0L;
            }
            try {
                int ts = Integer.parseInt(dataRefresh);
                if (ts < 0){
                    return null;
                }

                return minutesToMillis(ts);
            } catch (java.lang.NumberFormatException e) {
                return null;
            }
        }

        return null;
    }

    /**
     * Compute the delta returned freshness with the following logics:
     *
     * 1. Start from the default cache timeout.
     * 2. If a custom freshness window is given, use it; otherwise use
     *    getServerDataRefreshSettingInMills() if the server setting is valid.
     * 3. If minDataTime is given and not in the future, return the min of that value and now() - minDataTime.
     *
     * @param customDataFreshnessDeltaMinutes is the min freshness window found in the policies.
     *                                        If the value is -1, it means no policy is found,
     *                                        and getServerDataRefreshSettingInMills() is used instead.
     */
    private Long getReturnedDataFreshnessDeltaMillis(Date minDataTime, int customDataFreshnessDeltaMinutes) {
        // The default timeout is applied first, so it survives whenever there is no custom window
        // and the server setting gives null.
        long delta = minutesToMillis(m_app.getInt("native_api.default_cache_timeout_minutes"));
        if (customDataFreshnessDeltaMinutes == -1) {
            Long serverDataRefresh = getServerDataRefreshSettingInMills();
            if (serverDataRefresh != null) {
                delta = serverDataRefresh;
            }
        } else {
            delta = minutesToMillis(customDataFreshnessDeltaMinutes);
        }
        if (minDataTime != null) {
            // Positive when minDataTime is in the past; a future minDataTime gives a negative
            // value and leaves delta unchanged.
            long deltaFrom = ChronoUnit.MILLIS.between(minDataTime.toInstant(), Instant.now());
            delta = deltaFrom >= 0 ? Math.min(deltaFrom, delta) : delta;
        }
        return delta;
    }

    /**
     * Update the caching policies for the workbook under the specified siteId in the database.
     * In the presence of extract-only or file-based datasources only, an existing policy is deleted,
     * and an exception is thrown.
     */
    @Transactional(rollbackFor = {Throwable.class}, noRollbackFor = {CachingPoliciesException.class}, propagation = Propagation.REQUIRED)
    public void updateCachingPolicy(IAuthenticatedUser user, int workbookId, ICachingPolicy cachingPolicy) {
        if (!isFeatureOn()) {
            S_LOGGER.warn("function was called but QueryPipeline_CachingPolicies is off");
            return;
        }

        // A null policy is rejected before any authorization or DAO work, so a bad request touches
        // nothing.
        if (cachingPolicy == null) {
            throw new CachingPoliciesException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER,
                    String.format("tableau-caching-policies: caching policy is null for workbook %d", workbookId));
        }
        checkUserAuthorization(user, workbookId);

        // A new entity is created in memory for a missing row; only that new entity is passed to
        // persist below.
        CachingPoliciesEntity entity = m_cachingPoliciesDao.findByWorkbookIdAndSiteId(workbookId, user.getSiteId());
        boolean entityExists = true;
        if (entity == null) {
            entityExists = false;
            entity = new CachingPoliciesEntity(user.getSiteId(), workbookId);
        }
        if (doesWorkbookContainOnlyFileBasedDatasources(user, workbookId)) {
            // The delete runs only when a row already exists, and happens before the throw.
            // CachingPoliciesException is listed in noRollbackFor, so the removal is kept although
            // the caller gets an exception.
            if (entityExists && deleteCachingPoliciesByWorkbookIdAndSiteId(user, workbookId)) {
                S_LOGGER.info(String.format("tableau-caching-policies: The caching policies for the workbook with id %s is deleted.", workbookId));
            }

            // Return with exception
            throw new CachingPoliciesException(CachingPoliciesErrorCode.INVALID_OPERATION,
                    "tableau-caching-policies: Unable to update customized caching policies for a workbok with extract-only or file-based-only data sources.");
        }

        // An existing entity has its JSON replaced in place without a persist call; observers then
        // receive a change event instead of a creation event.
        entity.setPolicyDetailJson(cachingPolicy.serializeToJson());
        if (entityExists) {
            m_cachingPolicyChangeObserverSupport.notifyPolicyChanged(user, workbookId);
        } else {
            m_cachingPoliciesDao.persist(entity);
            m_cachingPolicyChangeObserverSupport.notifyPolicyCreated(user, workbookId);
        }
        // Telemetry runs last, after persistence and observer notification, and receives the
        // policy as submitted.
        reportPolicyUpdateToTelemetry(user, workbookId, cachingPolicy);
    }

    @SuppressWarnings({"nullness:argument"})
    private void reportPolicyUpdateToTelemetry(IAuthenticatedUser user, int workbookId, ICachingPolicy cachingPolicy) {
        IWorkbook workbook = m_workbookService.getWorkbook(user, workbookId);
        if (workbook == null) {
            return;
        }
        m_telemetryReporter.reportDataFreshnessUpdate(user.getSiteLuid(), workbook.getLuid(), cachingPolicy);
    }

    /**
     * Find the caching policies for the workbook under the specified siteId in the database.
     */
    @Override
    public ICachingPolicy findCachingPolicy(Integer workbookId, Integer siteId) {
        // A missing key returns null instead of querying, which callers treat as "no custom
        // policy".
        if (workbookId == null || siteId == null) {
            return null;
        }

        CachingPoliciesEntity entity = m_cachingPoliciesDao.findByWorkbookIdAndSiteId(workbookId, siteId);
        // The stored JSON is turned back into a policy through the builder, the reverse of
        // serializeToJson in updateCachingPolicy.
        return entity == null
                ? null
                : CachingPolicyBuilder.instance().withJson(entity.getPolicyDetailJson()).build();
    }

    public ICachingPolicy buildCachingPolicy(ICachingPolicy.CachingPolicyType cachingPolicyType,
                                             Set<DayOfWeek> daysOfWeek,
                                             TreeSet<Integer> daysOfMonth,
                                             Integer intervalInMinutes,
                                             Integer refreshTimeOfDay,
                                             String timezoneId) {
        // Every argument is passed to the builder unchanged; which fields a given policy type
        // needs, and what happens to unused ones, is decided by the builder.
        return CachingPolicyBuilder
                .instance()
                .withCachingPolicyType(cachingPolicyType)
                .withIntervalInMinutes(intervalInMinutes)
                .withDaysOfWeek(daysOfWeek)
                .withDaysOfMonth(daysOfMonth)
                .withRefreshTimeOfDay(refreshTimeOfDay)
                .withTimezoneId(timezoneId)
                .build();
    }
}
