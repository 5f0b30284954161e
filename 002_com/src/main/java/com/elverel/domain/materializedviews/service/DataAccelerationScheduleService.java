/*
 * Keeps a refresh schedule row per workbook for materialized views and turns due rows into
 * background jobs. createScheduleBasedOnCachingPolicy computes a first run time and inserts a row
 * or updates an existing one. queueScheduledJobs fetches rows due before a timestamp across all
 * sites, queues a job per workbook with enabled sheets as that site's service process user, and
 * advances each queued row's next run time. Next run times come from the caching policy's upper
 * freshness bound, or from the default freshness when there is no policy or no bounds. Either way
 * the result is never earlier than the previous scheduled time plus the configured minimum
 * interval.
 */
package com.elverel.domain.materializedviews.service;

import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.data.caching.policies.ICachingPolicy;
import com.elverel.data.caching.policies.service.ICachingPoliciesService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.materializedviews.dao.IDataAccelerationScheduleDao;
import com.elverel.domain.materializedviews.entity.DataAccelerationScheduleEntity;
import com.elverel.domain.materializedviews.util.MaterializedViewJobManager;
import com.elverel.domain.user.IAuthenticatedUser;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class DataAccelerationScheduleService {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(DataAccelerationScheduleService.class);
    private final IDataAccelerationScheduleDao m_dataAccelerationScheduleDao;
    private final ICachingPoliciesService m_cachingPoliciesService;
    private final IAuthorizationService m_authorizationService;
    private final MaterializedViewJobManager m_jobManager;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
    private final MaterializationStateManager m_stateManager;
    private final IAppConfig m_appConfig;
    /**
     * Minimum gap in minutes between a previous scheduled run and the next one, read once at
     * construction; it falls back to 240 when the property is absent.
     */
    private final int m_minScheduleIntervalMinutes;
    private static final int DEFAULT_MIN_SCHEDULE_INTERVAL_IN_MINS = 240;

    @Autowired
    public DataAccelerationScheduleService(IAuthorizationService authorizationService,
            IDataAccelerationScheduleDao dataAccelerationScheduleDao,
            ICachingPoliciesService cachingPoliciesService,
            MaterializedViewJobManager jobManager,
            MaterializationStateManager stateManager,
            ICrossSiteQueryHandler crossSiteQueryHandler, IAppConfig appConfig) {
        m_authorizationService = authorizationService;
        m_dataAccelerationScheduleDao = dataAccelerationScheduleDao;
        m_cachingPoliciesService = cachingPoliciesService;
        m_jobManager = jobManager;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
        m_stateManager = stateManager;
        m_appConfig = appConfig;
        m_minScheduleIntervalMinutes = m_appConfig
                .getProperty("materializedViews.MinDataFreshnessIntervalMinutes",
                        Integer.class)
                .orElse(DEFAULT_MIN_SCHEDULE_INTERVAL_IN_MINS);
    }

    /**
     * Both the timestamp and the previous run time are now, so the first run lands at least the
     * minimum interval after creation.
     */
    public void createScheduleBasedOnCachingPolicy(int workbookId, int siteId, ICachingPolicy cachingPolicy) {
        Date now = new Date();
        Date runNextAt = getRunNextAtBasedOnCachingPolicy(workbookId, siteId, now, now, cachingPolicy);
        setScheduleEntity(workbookId, siteId, now, runNextAt);
    }

    public void createScheduleBasedOnCachingPolicy(int workbookId, int siteId) {
        ICachingPolicy cachingPolicy = m_cachingPoliciesService.findCachingPolicy(workbookId, siteId);
        createScheduleBasedOnCachingPolicy(workbookId, siteId, cachingPolicy);
    }

    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    private void setScheduleEntity(int workbookId, int siteId, Date createTimestamp, Date runNextAt) {
        // An existing row keeps its createdAt and only gets a new runNextAt, with no explicit
        // persist call; only a freshly built entity is persisted.
        DataAccelerationScheduleEntity entity = m_dataAccelerationScheduleDao.findByObjectId(workbookId, siteId);
        boolean newEntity = false;
        if (entity == null) {
            entity = new DataAccelerationScheduleEntity();
            entity.setObjectId(workbookId);
            entity.setSiteId(siteId);
            entity.setCreatedAt(createTimestamp);
            newEntity = true;
        }
        entity.setRunNextAt(runNextAt);
        if (newEntity) {
            m_dataAccelerationScheduleDao.persist(entity);
        }
    }

    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public void queueScheduledJobs(Date timestamp, int maxNumJobs) {
        // The query runs across every site through the cross-site handler and returns at most
        // maxNumJobs rows scheduled before the timestamp.
        List<DataAccelerationScheduleEntity> scheduleEntities = m_crossSiteQueryHandler.makeCrossSiteQuery(
                "Get Jobs Scheduled Before", () -> {
                    return m_dataAccelerationScheduleDao.getJobsScheduledBefore(timestamp, maxNumJobs);
                });
        // Rows are grouped by site so the service process user is looked up once per site rather
        // than once per row.
        Map<Integer, List<DataAccelerationScheduleEntity>> jobsBySites = Maps.newHashMap();
        for (DataAccelerationScheduleEntity entity : scheduleEntities) {
            jobsBySites.putIfAbsent(entity.getSiteId(), new ArrayList<>());
            jobsBySites.get(entity.getSiteId()).add(entity);
        }

        int numJobs = 0;
        for (Map.Entry<Integer, List<DataAccelerationScheduleEntity>> site : jobsBySites.entrySet()) {
            IAuthenticatedUser siteUser = m_authorizationService.getAuthenticatedServiceProcessUser(site.getKey());
            for (DataAccelerationScheduleEntity job : site.getValue()) {
                // Each job takes its own now, which is both the job's queue time and the base for
                // its next run time.
                Date now = new Date();
                Set<Integer> viewIds = m_stateManager.getEnabledSheets(job.getObjectId(), job.getSiteId());
                // A workbook with no enabled sheets gets no job, and its runNextAt is left
                // unchanged, so the row stays due and is fetched again on the next call.
                if (CollectionUtils.isEmpty(viewIds)) {
                    continue;
                }
                m_jobManager.queueMaterializedViewsJobAndChangeState(siteUser, job.getObjectId(), viewIds, now,
                        IMaterializedViewService.MaterializedViewTriggerEvent.Scheduled);
                // The old runNextAt, not now, is the base for the minimum interval, which keeps
                // successive runs at least that far apart on the schedule.
                job.setRunNextAt(
                        getRunNextAtBasedOnCachingPolicy(job.getObjectId(), job.getSiteId(), now, job.getRunNextAt()));
                numJobs++;
            }
        }

        if (numJobs > 0) {
            S_LOGGER.info("tableau-materialized-views: scheduled {} jobs for refreshing materialized views", numJobs);
        }
    }

    private Date getRunNextAtBasedOnCachingPolicy(int workbookId, int siteId, Date timestamp, Date prevRunNextAt) {
        ICachingPolicy cachingPolicy = m_cachingPoliciesService.findCachingPolicy(workbookId, siteId);
        return getRunNextAtBasedOnCachingPolicy(workbookId, siteId, timestamp, prevRunNextAt, cachingPolicy);
    }

    private Date getRunNextAtBasedOnCachingPolicy(int workbookId, int siteId, Date timestamp, Date prevRunNextAt,
            ICachingPolicy cachingPolicy) {
        // A missing policy or missing bounds both fall back to the default freshness stepped from
        // the previous run time.
        if (cachingPolicy == null) {
            S_LOGGER.debug("tableau-materialized-views: no caching policy is found for {}", workbookId);
            return getRunNextAtBasedOnDefaultCachingPolicy(prevRunNextAt);
        }
        ImmutablePair<Integer, Integer> bounds = cachingPolicy.getMinutesFromLowerAndUpperFreshnessBounds(timestamp);
        if (bounds == null) {
            S_LOGGER.warn("tableau-materialized-views: cannot get the workbook with id {} next refresh time ",
                    workbookId);
            return getRunNextAtBasedOnDefaultCachingPolicy(prevRunNextAt);
        }

        // right value is representing upper bound
        Date res = Date.from(timestamp.toInstant().plus(bounds.right, ChronoUnit.MINUTES));
        // Example: timestamp 10:00, upper bound 60 minutes, previous run 09:00, minimum 240: res
        // is 11:00, earliest is 13:00, and 13:00 is returned.
        Date earliest = Date.from(prevRunNextAt.toInstant().plus(m_minScheduleIntervalMinutes, ChronoUnit.MINUTES));
        // When res equals earliest, after is false and earliest is returned, which is the same
        // instant.
        return res.after(earliest) ? res : earliest;
    }

    private Date getRunNextAtBasedOnDefaultCachingPolicy(Date prevRunNextAt) {
        int interval = m_cachingPoliciesService.getDefaultDataFreshnessInMinutes();
        // The default freshness is raised to the minimum interval when it is shorter, so a
        // 60-minute default with the 240-minute minimum steps by 240.
        interval = Math.max(m_minScheduleIntervalMinutes, interval);
        Instant runNext = prevRunNextAt.toInstant().plus(interval, ChronoUnit.MINUTES);

        // If the stepped time is already past, it is pushed forward by whole intervals to the
        // first slot after now. Example: interval 240, runNext 10:00, now 19:30: diff 570, 570/240
        // is 2, plus 1 gives 3, so 720 minutes are added and the result is 22:00.
        if (runNext.isBefore(Instant.now())) {
            long diff = Duration.between(runNext, Instant.now()).toMinutes();
            runNext = runNext.plus(interval * (diff / interval + 1), ChronoUnit.MINUTES);
        }
        return Date.from(runNext);
    }

    /**
     * Deleting the row means queueScheduledJobs no longer finds this workbook until a schedule is
     * created again.
     */
    public void removeSchedule(int workbookId, int siteId) {
        m_dataAccelerationScheduleDao.deleteByObjectId(workbookId, siteId);
    }
}
