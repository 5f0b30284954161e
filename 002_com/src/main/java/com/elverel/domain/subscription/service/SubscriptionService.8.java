package com.elverel.domain.subscription.service;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentItemWithRepoUrl;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.subscription.ISubscriptionErrorResult;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.subscription.ISubscriptionStatus;
import com.elverel.domain.subscription.PageOrientation;
import com.elverel.domain.subscription.PageSizeOption;
import com.elverel.domain.subscription.SubscriptionErrorResult;
import com.elverel.domain.subscription.SubscriptionErrorUtilities;
import com.elverel.domain.subscription.SubscriptionMessage;
import com.elverel.domain.subscription.SubscriptionParameter;
import com.elverel.domain.subscription.SubscriptionResult;
import com.elverel.domain.subscription.dao.ISubscriptionDao;
import com.elverel.domain.subscription.entity.Subscription;
import com.elverel.domain.subscription.exceptions.SubscriptionErrorCode;
import com.elverel.domain.subscription.exceptions.SubscriptionException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Instantiation is deferred behind a proxy, so construction-time dependency cycles are not
 * resolved eagerly.
 */
@UseDelayedInstantiationProxy(justification = "because of admin service having circulars.")
@Component("VizPortalSubscriptionService")
public class SubscriptionService implements ISubscriptionService {

    private Logger m_logger = LoggerFactory.getLogger(SubscriptionService.class);

    private final ISubscriptionDao m_subscriptionDao;
    private final ISchedulingService m_schedulingService;
    private final IAuthorizationService m_authorizationService;
    private final ILocalizedStrings m_localizedStrings;

    @Autowired
    IWorkbookService m_workbookService;

    @Autowired
    InternalSubscriptionLogic m_internalSubscriptionLogic;

  /**
   * Returns how many subscriptions targeted the flow when they were looked up, not a count
   * reported by the delete. Returns 0 when the flow has none.
   */
  @Override
    public int deleteAllSubscriptionsForFlow(final IAuthenticatedUser authUser, final int flowId){
        // The feature flag and the DELETE permission on the flow are both checked before anything
        // is read or removed.
        verifyFlowSubscriptionFeatureFlagEnabled();
        verifyUserPermissionForAction(authUser, ContentAction.DELETE, flowId);
        final List<Integer> subIds = m_subscriptionDao.findAllByTarget(flowId, ISubscription.TargetType.FLOW).stream()
                .map(Subscription::getId)
                .collect(Collectors.toList());
        deleteSubscriptionsAndMessages(subIds);
        return subIds.size();
    }

    @Override
    public void deleteAllSubscriptionsForSchedule(final IAuthenticatedUser user, final int scheduleId) {
        Preconditions.checkNotNull(user);
        checkAdminAuthUser(user);
        m_subscriptionDao.deleteBySchedule(scheduleId);
    }

    /**
     * Lists the caller's non-flow subscriptions one page at a time. recipientId comes from the
     * owner filter, and the DAO treats it as the user to match.
     */
    @Override
    public PageOfItems getSubscriptions(IAuthenticatedUser user, PagingParams pagingParams) {

        Integer recipientId = filterSubscriptionsByOwner(user, null, null, null);

        int siteId = user.getSiteId();
        int startIndex = getStartIndexFromPagingParams(pagingParams);
        List<Subscription> subscriptions = m_subscriptionDao.findBySiteAndUser(siteId, recipientId, startIndex, pagingParams.maxItems);

        // Flow subscriptions are dropped after the DAO has paged. A page can therefore hold fewer
        // than maxItems entries.
        List<Subscription> filteredSubscriptions = subscriptions.stream().
        filter(x -> x.getTargetType() != ISubscription.TargetType.FLOW)
        .collect(Collectors.toList());

        List<ISubscription> iSubscriptions = toDomainSubscriptionBatch(user, filteredSubscriptions);

        int totalCount =
            m_subscriptionDao.getSubscriptionCountForWorkbook(siteId, null, null, recipientId);

        m_logger.debug("Retrieving a page of subscriptions for recipient id: '{}', site id: '{}'. Total subscriptions: {}",
            recipientId,
            siteId,
            totalCount);

        // Takes the size before flow filtering, so the "more items" answer follows the rows the
        // DAO returned, not the rows shown.
        boolean moreItems = hasMoreItems(startIndex, totalCount, subscriptions.size());

        return new PageOfItems(iSubscriptions, totalCount, moreItems);
    }

    @Override
    public List<Integer> getExtractRefreshSubscriptionsBySiteIdTargetIdsAndTargetType(IAuthenticatedUser authUser, List<Integer> targetIds, ISubscription.TargetType targetType, int siteId) {
        checkAdminAuthUser(authUser);
        List<Integer> subscriptionIds = m_subscriptionDao.findExtractBasedBySiteIdTargetIdsAndTargetType(targetIds, targetType, siteId);
        return subscriptionIds;
    }

    @Override
    public void resumeSubscription(IAuthenticatedUser authUser, int subscriptionId) {

        if (!isSuspendSubscriptionEnabled()) {
            m_logger.info("Suspended Subscription feature is not yet enabled");
            return;
        }

        //Verify permissions to manage providing user's subscription.
        Subscription subscription = getSubscriptionOrFail(authUser, subscriptionId);
        verifyUserCanManageSubscription(authUser, subscription);

        int siteId = subscription.getSiteId();

        // Verify if the subscription was manually suspended, then resume it. However if the subscription was auto-suspended, 
        // then update the failure count & task state and let it be run on the next schedule
        ITask subscriptionTask = getTaskBySubscriptionId(subscriptionId, siteId);
        // Task state is changed as the site's service process user rather than the caller, after
        // the caller's permission check has passed.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
        if (isSubscriptionAutoSuspended(subscriptionTask)) {
            // The next run time is read before the reset so the log shows the time already
            // scheduled.
            Date nextRun = subscriptionTask.getRunNextAt();
            // An auto-suspended task is not set ACTIVE here. Clearing its failure count and state
            // lets the next scheduled run pick it up.
            resetFailureCountAndTaskState(serviceProcessUser, subscriptionTask.getId());
            Integer scheduleId = subscription.getSchedule() == null ? null : subscription.getSchedule().getId();
            m_logger.info("Subscription {} was resumed after being suspended by userId {} on site {}. The next run is scheduled for {} based on scheduleId {}",
                subscriptionId, authUser.getUserId(), siteId, nextRun, scheduleId);
        } else if (isSubscriptionManuallySuspended(subscriptionTask)) {
            m_schedulingService.setStateForTask(serviceProcessUser, subscriptionTask.getId(), ITask.TaskState.ACTIVE);
        } else {
            // A subscription that is not suspended is left as is. This is logged, not thrown.
            m_logger.info("Subscription {} on site {} is not suspended and thus cannot be resumed", subscriptionId, siteId);
        }
    }

    @Override
    public void deleteSubscription(IAuthenticatedUser authUser, int subscriptionId) {
        ISubscription subscription = findById(authUser, subscriptionId);
        if (subscription == null) {
            // Delete tasks belonging to orphan subscriptions
            deleteOrphanSubscriptionTasksTransactional(authUser.getSiteId(), ImmutableList.of(subscriptionId));
            // Delete orphan subscriptions
            Subscription subEntity = m_subscriptionDao.findById(subscriptionId);
            if (subEntity == null) {
                final ISubscriptionErrorResult e = new SubscriptionErrorResult(ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_TO_DELETE_NOT_FOUND);
                e.tryAddMessageParam("SubscriptionId", String.valueOf(subscriptionId));
                m_logger.info(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
                throw new NotFoundException(CommonErrorCode.SUBSCRIPTION_NOT_FOUND, "Subscription " + subscriptionId + " could not be found.");
            }
            deleteSubscriptionsAndMessages(ImmutableList.of(subscriptionId));
        } else {
            deleteSubscription(authUser, subscriptionId, subscription);
        }
    }

    @Override
    public void deleteOrphanSubscriptionTasksTransactional(int siteId, List<Integer> subscriptionIds) {
        deleteSubscriptionTasks(siteId, subscriptionIds);
    }

    /**
     * A null argument means "leave this field unchanged"; the single-field setters below pass null
     * for everything else. Returns the subscription re-read after the change.
     */
    @Override
    public ISubscription updateSubscription(
        IAuthenticatedUser authUser,
        int subscriptionId,
        String subject,
        Integer scheduleId,
        Integer creatorId,
        ISubscription.DataConditionType dataConditionType,
        Boolean attachImage,
        Boolean attachPdf,
        Boolean refreshExtractTriggered,
        Boolean setSuspended,
        PageOrientation orientation,
        PageSizeOption pageSizeOption) {

        ISubscription subscription = findById(authUser, subscriptionId);
        if (subscription == null) {
            final ISubscriptionErrorResult e = new SubscriptionErrorResult(ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_TO_UPDATE_NOT_FOUND);
            e.tryAddMessageParam("SubscriptionId", String.valueOf(subscriptionId));
            m_logger.info(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
            throw new NotFoundException(CommonErrorCode.SUBSCRIPTION_NOT_FOUND, "Subscription " + subscriptionId + " could not be found.");
        }

        String sanitizedSubject = null;
        if (subject != null) {
            sanitizedSubject = getNewSubject(subject);
        }

        // Turning extract refresh on needs permission on the current target. A null or false value
        // skips the check.
        if (refreshExtractTriggered != null && refreshExtractTriggered && !canScheduleWithExtractRefresh(authUser, subscription.getTargetId(), subscription.getTargetType())) {
            throw new ForbiddenOperationException(
                    SubscriptionErrorCode.INVALID_EXTRACT_REFRESH_SUBSCRIPTION_EXTRACT_CONFIGURATION_UPDATE,
                    String.format("Subscription id %s has invalid extract refresh configuration.", subscriptionId));
        }

        // Throw an exception if the input is invalid
        ContentType contentType = subscription.getTargetType().getContentType();
        ISchedule schedule = null;

        // The schedule is looked up and checked against the target's content type only when a new
        // one is given.
        if (scheduleId != null) {
            schedule = m_schedulingService.findScheduleById(scheduleId);
            verifySchedule(schedule, contentType);
        }

        if (dataConditionType != null) {
            verifySubscriptionConditionFields(contentType, dataConditionType);
        }

        verifyAttachmentParameters(authUser, attachImage, attachPdf, subscription.getAttachImage(),
                subscription.getAttachPdf());
        // When attachPdf is turned on, both PDF options must also be valid
        if (attachPdf != null && attachPdf) {
            verifyPDFOptions(orientation, pageSizeOption);
        }

        //Verify permissions to manage providing user's subscription.
        verifyUserCanManageSubscription(authUser, subscription);

        // Suspend or resume only when the requested state differs from the current one
        if (setSuspended != null && isSubscriptionSuspended(subscription) != setSuspended) {
            if (setSuspended) {
                suspendSubscriptionInternal(authUser, subscription, null);
            }
            else {
                // Resuming goes through the public path again, which re-reads the subscription and
                // re-checks permissions.
                resumeSubscription(authUser, subscriptionId);
            }
        }

        // apply the changes, then pass back the updated object
        updateSubscription(authUser,
            subscriptionId,
            creatorId, 
            sanitizedSubject,
            schedule,
            dataConditionType,
            attachImage,
            attachPdf,
            refreshExtractTriggered,
            orientation,
            pageSizeOption);
            
        return findById(authUser, subscriptionId);
    }

    @Override
    public void suspendSubscription(IAuthenticatedUser user, int subscriptionId, ISubscriptionStatus result) {

        checkAdminAuthUser(user);

        Subscription subscriptionEntity = m_subscriptionDao.findById(subscriptionId);
        ISubscription subscription = toDomainSubscription(user, subscriptionEntity);

        //Verify permissions to manage providing user's subscription.
        verifyUserCanManageSubscription(user, subscription);

        suspendSubscriptionInternal(user, subscription, result);
    }

    @Override
    public void setScheduleForSubscription(
        IAuthenticatedUser authUser,
        int subscriptionId,
        int scheduleId,
        Boolean refreshExtractTriggered) {
        updateSubscription(authUser, subscriptionId, null, scheduleId, null, null, null, null, refreshExtractTriggered, null, null, null);
    }

    @Override
    public void setSubscriptionSubject(IAuthenticatedUser authUser, int subscriptionId, String subject) {
        updateSubscription(authUser, subscriptionId, subject, null, null, null, null, null, null, null, null, null);
    }

    @Override
    public void setSubscriptionDataCondition(IAuthenticatedUser authUser, int subscriptionId,
            ISubscription.DataConditionType dataConditionType) {
        updateSubscription(authUser, subscriptionId, null, null, null, dataConditionType, null, null, null, null, null, null);
    }

    /**
     * Validates, sanitizes and then subscribes every listed user and every member of the listed
     * groups in batches.
     */
    @Override
    public SubscriptionResult createSubscriptions(
        final IAuthenticatedUser authUser,
        final SubscriptionParameter parameters) {

        verifySubscriptionEnabled(authUser, parameters.getTargetType());

        final IContentItemWithRepoUrl resource = m_internalSubscriptionLogic.getResourceFromTypeAndId(authUser,
                authUser.getSiteId(), parameters.getTargetType(), parameters.getTargetId());
        String sanitizedSubject = getNewSubject(parameters.getSubject());

        // Throw an exception if the input is invalid
        verifySubscriptionConditionFields(parameters.getTargetType(), parameters.getDataConditionType());

        final boolean canSpecifyDataCondition =
            canSpecifyDataCondition(authUser, resource.getType(), parameters.getTargetId());

        SubscriptionMessage sanitizedMessage = null;

        // The subscription message is validated against a 2000-character limit.
        sanitizedMessage = validateAndSanitizeSubscriptionMessage(parameters.getSubscriptionMessage(), 2000);

        Boolean isExtractTriggered = parameters.getRefreshExtractTriggered();
        // Flows never trigger an extract refresh. A missing value is also stored as false.
        isExtractTriggered = (isExtractTriggered != null && parameters.getTargetType() != ContentType.FLOW) ? isExtractTriggered : false; // flows always get false

        SubscriptionParameter sanitizedParameters = new SubscriptionParameter(
                parameters.getScheduleId(),
                sanitizedSubject,
                parameters.getTargetType(),
                parameters.getTargetId(),
                parameters.getCustomViewId(),
                parameters.getUserIds(),
                parameters.getGroupIds(),
                parameters.getDataConditionType(),
                sanitizedMessage,
                parameters.getAttachImage(),
                parameters.getAttachPdf(),
                isExtractTriggered,
                parameters.getPageOrientation(),
                parameters.getPageSizeOption(),
                parameters.getSubscriptionFlowDetailsParams());

        // throws if the user does not have the appropriate permissions to subscribe
        // to the target
        verifyUserCanManageSubscription(
            authUser,
            isSubscribingASingleUser(parameters),
            resource,
            sanitizedParameters.getUserIds() != null && !sanitizedParameters.getUserIds().isEmpty() ? sanitizedParameters.getUserIds().get(0) : null);

        // The schedule must exist and suit the resource's content type before any subscription is
        // created.
        final ISchedule schedule = m_schedulingService.findScheduleById(sanitizedParameters.getScheduleId());
        verifySchedule(schedule, resource.getType());

        final List<Integer> customizedViewIds = new ArrayList<>();
        List<ICustomizedView> customizedViews = m_internalSubscriptionLogic.getCustomizedViews(authUser, resource, sanitizedParameters.getCustomViewId());

        for (final ICustomizedView view: customizedViews) {
            customizedViewIds.add(view.getId());
        }

        // The hidden admin is added to the site before any subscription is created.
        addHiddenAdminToSite(authUser);

        // When user ids were given, group members are appended to that same list object.
        List<Integer> userIdsParameter = parameters.getUserIds() == null ? new ArrayList<>() : parameters.getUserIds();
        if (parameters.getGroupIds() != null) {
            userIdsParameter.addAll(CheckedExceptionHandler.wrapUserVisibilityException(() -> getUsersFromGroup(authUser, parameters)));
        }
        return subscribeUsersInBatches(authUser, userIdsParameter, resource, sanitizedParameters, schedule, customizedViews, canSpecifyDataCondition);
    }

    /**
     * Returns the id of an identical existing subscription if there is one. Otherwise creates one
     * and returns its id.
     */
    @Override
    public int createSubscriptionLegacy(
        IAuthenticatedUser user,
        int scheduleId,
        String subject,
        List<Integer> customizedViewIds,
        ContentType targetType,
        int targetId,
        String repositoryUrl,
        ISubscription.DataConditionType dataConditionType) {

        // Throw an exception if the input is invalid
        verifySubscriptionConditionFields(targetType, dataConditionType);

        subject = getNewSubject(subject);

        ISchedule schedule = m_schedulingService.findScheduleById(scheduleId);

        if (schedule == null) {
            throw new NotFoundException(
                SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND,
                "Schedule " + scheduleId + " could not be found.");
        }

        // Only schedules whose action is SUBSCRIPTION can be used. Any other type is logged and
        // rejected.
        if (schedule.getScheduledAction() != ISchedule.ScheduledAction.SUBSCRIPTION) {
            final SubscriptionException e = new SubscriptionException(SubscriptionErrorCode.SUBSCRIPTION_INVALID_SCHEDULE_TYPE_LEGACY);
            e.addParam("ScheduleId", String.valueOf(scheduleId));
            m_logger.info(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
            throw e;
        }

        // Legacy subscriptions always attach an image, never a PDF, and never trigger an extract
        // refresh. The duplicate check uses these same values.
        boolean attachImage = true;
        boolean attachPdf = false;
        boolean refreshExtractTriggered = false;
        Subscription subscription = m_internalSubscriptionLogic.findDuplicateSubscription(user, user.getUser(), schedule, subject,
            customizedViewIds, targetType, targetId, dataConditionType, attachImage, attachPdf, refreshExtractTriggered, null, null, null);
        if (subscription == null) {
            // create the subscription with the owner of the customized view or workbook,
            // after adding the hidden admin to the site
            try {
                final IContentItem resource;

                // The hidden admin is added only when a new subscription is needed, not when a
                // duplicate is reused.
                addHiddenAdminToSite(user);

                resource = m_internalSubscriptionLogic.getResourceFromTypeAndRepositoryUrl(user, targetType, repositoryUrl);

                // The resource's owner is passed as its own argument, separate from the requesting
                // user.
                subscription = m_internalSubscriptionLogic.createSubscription(user,
                    user.getUser(),
                    schedule,
                    subject,
                    targetType,
                    targetId,
                    repositoryUrl,
                    customizedViewIds,
                    dataConditionType,
                    null,
                    resource.getOwnerId(),
                    attachImage,
                    attachPdf,
                    refreshExtractTriggered,
                    null,
                    null,
                    null);
            } catch (final NotFoundException e) {
                // A NotFoundException from the resource lookup or from creation is logged and
                // rethrown with a subscription-specific error code.
                ISubscriptionErrorResult er = new SubscriptionErrorResult(ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_COULD_NOT_BE_FOUND_OR_CREATED, e);
                er.tryAddMessageParam("Details", "Could not find the owner for the view/workbook");
                m_logger.info(SubscriptionErrorUtilities.getLogString(er, m_localizedStrings));
                throw new NotFoundException(SubscriptionErrorCode.SUBSCRIPTION_COULD_NOT_BE_FOUND_OR_CREATED, e);
            }
        }

        return subscription.getId();
    }

    @Override
    public int createSubscriptionForWorkbook(
        IAuthenticatedUser user,
        int scheduleId,
        String subject,
        Integer customizedViewId,
        int workbookId) {

        // The viz subscription feature must be enabled before the workbook is read.
        verifyVizSubscriptionEnabled(user);

        IWorkbook workbook = m_workbookService.getWorkbook(user, workbookId);

        List<Integer> customizedViewIds = new ArrayList<>();

        List<ICustomizedView> customizedViews = m_internalSubscriptionLogic.getCustomizedViews(user, workbook, customizedViewId);

        for (ICustomizedView view : customizedViews) {
            customizedViewIds.add(view.getId());
        }

        m_logger.info("Found " + customizedViewIds.size() + " customized views for subscription to workbookId " + workbookId + " for requesting user " + user.getUserId());

        // Workbook subscriptions created here always use the Always data condition and go through
        // the legacy duplicate check.
        return createSubscriptionLegacy(user, scheduleId, subject, customizedViewIds, ContentType.WORKBOOK, workbookId, workbook.getRepositoryUrl(), ISubscription.DataConditionType.Always);
    }
}
