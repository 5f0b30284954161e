package com.elverel.domain.subscription.service;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.JobConstants;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithRepoUrl;
import com.elverel.domain.content.customviews.ICustomView;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.subscription.ISubscriptionErrorResult;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.subscription.SubscriptionErrorUtilities;
import com.elverel.domain.subscription.SubscriptionParameter;
import com.elverel.domain.subscription.dao.ISubscriptionDao;
import com.elverel.domain.subscription.entity.Subscription;
import com.elverel.domain.subscription.exceptions.SubscriptionException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service class for interacting with the Subscription Services. </br>
 * Queues a {@code SendSingleSubscription} background job for each subscription that is due to run.
 */

@Component("VizPortalSubscriptionService")
@UseDelayedInstantiationProxy(justification = "because of admin service having circulars.")
public class SubscriptionService implements ISubscriptionService {
    private Logger m_logger = LoggerFactory.getLogger(SubscriptionService.class);
    private final ISubscriptionDao m_subscriptionDao;

    private final ISchedulingService m_schedulingService;

    private final IAuthorizationService m_authorizationService;

    private final IUserService m_userService;

    private final ILocalizedStrings m_localizedStrings;

    private final ILocationService m_locationService;

    @Autowired
    InternalSubscriptionLogic m_internalSubscriptionLogic;

    /**
     * When true, subscriptions of a schedule without a serial collection id
     * get no serial id and may run concurrently.
     */
    private final boolean m_allowSubscriptionsToRunInParallel;

    private final IBackgroundJobService m_backgroundJobService;

    private static boolean isSubscribingASingleUser(final SubscriptionParameter parameters) {
        // This is true only for exactly one user id and no groups. A null group list counts the
        // same as an empty one.
        return parameters.getUserIds() != null && parameters.getUserIds().size() == 1
                && (parameters.getGroupIds() == null || parameters.getGroupIds().isEmpty());
    }

    private void verifySubscriptionConditionFields(final ContentType targetType, final ISubscription.DataConditionType dataConditionType) {
        // A null condition is rejected for every target type. The exception is logged at info
        // level before it is thrown.
        if (null == dataConditionType) {
            SubscriptionException e = new SubscriptionException(ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_DATA_CONDITION_NOT_SPECIFIED);
            e.addParam("Details", "dataConditionType is null" );
            m_logger.info(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
            throw e;
        } else if (targetType != ContentType.VIEW && dataConditionType != ISubscription.DataConditionType.Always) {
            SubscriptionException e = new SubscriptionException(ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_DATA_CONDITION_INVALID);
            e.addParam("dataConditionType", dataConditionType.toString());
            e.addParam("dataConditionTypeApplicableType", "VIEW");
            e.addParam("dataConditionTypeReceivedType", targetType.toString());
            m_logger.info(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
            throw e;
        }
    }
    /*
     * Enqueue a job for each subscription associated with a particular schedule
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public int runSubscriptionsForServerSchedule(IAuthenticatedUser user, int scheduleId) {
        ISchedule schedule = m_schedulingService.findById(user, scheduleId);

        // The check runs before any lookups or queueing, so a missing schedule queues nothing.
        if ( schedule == null ) {
            throw new NotFoundException(ISchedule.TYPE, scheduleId);
        }

        final List<Subscription> subscriptions = findSubscriptionsForSchedule(scheduleId);

        m_logger.info("Queueing jobs for scheduleId={}, using {} serial collection (serial={})", scheduleId,
                m_allowSubscriptionsToRunInParallel ? "no" : "a", schedule.getSerialCollectionId());

        queueSubscriptionJobs(user, schedule, subscriptions);

        // This counts every subscription loaded, including those skipped as extract-triggered, not
        // the number of jobs queued.
        return subscriptions.size();
    }

    /**
     * Runs no subscriptions; the schedule is only logged.
     * @return always 0
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public int runSubscriptionsForSchedule(IAuthenticatedUser user, int scheduleId) {
        m_logger.info("No operation is done when running runSubscriptionsForSchedule for scheduleId={}", scheduleId);
        return 0;
    }
    /*
     * Given a Schedule, queue a single job for every subscription associated with that Schedule Id,
     * skipping those triggered by an extract refresh.
     */
    private void queueSubscriptionJobs(IAuthenticatedUser user, ISchedule schedule, List<Subscription> subscriptions) {

        final List<Integer> subscriptionIds = subscriptions.stream().map(Subscription::getId).collect(Collectors.toList());
        // Collectors.toMap throws IllegalStateException if two tasks share a target id. In that
        // case no job for this schedule is queued.
        final Map<Integer, Integer> tasksMap = m_schedulingService.findTasksByScheduleIdAndTaskObjectIds(user, schedule.getId(), subscriptionIds)
            .stream()
            .collect(Collectors.toMap(ITask::getTargetId, ITask::getId));

        for (final Subscription subscription : subscriptions) {
            // Extract-triggered subscriptions are queued only through the extract-refresh methods
            // below, and those never check this flag.
            if (subscription.getRefreshExtractTriggered()) {
                m_logger.info("Standard subscription scheduling for subscription {} skipped due to true is_refresh_extract_triggered.", subscription.getId());
                continue;
            }

            queueSubscriptionJob(user, schedule, subscription, tasksMap, false);
        }
    }

    private void queueSubscriptionJob(final IAuthenticatedUser authUser, final ISchedule schedule, final Subscription subscription, final Map<Integer, Integer> tasksMap, final boolean extractFailed) {
        final BackgroundJobParams.Builder builder = BackgroundJobParams.builder(BackgroundJobType.SendSingleSubscription);

        final IUser subscriptionUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authUser, subscription.getUserId()));
        // The job's site comes from the subscription's user, looked up with the caller's
        // visibility.
        final int siteId = subscriptionUser.getSiteId();
        builder.withSiteId(siteId);

        final Integer serialId = getSubscriptionSerialId(schedule, subscription);

        if (serialId != null) {
            builder.withSerialCollectionId(serialId);
        }

        final Integer taskId;
        // A null map marks the extract-refresh path, which has no schedule and looks up each
        // subscription's task individually.
        if(tasksMap != null) { //Use the in-memory batched map
            taskId = tasksMap.get(subscription.getId());
        } else {
            taskId = getTaskBySubscriptionId(subscription.getId(), siteId).getId();
        }

        /* Task ID can be null when the batched map holds no task for the subscription.
         */
        if (taskId != null) {
            // The task id also serves as the correlation id. When there is no task, both are left
            // unset.
            builder.withCorrelationId(taskId);
            builder.withTaskId(taskId);
        }
        // The arguments are positional: subscription id, current epoch milliseconds as a string,
        // then the extract-failed flag.
        builder.withPriority(JobConstants.BG_HIGHEST_PRIORITY)
               .withArgs(subscription.getId(), Long.toString(new Date().getTime()), extractFailed)
               .withCreatorId(subscription.getCreatorId());

        m_backgroundJobService.queueJob(builder.build());
    }

    // Loads all subscriptions attached to the given schedule
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    List<Subscription> findSubscriptionsForSchedule(int scheduleId) {
        return m_subscriptionDao.findByScheduleId(scheduleId);
    }

    /**
     * Returns the subscription serial collection id
     *
     * @param scheduleId
     *            Persistent identifier of the schedule
     * @param subscriptionId
     *            Persistent identifier of the subscription
     *
     * @return the serial collection id (Maybe null).
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public Integer getSubscriptionSerialId(final IAuthenticatedUser authUser, final int scheduleId, final int subscriptionId) {
        // The schedule may be null here, and the overload below allows for that.
        final Subscription subscription = findSubscriptionForSchedule(authUser, scheduleId, subscriptionId);
        final ISchedule schedule = m_schedulingService.findById(authUser, scheduleId);

        return getSubscriptionSerialId(schedule, subscription);
    }

    @VisibleForTesting
    Integer getSubscriptionSerialId(final ISchedule schedule, final Subscription subscription) {

        // The branch order decides the result. A null target id always gives no serial id, even if
        // the schedule has a serial collection id. The parallel flag only matters when the
        // schedule has no serial collection id.
        if ( subscription.getTargetId() == null ) {
            // There is no serial id if targetId is null
            return null;
        }
        else if (schedule != null && schedule.getSerialCollectionId() == null && m_allowSubscriptionsToRunInParallel) {
            // If schedule CollectionId is null and the flag is set then allow subscriptions to run concurrently
            return null;
        }
        else if(schedule != null && schedule.getSerialCollectionId() != null) {
            // Else derive the value from the schedule's serial collection id
            return m_schedulingService.calculateSerialCollectionId(schedule.getSerialCollectionId(), subscription.getSiteId());
        }
        else if (subscription.getContentHasUserReferences() != null && !subscription.getContentHasUserReferences()) {
            // Else build the serial id from the schedule, the target content and its custom views
            int serialId = schedule != null ? schedule.getId() : 0;
            serialId = addContentIdAndTypeToSerialId(subscription, serialId);
            serialId = addCustomViewsToSerialId(subscription, serialId);

            return serialId;
        } else {
            // Else the default value is to allow the subscriptions to run concurrently
            return null;
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void runExtractRefreshSubscriptionsForEmbeddedDatasource(IAuthenticatedUser authUser, int workbookId, boolean extractFailed, int siteId) {
        List<Integer> subscriptionIds = m_subscriptionDao.getIdsWithLiveDatasourcesInEmbeddedWorkbook(workbookId, ContentType.DATASOURCE, siteId);
        runExtractRefreshSubscriptions(authUser, subscriptionIds, extractFailed);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void runExtractRefreshSubscriptionsForPublishedDatasource(IAuthenticatedUser authUser, int datasourceId, boolean extractFailed, int siteId) {
        List<Integer> subscriptionIds = m_subscriptionDao.getIdsWithLiveDatasource(datasourceId, ContentType.DATASOURCE, siteId);
        runExtractRefreshSubscriptions(authUser, subscriptionIds, extractFailed);

        // Subscriptions depending on the datasource through embedded datasources are queued in a
        // second pass, after those using it live.
        List<Integer> dbConnectionSubscriptions = m_subscriptionDao.getIdsDependentOnEmbeddedDatasources(datasourceId, ContentType.PUBLISHED_DATASOURCE, siteId);
        runExtractRefreshSubscriptions(authUser, dbConnectionSubscriptions, extractFailed);
    }

    private void runExtractRefreshSubscriptions(IAuthenticatedUser authUser, List<Integer> subscriptionIds, boolean extractFailed) {
        List<Subscription> subscriptions = m_subscriptionDao.getByIds(subscriptionIds);

        for (Subscription subscription : subscriptions) {
            m_logger.info("Queueing job for extract-refresh based subscription id={}", subscription.getId());
            // With a null schedule and task map, the serial id comes only from the content hash,
            // and the task is looked up per subscription.
            queueSubscriptionJob(authUser, null, subscription, null, extractFailed);
        }
    }

    /**
     * Checks whether the workbook referenced by a subscription was updated after the given date
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public boolean hasUnderlyingWorkbookBeenUpdated(int subscriptionId, Date lastFailure) {
        Subscription subscription = m_subscriptionDao.getById(subscriptionId);
        return m_subscriptionDao.hasWorkbookBeenUpdated(subscription, lastFailure);
    }

    @Override
    public boolean isSubscriptionWorkbookInNonRecipientPersonalSpace(final IAuthenticatedUser authUser, final int subscriptionId) {
        final ISubscription sub = findById(authUser, subscriptionId);
        final IWorkbook subscriptionWorkbook = getTargetWorkbook(authUser, subscriptionId, sub.getSiteId());
        // This is true only when the workbook belongs to someone other than the subscription's
        // user and sits in a personal-space container. A missing workbook or container gives
        // false.
        if(subscriptionWorkbook != null && subscriptionWorkbook.getOwnerId() != sub.getUserId()) {
            final IContainer subContainer = m_locationService.getContainerForContent(authUser, new ContentParams(subscriptionWorkbook.getId(), ContentType.WORKBOOK));
            if(subContainer != null && subContainer.getContainerType() == ContainerType.PERSONAL_SPACE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the completion date of the most recent subscription run.
     *
     * @return Date of the most recent subscription completion
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public Optional<Date> getMostRecentSubscriptionRun(IAuthenticatedUser authUser, int subscriptionId) {
        return m_subscriptionDao.getMostRecentSubscriptionRun(subscriptionId);
    }

    /**
     * Update the Subscription with the outcome of a Subscription Run.
     *
     * @param authUser The user updating the Subscription
     * @param siteId The current Site the Subscription references
     * @param subscriptionId The id of the subscription to update
     * @param isFailure True if the run experienced a failure, otherwise false
     * @param details Details from the result of the run
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void updateMostRecentSubscriptionRunResult(final IAuthenticatedUser authUser, final int siteId, final int subscriptionId, final Boolean isFailure, final String details, final Date completedAt)
    {
        // The subscription is looked up for the caller's own user id.
        Subscription subscription = findSubscriptionForUserAndSubscriptionId(authUser, authUser.getId(), subscriptionId);
        m_subscriptionDao.updateMostRecentSubscriptionRunResult(subscription, isFailure, details, completedAt);
    }


    private void verifySubscriptionExists(int subscriptionId) {
        m_subscriptionDao.getById(subscriptionId);
    }

    private int addContentIdAndTypeToSerialId(Subscription subscription, int serialId) {
        int siteId = subscription.getSiteId();
        // The content lookup runs as the site's service process user, not as the caller, so it
        // depends on the subscription's site and not on who triggered the run.
        IAuthenticatedUser authUser = this.m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        try {
            IContentItemWithRepoUrl content = m_internalSubscriptionLogic.getResourceFromTypeAndId(authUser, subscription.getSiteId(), subscription.getTargetType(), subscription.getTargetId());
            // Missing content, or either caught exception, returns the seed unchanged. The
            // subscription then keeps a serial id built from the schedule alone, and it still
            // serialises with others on that schedule.
            if (content == null) {
                return serialId;
            }
            // Each step folds a value into the running serial id as 31 * previous + next, so the
            // order matters. For example, schedule 5, content id 100 and target type id 2 give
            // 5*31+100 = 255, then 255*31+2 = 7907. Swapping content and type gives a different
            // id. Overflow wraps silently as Java int arithmetic.
            serialId = 31 * serialId + content.getId();
            serialId = 31 * serialId + subscription.getTargetType().getId();
            return serialId;
        } catch(SubscriptionException e) {
            m_logger.error(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
            return serialId;
        } catch(NotFoundException e) {
            m_logger.error("Subscription target with type {} and id {} not found", subscription.getTargetType(), subscription.getId());
            return serialId;
        }

    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private int addCustomViewsToSerialId(Subscription subscription, int serialId) {
        List<ICustomView> customViews = m_internalSubscriptionLogic.getCustomViewsFromSubscription(subscription);
        if (customViews != null && !customViews.isEmpty()) {
            for (ICustomView customView : customViews) {
                // Custom views are folded in list order. With the 7907 above and one custom view
                // id 7, the result is 7907*31+7 = 245124. A null or empty list leaves the id
                // unchanged.
                serialId = 31 * serialId + customView.getId();
            }
        }
        return serialId;
    }
}
