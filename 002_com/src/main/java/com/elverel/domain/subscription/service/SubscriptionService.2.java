package com.elverel.domain.subscription.service;

import static com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND;
import static com.elverel.domain.exceptions.errorcodes.CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS;
import static com.elverel.domain.exceptions.errorcodes.CommonErrorCode.FLOW_NOT_FOUND;
import static com.elverel.domain.exceptions.errorcodes.CommonErrorCode.WORKBOOK_NOT_FOUND;
import static com.elverel.domain.subscription.ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_GUEST_IS_NOT_ALLOWED;
import static com.elverel.domain.subscription.ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_NO_PERMISSION_TO_SEE_FLOW;
import static com.elverel.domain.subscription.ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_NO_PERMISSION_TO_SEE_WORKBOOK;
import static com.elverel.domain.subscription.ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_TASK_NOT_FOUND;

import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.TaskFilterParams;
import com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.shared.SharedParameterValidator;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.subscription.ISubscription.TargetType;
import com.elverel.domain.subscription.ISubscriptionErrorResult;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.subscription.ISubscriptionWithJobRunDetails;
import com.elverel.domain.subscription.SubscriptionErrorResult;
import com.elverel.domain.subscription.SubscriptionErrorUtilities;
import com.elverel.domain.subscription.dao.ISubscriptionDao;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class provides service layer implementation to the Subscriptions.
 */
@Component("VizPortalSubscriptionService")
@UseDelayedInstantiationProxy(justification = "because of admin service having circulars.")
public class SubscriptionService implements ISubscriptionService {

    private Logger m_logger = LoggerFactory.getLogger(SubscriptionService.class);

    private final IAppConfig m_app;

    private final ISubscriptionDao m_subscriptionDao;

    private final ISchedulingService m_schedulingService;

    private final IAuthorizationService m_authorizationService;

    private final ILocalizedStrings m_localizedStrings;

    @Autowired
    IWorkbookService m_workbookService;

    @Autowired
    IFlowService m_flowService;

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteAllSubscriptionsForSchedule(final IAuthenticatedUser user, final int scheduleId) {
        m_logger.info("Deleting all subscriptions for scheduleId: {}", scheduleId);
        // The deletion is scoped to the caller's site.
        m_subscriptionDao.deleteAllSubscriptionsForSchedule(user.getSiteId(), scheduleId);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public PageOfItems<ISubscription> getSubscriptions(final IAuthenticatedUser user, final PagingParams pagingParams) {
        // Paging params are normalized against the configured maximum page size before startIndex
        // and maxItems are read below.
        SharedParameterValidator.setPagingParams(pagingParams, m_app.getInt("vizportal.max_page_size"));

        List<ISubscription> subscriptions = m_subscriptionDao.getSubscriptions(pagingParams.startIndex,
                pagingParams.maxItems, user.getSiteId());

        // Math.toIntExact throws ArithmeticException if the count does not fit in an int.
        int totalCount = Math.toIntExact(m_subscriptionDao.getSubscriptionCount(user.getSiteId()));
        m_logger.info("Subscriptions totalCount {}", totalCount);

        boolean hasMoreItems = hasMoreItems(pagingParams.startIndex, totalCount, subscriptions.size());

        return new PageOfItems<>(subscriptions, totalCount, hasMoreItems);
    }

    /**
     * @return the workbookId if it is included in filterParams, otherwise the
     *         flowId, or null if neither is present. If both workbookId and
     *         flowId are in filterParams, workbookId is returned.
     */
    private Integer getTargetId(final FilterParams filterParams) {
        Integer workbookId = filterParams.getIdValue("workbookId");
        Integer flowId = filterParams.getIdValue("flowId");
        // If both IDs are present, workbookId wins.
        return workbookId != null ? workbookId : flowId;
    }

    /**
     * @return the types of subscriptions that match the ids contained in
     *         filterParams, ie. if only a workbook ID is provided, the search will
     *         be for workbook and view subscriptions.
     */
    private Set<TargetType> getTargetTypes(final FilterParams filterParams, final int siteId) {
        Integer workbookId = filterParams.getIdValue("workbookId");
        Integer flowId = filterParams.getIdValue("flowId");
        final boolean isFlowSubscriptionEnabled = isFlowSubscriptionEnabled(siteId);
        Set<TargetType> targetTypes = new HashSet<>();

        // A flow ID with flow subscriptions disabled yields an empty set, which the caller turns
        // into an empty page.
        if (flowId != null && !isFlowSubscriptionEnabled) {
            // if the flow ID is passed and flow subscription is disabled, we
            // return an empty set to avoid having to do work.
            return targetTypes;
        } else if (flowId != null) {
            // if the flow ID is provided, we will just search for flow
            // subscriptions
            targetTypes.add(TargetType.FLOW);
        } else if (workbookId == null && isFlowSubscriptionEnabled) {
            // if the filter for workbook ID is not present, but adding flows
            // subscriptions is enabled, we will search for all subscriptions.
            targetTypes.add(TargetType.FLOW);
            targetTypes.add(TargetType.WORKBOOK);
            targetTypes.add(TargetType.VIEW);
        } else {
            // otherwise we will filter for workbooks and views.
            targetTypes.add(TargetType.WORKBOOK);
            targetTypes.add(TargetType.VIEW);
        }

        return targetTypes;
    }

    @Override
    public PageOfItems<ISubscriptionWithJobRunDetails> getSubscriptionsWithJobRunDetails(final IAuthenticatedUser user, final FilterParams filterParams,
                                                                                         final List<SortOrderClause> sortOrderClauses,
                                                                                         final PagingParams pagingParams) {
        Integer targetId = getTargetId(filterParams);
        Set<TargetType> targetTypes = getTargetTypes(filterParams, user.getSiteId());

        // The early return happens before the guest and permission checks and before parameter
        // validation. A flow filter with flow subscriptions disabled therefore yields an empty
        // page for any caller.
        if (targetTypes.isEmpty()) {
            // if the filters dictate that we shouldn't retrieve any
            // subscriptions, we'll just return empty page
            return PageOfItems.empty();
        }

        Integer ownerId = filterParams.getIdValue("ownerId");
        // The requested ownerId may be replaced here, and a non-admin caller may get an exception
        // instead.
        ownerId = filterSubscriptionsByOwner(user, targetId, targetTypes, ownerId);

        // Validation runs only after the owner and permission checks have passed.
        SharedParameterValidator.validateSortOrderClauses(sortOrderClauses);
        SharedParameterValidator.validateFilterParams(filterParams);
        SharedParameterValidator.setPagingParams(pagingParams, m_app.getInt("vizportal.max_page_size"));

        Integer siteId = filterParams.getSiteId(user);
        Integer scheduleId = filterParams.getIdValue("scheduleId");

        // A missing start index is treated as 0 for both the query and the hasMoreItems
        // calculation.
        final int startIndex = getStartIndexFromPagingParams(pagingParams);

        List<ISubscriptionWithJobRunDetails> subscriptionsWithJobRunDetails = getSubscriptionsWithJobRunDetails(pagingParams.maxItems, startIndex, targetId, targetTypes, siteId, scheduleId, ownerId,
                sortOrderClauses);
        int totalCount = getSubscriptionCount(targetId, targetTypes, siteId, scheduleId, ownerId);
        m_logger.info("Subscriptions totalCount {}", totalCount);

        m_logger.debug(
                "Retrieving a page of subscriptions for owner Id: '{}', schedule Id: '{}', target id: '{}', site id: '{}'. The number of such subscriptions: {}",
                ownerId,
                scheduleId,
                targetId,
                siteId,
                totalCount);

        boolean hasMoreItems = hasMoreItems(startIndex, totalCount, subscriptionsWithJobRunDetails.size());

        return new PageOfItems<>(
                subscriptionsWithJobRunDetails,
                totalCount,
                hasMoreItems);
    }

    /**
     * @return a list of Subscription Job Run Details. If targetTypes contains
     *         flows, this is the flow subscriptions for the targetId, or all
     *         subscriptions when there is no targetId. Otherwise, workbook and
     *         view subscriptions will be returned.
     */
    private List<ISubscriptionWithJobRunDetails> getSubscriptionsWithJobRunDetails(Integer maxItems, Integer startIndex, Integer targetId, Set<TargetType> targetTypes, Integer siteId,
                                                                                   Integer scheduleId, Integer ownerId, List<SortOrderClause> sortOrderClauses) {
        // FLOW takes precedence over the other types here. getSubscriptionCount branches the same
        // way, so the count and the page describe the same set; keep the two in step.
        if (targetTypes.contains(TargetType.FLOW)) {
            if (targetId != null) {
                return m_subscriptionDao.getSubscriptionsWithJobRunDetailsForFlow(startIndex, maxItems, sortOrderClauses, siteId, scheduleId, targetId, ownerId, null);
            } else {
                // A flow search without a target means no target filter at all: FLOW, WORKBOOK and
                // VIEW were all requested.
                return m_subscriptionDao.getSubscriptionsWithJobRunDetails(startIndex, maxItems, sortOrderClauses, siteId, scheduleId, ownerId, null);
            }
        } else {
            // at this point workbook IDs may be null or non-null
            return m_subscriptionDao.getSubscriptionsWithJobRunDetailsForWorkbook(startIndex, maxItems, sortOrderClauses, siteId, scheduleId, targetId, ownerId, null);
        }
    }

    /**
     * @return the number of subscriptions based on the provided filters
     */
    private int getSubscriptionCount(Integer targetId, Set<TargetType> targetTypes, Integer siteId, Integer scheduleId, Integer ownerId) {
        // the logic is identical to getSubscriptionsWithJobRunDetails
        if (targetTypes.contains(TargetType.FLOW)) {
            if (targetId != null) {
                return Math.toIntExact(m_subscriptionDao.getSubscriptionCountForFlow(siteId, scheduleId, targetId, ownerId));
            } else {
                return Math.toIntExact(m_subscriptionDao.getSubscriptionCount(siteId, scheduleId, ownerId));
            }
        } else {
            return Math.toIntExact(m_subscriptionDao.getSubscriptionCountForWorkbook(siteId, scheduleId, targetId, ownerId));
        }
    }

    /**
     * Determines if there are more items to be retrieved
     */
    private boolean hasMoreItems(int startIndex, long totalCount, int size) {
        // For example, start 20, size 10 and total 35 gives 30 < 35, so true; a total of 30 gives
        // false.
        return startIndex + size < totalCount;
    }

    /**
     * If there is no start index in the pagingParams, starting from 0.
     * Otherwise the start index in the pagingParams is returned.
     *
     * @return start index of this page
     */
    private int getStartIndexFromPagingParams(PagingParams pagingParams) {
        // Only a null start index maps to 0; any other value is returned as given.
        return pagingParams.startIndex == null ? 0 : pagingParams.startIndex;
    }

    /*
     * This method checks if the user is a guest and if so, throws exception
     */
    private void checkNotGuest(IAuthenticatedUser user) {
        // This is reached only for non-admins and throws before any data is read.
        if (user.isGuest()) {
            ISubscriptionErrorResult e = new SubscriptionErrorResult(
                    SUBSCRIPTION_GUEST_IS_NOT_ALLOWED);

            m_logger.info(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
            throw new PermissionDeniedException(CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "No permissions get getSubscriptions");
        }
    }

    /**
     * Returns the owner ID to filter by. Admins get the given owner ID back.
     * For other users an exception is thrown if the user is a guest or lacks
     * read permission on the target workbook or flow; otherwise null is
     * returned when a target ID is given, and the user's own ID when not.
     *
     * @return owner ID of the subscriptions to retrieve, or null for no owner filter
     */
    private Integer filterSubscriptionsByOwner(final IAuthenticatedUser user, final Integer targetId,
                                               Set<TargetType> targetTypes, Integer ownerId) {
        // Site and system admins skip the guest and permission checks. Their requested ownerId is
        // passed through unchanged, so null means all owners.
        if (!user.isSiteAdmin() && !user.isSystemAdmin()) {
            // Guest user cannot call getSubscription because it
            // will expose subscription details to basically anonymous
            // users
            checkNotGuest(user);

            // if there is a targetId filter
            if (targetId != null) {
                // Don't allow the user to see subscriptions for workbooks or
                // flows that the user cannot view, even if the user is the
                // owner of those subscriptions.
                if (targetTypes.contains(TargetType.WORKBOOK) &&
                        !m_authorizationService.userHasCapabilityForContents(user.getUserId(),
                                AuthorizableType.WORKBOOK,
                                Lists.newArrayList(targetId),
                                Cap.read)) {
                    ISubscriptionErrorResult e = new SubscriptionErrorResult(SUBSCRIPTION_NO_PERMISSION_TO_SEE_WORKBOOK);
                    e.tryAddMessageParam("UserID", "" + user.getUserId());
                    e.tryAddMessageParam("WorkbookId", "" + targetId);

                    m_logger.info(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
                    throw new UserCannotSeeException(WORKBOOK_NOT_FOUND, String.format(
                            "User [%s] does not have permission to see workbook with id [%s].", user.getUserId(),
                            targetId));
                } else if (targetTypes.contains(TargetType.FLOW) &&
                        !m_authorizationService.userHasCapabilityForContents(user.getUserId(),
                                AuthorizableType.FLOW,
                                Lists.newArrayList(targetId),
                                Cap.read)) {
                    ISubscriptionErrorResult e = new SubscriptionErrorResult(SUBSCRIPTION_NO_PERMISSION_TO_SEE_FLOW);
                    e.tryAddMessageParam("UserID", "" + user.getUserId());
                    e.tryAddMessageParam("FlowId", "" + targetId);

                    m_logger.info(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
                    throw new UserCannotSeeException(FLOW_NOT_FOUND, String.format(
                            "User [%s] does not have permission to see flow with id [%s].", user.getUserId(),
                            targetId));
                }
                // the user may see the target workbook or flow, so the
                // subscriptions are not filtered by any particular owner
                ownerId = null;
            } else {
                // Without a target, a non-admin sees only their own subscriptions, whatever
                // ownerId was requested.
                ownerId = user.getUserId();
            }

        }
        return ownerId;
    }

    @Override
    public PageOfItems<ISubscriptionWithJobRunDetails> getSubscriptionsForWorkbook(
            final IAuthenticatedUser user,
            final Integer workbookId,
            final FilterParams filterParams,
            final List<SortOrderClause> sortOrderClauses,
            final PagingParams pagingParams) {

        // this service call for workbooks automatically does a check
        // to see if the user can see the given item, that check throws
        // a PermissionDeniedException which we will catch here and convert
        // to a UserCannotSeeException.
        try {
            // The returned workbook is discarded; the call is made only for its access check.
            // Exceptions other than PermissionDeniedException pass through unchanged.
            m_workbookService.getWorkbook(user, workbookId);
        } catch (PermissionDeniedException e) {
            ISubscriptionErrorResult er = new SubscriptionErrorResult(SUBSCRIPTION_NO_PERMISSION_TO_SEE_WORKBOOK, e);
            er.tryAddMessageParam("WorkbookId", "" + workbookId);

            m_logger.info(SubscriptionErrorUtilities.getLogString(er, m_localizedStrings));
            throw new UserCannotSeeException(WORKBOOK_NOT_FOUND,
                    "Workbook with id " + workbookId + " could not be found.");
        }

        // The query runs as the site's service-process user rather than the caller. The caller's
        // access to the workbook was already checked by the getWorkbook call above, so that call
        // must stay before this one.
        IAuthenticatedUser serviceProcess = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        return getSubscriptionsWithJobRunDetails(serviceProcess, filterParams, sortOrderClauses, pagingParams);
    }

    @Override
    public PageOfItems<ISubscriptionWithJobRunDetails> getSubscriptionsForFlow(final IAuthenticatedUser user, final Integer flowId,
                                                                               final FilterParams filterParams,
                                                                               final List<SortOrderClause> sortOrderClauses, final PagingParams pagingParams) {
        // this service call for flows automatically does a check
        // to see if the user can see the given item, that check throws
        // a UserCannotSeeException which we will catch here and replace
        // with a new UserCannotSeeException. This logic is analogous to
        // the one in workbooks.
        try {
            // Unlike the workbook variant, this catches UserCannotSeeException.
            m_flowService.getFlow(user, flowId);
        } catch (UserCannotSeeException e) {
            ISubscriptionErrorResult er = new SubscriptionErrorResult(SUBSCRIPTION_NO_PERMISSION_TO_SEE_FLOW, e);
            er.tryAddMessageParam("FlowId", "" + flowId);

            m_logger.info(SubscriptionErrorUtilities.getLogString(er, m_localizedStrings));
            throw new UserCannotSeeException(FLOW_NOT_FOUND,
                    "Flow with id " + flowId + " could not be found.");
        }

        // Runs as the service-process user only after getFlow has confirmed the caller can see the
        // flow.
        IAuthenticatedUser serviceProcess = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        return getSubscriptionsWithJobRunDetails(serviceProcess, filterParams, sortOrderClauses, pagingParams);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> getExtractRefreshSubscriptionsBySiteIdTargetIdsAndTargetType(final IAuthenticatedUser authUser, final List<Integer> targetIds, final TargetType targetType, int siteId) {
        return m_subscriptionDao.getExtractRefreshSubscriptionsBySiteIdTargetIdsAndTargetType(targetIds, targetType, siteId);
    }

    @Override
    public boolean isSubscriptionSuspended(final ISubscriptionWithJobRunDetails subscription) {
        return isSubscriptionSuspended(subscription.getSubscription());
    }

    @Override
    public boolean isSubscriptionSuspended(final ISubscription subscription) {
        // With the feature off, no task is looked up, so a missing task cannot cause an exception
        // here.
        if (!isSuspendSubscriptionEnabled()) {
            m_logger.info("Suspended Subscription feature is not enabled");
            return false;
        }

        ITask subscriptionTask = getTaskBySubscriptionId(subscription.getId(), subscription.getSiteId());
        boolean autoSuspended = isSubscriptionAutoSuspended(subscriptionTask);
        boolean manuallySuspended = isSubscriptionManuallySuspended(subscriptionTask);
        return autoSuspended || manuallySuspended;
    }

    private boolean isSubscriptionAutoSuspended(ITask subscriptionTask) {
        // The comparison is >=, so a count equal to the threshold already counts. With a threshold
        // of 3, a third consecutive failure suspends. A task whose state is SUSPENDED also counts.
        boolean autoSuspended = subscriptionTask.getConsecutiveFailureCount() >= getSubscriptionConsecutiveFailureThreshold()
                || subscriptionTask.getState() == ITask.TaskState.SUSPENDED;
        // Both causes of auto-suspension are ignored unless automatic suspension is enabled.
        return isAutomaticSuspensionEnabled() && autoSuspended;
    }

    private boolean isSubscriptionManuallySuspended(ITask subscriptionTask) {
        // DISABLED counts as suspended even when automatic suspension is off.
        return subscriptionTask.getState() == ITask.TaskState.DISABLED;
    }

    @Override
    public <T> PageOfItems<T> checkSubscriptionsSuspendedAndFilter(PageOfItems<T> pageOfItems,
                                                                   Function<T, ISubscription> iSubscriptionFunction,
                                                                   Map<Integer, Boolean> idToSuspendedMap) {
        List<T> subscriptions = Lists.newArrayList();

        for (T subscription : pageOfItems.itemsInPage) {
            ISubscription isub = iSubscriptionFunction.apply(subscription);

            // A null mapping excludes the item, and the total count below is reduced to match.
            if (isub == null) {
                m_logger.info("Found a null subscription. Excluding it from the response.");
                continue;
            }

            int id = isub.getId();

            // Any NotFoundException leaves the item out of the result. A missing task only changes
            // the log message; both paths skip the add.
            try {
                // With a null map no suspension lookup happens, so every non-null item is kept.
                if (idToSuspendedMap != null) {
                    // Flow subscriptions are always reported as not suspended, and no task lookup
                    // is done for them.
                    if (isub.getTargetType() == TargetType.FLOW) {
                        idToSuspendedMap.put(id, false);
                    } else {
                        idToSuspendedMap.put(id, isSubscriptionSuspended(isub));
                    }
                }
                subscriptions.add(subscription);
            } catch (NotFoundException e) {
                if (e.getErrorCode() == SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND) {
                    m_logger.info("Subscription id {} is missing a task. Omitting it from the list.", id);
                    continue;
                }
                m_logger.info("Could not determine if subscription id {} is suspended. Omitting it from the list.", id);
            }
        }

        // Items dropped from this page are taken out of the total, so the count stays consistent
        // with what is returned. For example, a total of 50 with 10 items on the page, 2 of them
        // dropped, gives 48. moreItems is kept unchanged from the input page.
        int adjustedTotalCount = pageOfItems.totalCount - pageOfItems.itemsInPage.size() + subscriptions.size();
        return new PageOfItems<>(subscriptions, adjustedTotalCount, pageOfItems.moreItems);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void resumeSubscription(final IAuthenticatedUser authUser, final int subscriptionId) {
        // If no task exists this throws NotFoundException before any task state is changed.
        ITask subscriptionTask = getTaskBySubscriptionIdHelper(
                subscriptionId,
                authUser.getSiteId(),
                new TaskFilterParams.TaskFilterParamsBuilder());
        resetFailureCountAndTaskState(authUser, subscriptionTask.getId());
    }

    private void resetFailureCountAndTaskState(IAuthenticatedUser authUser, int taskId) {
        m_schedulingService.resetTaskConsecutiveFailureCount(authUser, taskId);
        // The failure count is reset first because auto-suspension also triggers when the count
        // reaches the threshold. Setting ACTIVE alone would leave a task with a high count still
        // reported as suspended. Both calls run inside resumeSubscription's transaction, so they
        // take effect together or not at all.
        m_schedulingService.setStateForTask(authUser, taskId, ITask.TaskState.ACTIVE);
    }

    /**
     * Finds the single-subscription task of the given subscription.
     * Throws a NotFoundException if no such task exists.
     */
    private ITask getTaskBySubscriptionIdHelper(int subscriptionId, int siteId, TaskFilterParams.TaskFilterParamsBuilder paramsBuilder) {
        // The search is limited to single-subscription tasks of this subscription within the given
        // site.
        paramsBuilder.addTaskType(ITask.TaskType.SingleSubscriptionTask);
        paramsBuilder.setObjectId(subscriptionId);
        paramsBuilder.setSiteId(siteId);
        // This call takes no site argument, unlike the lookups for the workbook and flow queries.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        List<ITask> tasks = m_schedulingService.findTasks(serviceProcessUser, paramsBuilder.build());
        if (tasks.isEmpty()) {
            ISubscriptionErrorResult e = new SubscriptionErrorResult(SUBSCRIPTION_TASK_NOT_FOUND);
            e.tryAddMessageParam("SubscriptionId", "" + subscriptionId);
            e.tryAddMessageParam("Action", "The subscription is in a degraded state and cannot be resumed");
            m_logger.info(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
            throw new NotFoundException(SCHEDULING_TASK_NOT_FOUND,
                    String.format("Subscription task not found for subscription with id %d. The subscription is in a degraded state and cannot be resumed.", subscriptionId));
        }
        // If several tasks match, only the first is used.
        return tasks.get(0);
    }
}
