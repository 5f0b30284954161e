/*
 * Queues background jobs that materialize a workbook's views, plus jobs that change the encryption
 * state of those views. Each job gets a serial collection id built from the site, the WORKBOOK
 * content type and the object id. The public queue method locks per site and workbook, then the
 * internal one locks per object id. It cancels older pending jobs that the new request covers, and
 * skips queueing when a newer live job already covers the same views. A JobSubmitted state is
 * stored only when a job is actually queued, and a separate method cancels every pending job for
 * an object.
 */
package com.elverel.domain.materializedviews.util;

import com.google.common.base.Preconditions;
import com.elverel.core.lock.ILockService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.materializedviews.MaterializedViewJobArguments;
import com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewStateForResource;
import com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewTriggerEvent;
import com.elverel.domain.materializedviews.service.MaterializationStateManager;
import com.elverel.domain.materializedviews.workers.MaterializationState;
import com.elverel.domain.shared.PublishedContentJobSerialIdGenerator;
import com.elverel.domain.user.IAuthenticatedUser;

import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import static org.slf4j.LoggerFactory.getLogger;
import static org.springframework.util.CollectionUtils.isEmpty;

/**
 * Currently only generates materialized view job for workbooks.
 */
@Component
public class MaterializedViewJobManager {

    @Autowired
    public MaterializedViewJobManager(IBackgroundJobService backgroundJobService,
                                      IAuthorizationService authenticationService,
                                      final ILockService lockService,
                                      final MaterializationStateManager stateManager) {
        m_backgroundJobService = backgroundJobService;
        m_authorizationService = authenticationService;
        m_lockService = lockService;
        m_stateManager = stateManager;
    }

    /**
     * Lock name paired with the object id, so concurrent requests for the same object run the
     * cancel, check and queue steps one at a time.
     */
    private static final String LOCK_STRING = "MATERIALIZED_VIEWS_JOB_LOCK";

    private final IBackgroundJobService m_backgroundJobService;
    private final IAuthorizationService m_authorizationService;
    private final ILockService m_lockService;
    private final MaterializationStateManager m_stateManager;

    private static final Logger s_logger = getLogger(MaterializedViewJobManager.class);

    /**
     * Returns the queued job, or null when a newer job already covers this request. The parameters
     * are built first because their serial collection id drives both the cancellation lookup and
     * the self-cancel lookup.
     */
    @Transactional(rollbackFor=Exception.class, propagation= Propagation.REQUIRED)
    IBackgroundJob queueMaterializedViewsJob(final String objectTypeName,
                                             final int objectId,
                                             final Date changeTimestamp,
                                             final IAuthenticatedUser user,
                                             final MaterializedViewTriggerEvent eventType,
                                             final Set<Integer> viewIds) {
        BackgroundJobParams backgroundJobParams = buildMaterializedViewsJobParams(objectTypeName, objectId,
                changeTimestamp, user, eventType, viewIds);

        m_lockService.lockOnStringsWithBlocking(LOCK_STRING, String.valueOf(objectId));
        // Older pending jobs in the same collection are cancelled before the self-cancel check.
        // Jobs cancelled here get the CANCEL finish code, and the check below skips jobs with that
        // code.
        cancelPreviousJobsIfNeeded(objectId, user.getSiteId(), changeTimestamp, user,
                backgroundJobParams.getSerialCollectionId(), viewIds);

        if (shouldSelfCancel(objectTypeName, objectId, changeTimestamp, user,
                backgroundJobParams.getSerialCollectionId(), eventType, viewIds)) {
            return null;
        }

        return m_backgroundJobService.queueJob(backgroundJobParams);
    }

    /**
     * True when a newer live job for the same object and type already covers every requested view,
     * so queueing another one would duplicate work.
     */
    @Transactional
    private boolean shouldSelfCancel(final String objectType, final int objectId, final Date changeTimestamp,
                                     final IAuthenticatedUser user, final int collectionId,
                                     final MaterializedViewTriggerEvent eventType, final Set<Integer> viewIds) {
        final Date oneDayAgo = Date.from(Instant.now().minus(Duration.ofDays(1)));
        // Picks the later of one day ago and the change time. A change three days old only looks
        // at jobs created in the last day. A change five minutes old looks at jobs created since
        // then.
        final Date timeToCheck = oneDayAgo.after(changeTimestamp) ? oneDayAgo : changeTimestamp;

        final List<IBackgroundJob> jobsTriggeredAfter = m_backgroundJobService.findJobsCreatedAfter(
                BackgroundJobType.MaterializeViews.getJobName(), user.getSiteId(), collectionId, timeToCheck);

        for (final IBackgroundJob job : jobsTriggeredAfter) {
            if (job.getFinishCode() == IBackgroundJob.FinishCode.ERROR || job.getFinishCode() == IBackgroundJob.FinishCode.CANCEL) {
                // in case job has been already cancelled or failed
                continue;
            }
            final MaterializedViewJobArguments args = new MaterializedViewJobArguments(job.getArgs());
            final Set<Integer> previousJobViewIds = args.getViewIds();
            // Only a job for the same object id and type name counts, and its recorded change time
            // must be strictly later than this request's change time.
            final boolean canBeCancelled = args.getObjectId() == objectId &&
                    Objects.equals(objectType, args.getObjectType().name()) &&
                    args.getObjectChangeTimestamp().toInstant().isAfter(changeTimestamp.toInstant());

            // The newer job covers this request when it has no view ids, meaning all views, or
            // when this request names views that are all in the newer job. For example, newer
            // {1,2,3} with request {2,3} gives true. An empty request (all views) against newer
            // {1,2,3} gives false.
            if (canBeCancelled && (isEmpty(previousJobViewIds)
                    || (!isEmpty(viewIds) && previousJobViewIds.containsAll(viewIds)))) {
                return true;
            }
        }
        return false;
    }

    BackgroundJobParams buildMaterializedViewsJobParams(final String objectTypeName, final int objectId, final Date changeTimestamp,
                                                        final IAuthenticatedUser user, final MaterializedViewTriggerEvent eventType,
                                                        final Set<Integer> viewIds) {
        // The collection id always uses the WORKBOOK content type, whatever objectTypeName is
        // passed, so every materialize job for one site and object lands in the same collection.
        final int collectionId = PublishedContentJobSerialIdGenerator.generate(user.getSiteId(), ContentType.WORKBOOK, objectId);
        return BackgroundJobParams.builder(BackgroundJobType.MaterializeViews)
                .withArgs(
                        objectTypeName,
                        objectId,
                        user.getUserId(),
                        changeTimestamp,
                        eventType.name(),
                        user.getSiteId(),
                        viewIds
                )
                .withSiteId(user.getSiteId())
                .withTitle("MaterializeViews job for " + eventType.name())
                .withSerialCollectionId(collectionId).build();
    }

    /**
     * This transaction does several actions:
     * <p>
     * - check if previously queued materialized views jobs need to be cancelled
     * - queue new materialized views job unless it is self cancellable
     * - save the materialization state record only if the new job has been queued
     */
    @Transactional(rollbackFor=Exception.class, propagation= Propagation.REQUIRED)
    public void queueMaterializedViewsJobAndChangeState(final IAuthenticatedUser user, final int workbookId, final Set<Integer> viewIds,
                                                        final Date changedAt, final MaterializedViewTriggerEvent trigger) {
        // Any exception is caught and logged, so the caller gets no failure signal. The state
        // write is skipped whenever queueing throws before reaching it.
        try {
            // Locks per site and workbook, so the queue step and the state write happen as one
            // unit for other callers taking the same lock keys.
            m_lockService.lockOnStringsWithBlocking(
                    "MaterializedViewsStatusTable", String.valueOf(user.getSiteId()), String.valueOf(workbookId));
            // A self-cancelled request leaves the existing materialization state untouched. Only a
            // queued job writes JobSubmitted for the given views.
            if (queueMaterializedViewsJob(workbookId, changedAt, user, trigger, viewIds)) {
                m_stateManager.storeSheetsMaterializationStateWithoutLock(user.getSiteId(), workbookId, viewIds,
                        new MaterializationState(MaterializedViewStateForResource.JobSubmitted));
            }
        } catch (Exception rex) {
            s_logger.error("tableau-materialized-views: exception during submitting job for event {} for workbook " +
                            "id: {}, view ids {}. Exception message: {}", trigger.name(), workbookId, viewIds, rex);
        }
    }

    /**
     * Enqueues a materialized views job.  See {@link #queueMaterializedViewsJob(String, int, Date, IAuthenticatedUser, MaterializedViewTriggerEvent, Set)}
     * for details.
     *
     * @param objectId   The id of the workbook to add to the job.
     * @param changedAt  The last date the workbook was updated.
     * @param user       Authenticated user who triggered the job
     * @param event      event that triggered the job
     * @param viewIds    Set with ids of the views that should be added to the job
     * @return true if job was queued, false otherwise (if job was cancelled)
     */
    public boolean queueMaterializedViewsJob(final int objectId, final Date changedAt, final IAuthenticatedUser user,
                                             final MaterializedViewTriggerEvent event,
                                             final Set<Integer> viewIds) {
        // Uses the Workbook target type. A null result from the internal method means
        // self-cancelled, which is reported as false.
        return queueMaterializedViewsJob(ITask.TargetType.Workbook.name(), objectId, changedAt, user, event, viewIds) != null;
    }


    /**
     * Decides whether an older pending job is superseded by a request with the given change time
     * and views.
     */
    private static boolean shouldCancel(final MaterializedViewJobArguments jobArgs, int objectId, Date changeTimestamp,
                                        Set<Integer> viewIds) {

        // without a timestamp every given job is cancelled
        if (changeTimestamp == null) {
            // cancelAllMaterializeViewJobsForObject reaches this branch with a null timestamp.
            // Every job it fetched is then cancelled without checking the arguments.
            return true;
        }

        // A missing argument throws NullPointerException here. cancelGivenJobs catches it as a
        // RuntimeException and logs it, so that job is left alone.
        Preconditions.checkNotNull(jobArgs.getObjectType());
        Preconditions.checkNotNull(jobArgs.getObjectId());
        Preconditions.checkNotNull(jobArgs.getObjectChangeTimestamp());

        // The old job must target a Workbook with the same object id, and its recorded change time
        // must be strictly earlier than the new one.
        final boolean shouldCancel = ITask.TargetType.Workbook == jobArgs.getObjectType() && jobArgs.getObjectId() == objectId &&
                (jobArgs.getObjectChangeTimestamp().toInstant().isBefore(changeTimestamp.toInstant()));

        // cancel all items
        if (isEmpty(viewIds)) {
            // A request with no view ids covers all views, so the old job's own view set does not
            // matter.
            return shouldCancel;
        }
        // do not cancel an old job covering all views when only some views are new
        if (isEmpty(jobArgs.getViewIds())) {
            return false;
        }
        // only cancel if old  items is subset of new items
        return shouldCancel && viewIds.containsAll(jobArgs.getViewIds());

    }

    /**
     * Returns how many jobs were cancelled. Zero is returned for a null or empty list without
     * fetching the service user.
     */
    private int cancelGivenJobs(final List<IBackgroundJob> jobs, final int objectId, int siteId, final Date changeTimestamp,
                                Set<Integer> viewIds) {
        if (jobs == null || jobs.isEmpty()) {
            return 0;
        }
        int cancelled = 0;
        // The site's service process user is fetched once per call, and every cancellation in the
        // loop is issued as that user.
        final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        for (final IBackgroundJob job : jobs) {
            // A failure on one job is logged and the loop continues, so one bad job does not stop
            // the others from being cancelled. It is also not counted.
            try {
                final MaterializedViewJobArguments jobArgs = new MaterializedViewJobArguments(job.getArgs());
                if (shouldCancel(jobArgs, objectId, changeTimestamp, viewIds)) {
                    m_backgroundJobService.cancelJobById(serviceProcessUser, job.getId(),
                            null, null, false);
                    s_logger.info("tableau-materialized-views: cancelled enqueued job for {} objectId {}, viewIds {}", jobArgs.getObjectType(), objectId, viewIds);
                    cancelled++;
                }
            } catch (RuntimeException rex) {
                s_logger.error("tableau-materialized-views: exception in cancelling enqueued job for {} objectId {}, viewIds {} with exception message: {}",
                        ITask.TargetType.Workbook.name(),objectId, viewIds, rex.getMessage());
            }
        }
        return cancelled;
    }

    @Transactional
    private int cancelPreviousJobsIfNeeded(final int objectId, int siteId, final Date changeTimestamp,
                                           final IAuthenticatedUser user, final int collectionId,
                                           final Set<Integer> viewIds) {
        // Candidates are pending jobs in the same collection created before now. The lookup uses
        // the user's site, while the siteId parameter only chooses the service user that cancels
        // them.
        final List<IBackgroundJob> candidateJobs = getCancellableMaterializeViewJobs(user.getSiteId(), collectionId, new Date());
        return cancelGivenJobs(candidateJobs, objectId, siteId, changeTimestamp, viewIds);
    }

    /**
     * The date parameter is the creation cutoff passed to the lookup. Both callers pass the
     * current time.
     */
    private List<IBackgroundJob> getCancellableMaterializeViewJobs(final int siteId, final int collectionId, final Date changeTimestamp) {
        return m_backgroundJobService.findPendingJobsCreatedBefore(BackgroundJobType.MaterializeViews.getJobName(),
                siteId, collectionId, changeTimestamp);
    }

    /**
     * Passes a null timestamp and null views, so every pending materialize job found for the
     * object's collection is cancelled. Returns the count.
     */
    public int cancelAllMaterializeViewJobsForObject(final int objectId, int siteId) {
        final int collectionId = PublishedContentJobSerialIdGenerator.generate(siteId, ContentType.WORKBOOK, objectId);
        final List<IBackgroundJob> candidateJobs = getCancellableMaterializeViewJobs(siteId, collectionId, new Date());
        return cancelGivenJobs(candidateJobs, objectId, siteId, null, null);
    }

    /**
     * Queued directly, with no lock, no cancellation and no self-cancel check, unlike the
     * materialize path.
     */
    public IBackgroundJob queueChangeEncryptionStateJob(int workbookId, int siteId, MaterializedViewTriggerEvent triggerEvent,
                                                        String oldExtractDescriptor, String newExtractDescriptor) {
        final BackgroundJobParams backgroundJobParams = buildChangeEncryptionJobStateParams(workbookId,
                siteId, triggerEvent, oldExtractDescriptor, newExtractDescriptor);
        return m_backgroundJobService.queueJob(backgroundJobParams);

    }

    BackgroundJobParams buildChangeEncryptionJobStateParams(int workbookId, int siteId, MaterializedViewTriggerEvent eventType,
                                                            String oldExtractDescriptor, String newExtractDescriptor) {
        // Uses the same collection id formula as the materialize jobs, so both job types for one
        // workbook share a serial collection id.
        final int collectionId = PublishedContentJobSerialIdGenerator.generate(siteId, ContentType.WORKBOOK, workbookId);
        return BackgroundJobParams.builder(BackgroundJobType.ChangeMaterializedViewsEncryptionState)
                .withArgs(
                        workbookId,
                        siteId,
                        eventType.name(),
                        oldExtractDescriptor,
                        newExtractDescriptor
                )
                .withSiteId(siteId)
                .withTitle("ChangeMaterializedViewsEncryptionState job for " + eventType.name())
                .withSerialCollectionId(collectionId).build();
    }

}
